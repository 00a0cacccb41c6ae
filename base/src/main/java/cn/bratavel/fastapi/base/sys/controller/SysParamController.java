/*
 * Serves POST endpoints under /sys/sys-param that bind request parameters into PageBean and
 * SysParamFO, hand them to SysParamService and wrap each result in RetMsg. Besides list, add,
 * lookup, update and two kinds of delete, it handles a system permission mask stored in the
 * parameter row keyed SYSTEM_AUTH_CODE. setSysAuth turns the chosen permission codes into a bit
 * string, saves it as base 36 and refreshes the cache through the service. getSysAuth reads the
 * value cacheService holds under that same key and returns it as binary again.
 */
package cn.bratavel.fastapi.base.sys.controller;

import cn.bratavel.fastapi.base.controller.BaseController;
import cn.bratavel.fastapi.base.sys.entity.SysParam;
import cn.bratavel.fastapi.base.sys.fo.SysParamFO;
import cn.bratavel.fastapi.base.sys.service.SysParamService;
import cn.bratavel.fastapi.base.sys.vo.SysParamVO;
import cn.bratavel.fastapi.config.FastApiConfig;
import cn.bratavel.fastapi.dao.entity.PageBean;
import cn.bratavel.fastapi.object.RetMsg;
import cn.bratavel.fastapi.util.BaseUtil;
import cn.bratavel.fastapi.util.service.CacheService;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.google.common.collect.Lists;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.math.BigInteger;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 系统管理-系统参数表-接口
 */
@Api(tags = "系统参数-接口")
@RestController
@RequestMapping(value = "/sys/sys-param", method = RequestMethod.POST)
public class SysParamController extends BaseController {
    /**
     * Every endpoint here delegates its data access to this service; setSysAuth also uses it to
     * write the parameter row and refresh the cache.
     */
    @Resource
    private SysParamService thisService;
    @Resource
    private FastApiConfig config;
    /**
     * Read only by getSysAuth, which takes the permission mask from here rather than from the
     * database.
     */
    @Resource
    private CacheService cacheService;

    /**
     * 列表
     *
     * @param request
     * @param response
     * @param pageBean
     * @param fo
     * @return
     */
    @ApiOperation(value = "系统参数-分页列表")
    @RequestMapping(value = "/list")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "paramKey", value = "参数键", required = false, paramType = "query"),
            @ApiImplicitParam(name = "paramValue", value = "参数值", required = false, paramType = "query"),
            @ApiImplicitParam(name = "paramDesc", value = "参数描述", required = false, paramType = "query"),
            @ApiImplicitParam(name = "isActive", value = "是否激活", required = false, paramType = "query")
    })
    public RetMsg<IPage<SysParamVO>> list(HttpServletRequest request, HttpServletResponse response, PageBean pageBean, @ApiIgnore SysParamFO fo) throws Exception {
        // The service returns a page built from pageBean's paging and fo's filter fields; the cast
        // narrows it to the VO page type declared by this endpoint.
        IPage<SysParamVO> list = (IPage<SysParamVO>) this.thisService.list(pageBean, fo);
        return RetMsg.success(list);
    }

    @ApiOperation(value = "系统参数-新增")
    @RequestMapping(value = "/add")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "paramKey", value = "参数键", required = false, paramType = "query", maxLen = 30),
            @ApiImplicitParam(name = "paramValue", value = "参数值", required = false, paramType = "query"),
            @ApiImplicitParam(name = "paramDesc", value = "参数描述", required = false, paramType = "query", maxLen = 50),
            @ApiImplicitParam(name = "isActive", value = "是否激活", required = false, paramType = "query")
    })
    public RetMsg<Object> add(HttpServletRequest request, HttpServletResponse response, @ApiIgnore SysParamFO fo) throws Exception {
        // isShow is always set to 1 before saving, so any value the caller sent for it is
        // overwritten.
        fo.setIsShow(1);
        return this.thisService.add(fo);
    }

    @ApiOperation(value = "系统参数-根据ID获取对象")
    @RequestMapping(value = "/getOne")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "id", value = "主键ID", required = true, paramType = "query"),
    })
    public RetMsg<Object> getOne(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // A missing or non-numeric id makes Long.parseLong throw NumberFormatException before the
        // service is called.
        SysParamVO vo = this.thisService.getOne(Long.parseLong(request.getParameter("id")));
        return RetMsg.success(vo);
    }

    @ApiOperation(value = "系统参数-修改")
    @RequestMapping(value = "/update")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "id", value = "主键ID", required = true, paramType = "query"),
            @ApiImplicitParam(name = "paramKey", value = "参数键", required = false, paramType = "query", maxLen = 30),
            @ApiImplicitParam(name = "paramValue", value = "参数值", required = false, paramType = "query"),
            @ApiImplicitParam(name = "paramDesc", value = "参数描述", required = false, paramType = "query", maxLen = 50),
            @ApiImplicitParam(name = "isActive", value = "是否激活", required = false, paramType = "query")
    })
    public RetMsg<Object> update(HttpServletRequest request, HttpServletResponse response, @ApiIgnore SysParamFO fo) throws Exception {
        return this.thisService.update(fo);
    }

    @ApiOperation(value = "系统参数-逻辑删除")
    @RequestMapping(value = "/delete")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "id", value = "主键ID(如果多个逗号分割)", required = true, paramType = "query"),
    })
    public RetMsg<Object> delete(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The id parameter may hold several ids separated by commas, for example "3,7", and all of
        // them go to the logical delete in one call.
        List<Long> idList = BaseUtil.strToLongList(request.getParameter("id"), ",");
        return this.thisService.delete(idList);
    }

    @ApiOperation(value = "系统参数-物理删除")
    @RequestMapping(value = "/remove")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "id", value = "主键ID(如果多个逗号分割)", required = true, paramType = "query"),
    })
    @ApiIgnore
    public RetMsg<Object> remove(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Same comma-separated id parsing as delete, but this goes to the physical removal path,
        // and the endpoint is kept out of the API docs.
        List<Long> idList = BaseUtil.strToLongList(request.getParameter("id"), ",");
        return this.thisService.remove(idList);
    }

    /**
     * 根据param_key获取对象
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @ApiOperation(value = "系统参数-根据param_key获取对象")
    @RequestMapping(value = "/getByKey")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "paramKey", value = "参数KEY", required = true, paramType = "query"),
    })
    public RetMsg<Object> getByKey(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Matches rows on the param_key column; MyBatis-Plus getOne with a wrapper throws when
        // more than one row matches, and returns null when none does.
        SysParam sysParam = this.thisService.getOne(new QueryWrapper<SysParam>().eq("param_key", request.getParameter("paramKey")));
        return RetMsg.success(sysParam);
    }

    /**
     * 设置系统权限
     *
     * @param request
     * @param response
     * @param fo
     * @return
     * @throws Exception
     */
    @ApiOperation(value = "系统参数-设置系统权限")
    @RequestMapping(value = "/setSysAuth")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "authCode", value = "选中的权限码，即是input的name(逗号分隔)", required = false, paramType = "query"),
            @ApiImplicitParam(name = "maxCode", value = "最大的权限码", required = true, paramType = "query"),
    })
    public RetMsg<Object> setSysAuth(HttpServletRequest request, HttpServletResponse response, @ApiIgnore SysParamFO fo) throws Exception {
        // This BaseController guard runs before any parsing or writing, so a rejected caller
        // changes nothing.
        this.onlySadmin(request);
        String authCode = request.getParameter("authCode");
        String maxCode = request.getParameter("maxCode");

        // maxCode is required; if it is missing or not an integer, parsing throws and nothing is
        // written.
        int maxNum = Integer.parseInt(maxCode);
        List<Integer> authCodeList = Lists.newArrayList();
        // A missing authCode gives an empty array, so every bit becomes 0; empty pieces such as
        // the middle one in "1,,3" are skipped instead of being parsed.
        String[] authCodeArr = authCode == null ? new String[0] : authCode.split(",");
        for (String ac : authCodeArr) {
            if (StringUtils.isNotEmpty(ac)) {
                authCodeList.add(Integer.parseInt(ac));
            }
        }

        // 首位固定为1，保证转换后前导0不丢失
        StringBuffer bf2 = new StringBuffer();
        bf2.append("1");

        // Bit i after the sentinel is 1 only if code i was selected, so codes below 1 or above
        // maxNum are ignored. Example: authCode "1,3" with maxCode 4 gives "11010".
        for (int i = 1; i <= maxNum; i++) {
            if (authCodeList.contains(i)) {
                bf2.append("1");
            } else {
                bf2.append("0");
            }
        }

        // The string is read as base 2, so "11010" becomes 26.
        BigInteger b2 = new BigInteger(bf2.toString(), 2);
        // Base 36 keeps the stored value short: 26 becomes "q".
        String b36 = b2.toString(36);

        // 修改数据
        SysParam sysParam = this.thisService.getOne(new QueryWrapper<SysParam>().eq("param_key", "SYSTEM_AUTH_CODE"));
        // An existing row with key SYSTEM_AUTH_CODE is needed here, because the method updates
        // that row and never inserts one.
        sysParam.setParamValue(b36);
        // The database row is written first, then the cache is refreshed with the same b36 value.
        this.thisService.updateById(sysParam);

        // 设置缓存
        this.thisService.setSysAuthCache(b36);

        return RetMsg.success();
    }

    /**
     * 获取当前系统权限(返回二进制字符串)
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @ApiOperation(value = "系统参数-获取系统权限(返回二进制字符串)")
    @RequestMapping(value = "/getSysAuth")
    public RetMsg<Object> getSysAuth(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // This reverses setSysAuth: "q" parsed in base 36 is 26, which prints as "11010".
        BigInteger b36 = new BigInteger(cacheService.get("SYSTEM_AUTH_CODE").toString(), 36);
        String b2 = b36.toString(2);
        // Dropping the leading sentinel leaves exactly maxNum bits, for example "1010", where the
        // character at index i-1 is code i.
        return RetMsg.success(b2.substring(1));
    }

}
