/*
 * Serves POST endpoints for roles: paged listing, create, read, update, two kinds of deletion by
 * comma-separated ids, reading and writing a role's permission bitmap, and a role picker for a
 * user. Most handlers read request parameters or a bound form object and hand off to the role
 * service. Permissions travel as a base-36 string whose binary digits are flags. setRoleAuth sizes
 * the bitmap from the cached system code and prefixes a 1, and getRoleAuth drops that first digit,
 * so both must keep the same layout.
 */
package cn.bratavel.fastapi.base.sys.controller;

import cn.bratavel.fastapi.base.controller.BaseController;
import cn.bratavel.fastapi.base.object.SelectObject;
import cn.bratavel.fastapi.base.object.User;
import cn.bratavel.fastapi.base.sys.entity.SysRole;
import cn.bratavel.fastapi.base.sys.entity.SysUserRole;
import cn.bratavel.fastapi.base.sys.fo.SysRoleFO;
import cn.bratavel.fastapi.base.sys.service.SysRoleService;
import cn.bratavel.fastapi.base.sys.service.SysUserRoleService;
import cn.bratavel.fastapi.base.sys.service.SysUserService;
import cn.bratavel.fastapi.base.sys.vo.SysRoleVO;
import cn.bratavel.fastapi.dao.entity.PageBean;
import cn.bratavel.fastapi.object.RetMsg;
import cn.bratavel.fastapi.util.BaseUtil;
import cn.bratavel.fastapi.util.service.CacheService;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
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

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 系统角色-接口
 */
@Api(tags = "系统角色-接口")
@RestController
@RequestMapping(value = "/sys/sys-role", method = RequestMethod.POST)
public class SysRoleController extends BaseController
{

    /**
     * Role service used both for the generic CRUD calls and for the menu and permission lookups.
     */
    @Resource
    private SysRoleService thisService;

    /**
     * Reads user-role links so userRoleList can mark the roles a user already holds.
     */
    @Resource
    private SysUserRoleService sysUserRoleService;

    /**
     * Holds the system-wide code under SYSTEM_AUTH_CODE, whose length sets the size of a role's
     * bitmap in setRoleAuth.
     */
    @Resource
    private CacheService cacheService;

    /**
     * Supplies the current user's own permission code in getRoleAuth.
     */
    @Resource
    private SysUserService sysUserService;


    @ApiOperation("系统角色-分页列表")
    @RequestMapping("/list")
    @ApiImplicitParams({@ApiImplicitParam(name = "roleName", value = "角色名称", required = false, paramType = "query")})
    public RetMsg<IPage<SysRoleVO>> list(HttpServletRequest request, HttpServletResponse response, PageBean pageBean, @ApiIgnore SysRoleFO fo) throws Exception
    {
        // Paging and the roleName filter are bound from request parameters, and the service result
        // is cast to a page of role VOs before it is wrapped.
        IPage<SysRoleVO> list = (IPage<SysRoleVO>) thisService.list(pageBean, fo);
        return RetMsg.success(list);
    }


    @ApiOperation("系统角色-新增")
    @RequestMapping("/add")
    @ApiImplicitParams({ //
            @ApiImplicitParam(name = "roleName", value = "角色名称", required = false, paramType = "query", maxLen = 30), //
            @ApiImplicitParam(name = "roleDesc", value = "角色描述", required = false, paramType = "query", maxLen = 50), //
    })
    public RetMsg<Object> add(HttpServletRequest request, HttpServletResponse response, @ApiIgnore SysRoleFO fo) throws Exception
    {
        // Unlike update, the add result has setIsCloseMe(false) applied before it is returned.
        return thisService.add(fo).setIsCloseMe(false);
    }

    @ApiOperation("系统角色-根据ID获取对象")
    @RequestMapping("/getOne")
    @ApiImplicitParams(@ApiImplicitParam(name = "id", value = "主键ID", required = true, paramType = "query"))
    public RetMsg<Object> getOne(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // A missing or non-numeric id makes Long.parseLong throw NumberFormatException before the
        // service is called.
        SysRoleVO vo = thisService.getOne(Long.parseLong(request.getParameter("id")));
        return RetMsg.success(vo);
    }

    @ApiOperation("系统角色-修改")
    @RequestMapping("/update")
    @ApiImplicitParams({ //
            @ApiImplicitParam(name = "id", value = "主键ID", required = true, paramType = "query"), //
            @ApiImplicitParam(name = "roleName", value = "角色名称", required = false, paramType = "query", maxLen = 30), //
            @ApiImplicitParam(name = "roleDesc", value = "角色描述", required = false, paramType = "query", maxLen = 50), //
    })
    public RetMsg<Object> update(HttpServletRequest request, HttpServletResponse response, @ApiIgnore SysRoleFO fo) throws Exception
    {
        return thisService.update(fo);
    }


    @ApiOperation("系统角色-逻辑删除")
    @RequestMapping("/delete")
    @ApiImplicitParams({ //
            @ApiImplicitParam(name = "id", value = "主键ID(如果多个逗号分割)", required = true, paramType = "query") //
    })
    public RetMsg<Object> delete(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // Splits the id parameter on commas into Long ids, so one call can delete several roles.
        List<Long> idList = BaseUtil.strToLongList(request.getParameter("id"), ",");
        return thisService.delete(idList);
    }

    @ApiOperation("系统角色-物理删除")
    @RequestMapping("/remove")
    @ApiImplicitParams(@ApiImplicitParam(name = "id", value = "主键ID(如果多个逗号分割)", required = true, paramType = "query"))
    public RetMsg<Object> remove(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // Uses the same comma-separated id parsing as delete, but the ids go to the service's
        // remove call.
        List<Long> idList = BaseUtil.strToLongList(request.getParameter("id"), ",");
        return thisService.remove(idList);
    }

    @ApiOperation("系统角色-根据ID获取角色权限")
    @RequestMapping(value = "/getRoleAuth", method = RequestMethod.POST)
    @ApiImplicitParams(@ApiImplicitParam(name = "id", value = "主键ID", required = true, paramType = "query"))
    public RetMsg<Object> getRoleAuth(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        JSONObject jo = new JSONObject();

        // The menu tree is built from the caller's permissions, not from the edited role's. For
        // that reason the user's code is fetched and stored on the user object before
        // getUserMeunFunc runs.
        User user = getCurrentUser(request);
        String b36str = sysUserService.getUserAuthCode(user.getId());
        user.setAuthCode(b36str);

        JSONArray result = thisService.getUserMeunFunc(user);

        // The role's base-36 code becomes binary with its leading sentinel 1 dropped. For example,
        // stored "q" is 26, which is binary 11010 and is sent as 1010, so characters 1 and 3
        // (counting from 1) mark codes 1 and 3 as granted.
        SysRoleVO vo = thisService.getOne(Long.parseLong(request.getParameter("id")));
        BigInteger b36 = new BigInteger(vo.getAuthCode(), 36);
        String b2 = b36.toString(2).substring(1);

        jo.put("result", result);
        jo.put("authCode", b2);

        return RetMsg.success(jo);
    }


    @ApiOperation("系统角色-根据角色ID授权")
    @RequestMapping(value = "/setRoleAuth", method = RequestMethod.POST)
    @ApiImplicitParams({ //
            @ApiImplicitParam(name = "id", value = "主键ID", required = true, paramType = "query"), //
            @ApiImplicitParam(name = "authCode", value = "选中的权限码，即是input的name(逗号分隔)", required = true, paramType = "query") //
    })
    public RetMsg<Object> setRoleAuth(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String authCode = request.getParameter("authCode");
        String id = request.getParameter("id");

        List<Integer> authCodeList = Lists.newArrayList();

        // Each comma-separated entry must be an integer. An empty or non-numeric entry makes
        // Integer.parseInt throw, and nothing is saved.
        String[] authCodeArr = authCode.split(",");
        for (String ac : authCodeArr)
        {
            authCodeList.add(Integer.parseInt(ac));
        }

        // The binary length of the cached system code, minus its leading digit, fixes how many
        // code positions exist. Submitted codes above that count are ignored.
        BigInteger b36 = new BigInteger(cacheService.get("SYSTEM_AUTH_CODE").toString(), 36);
        String b2 = b36.toString(2);

        int codeCount = b2.length() - 1;

        StringBuffer bf2 = new StringBuffer();
        // The leading 1 keeps zero flags at the front from being lost when BigInteger converts the
        // digits, and getRoleAuth strips it again.
        bf2.append("1");

        // For example, codes 1,3 with a system code of 5 binary digits give codeCount 4. The loop
        // appends 1010 after the sentinel, so 11010 = 26 is stored as "q".
        for (int i = 1; i <= codeCount; i++)
        {
            if (authCodeList.contains(i))
            {
                bf2.append("1");
            } else
            {
                bf2.append("0");
            }
        }

        String authCode36 = new BigInteger(bf2.toString(), 2).toString(36);

        // Only the authCode field of the loaded role changes, and then the whole entity is written
        // back by id.
        SysRole sysRole = thisService.getById(Long.parseLong(id));

        sysRole.setAuthCode(authCode36);
        thisService.updateById(sysRole);

        return RetMsg.success();
    }

    @ApiOperation("系统角色-所有角色(如果用户已有角色需要选中)")
    @RequestMapping("/userRoleList")
    @ApiImplicitParams({@ApiImplicitParam(name = "userId", value = "用户ID", required = false, paramType = "query")})
    public RetMsg<List<SelectObject>> userRoleList(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String userId = request.getParameter("userId");

        List<Long> userRoleIdList = Lists.newArrayList();

        // Without a userId, no role is marked selected, but all roles are still returned.
        if (StringUtils.isNotEmpty(userId))
        {
            List<SysUserRole> userRoleList = sysUserRoleService.list(new QueryWrapper<SysUserRole>().select("role_id").eq("user_id", Long.parseLong(userId)));
            for (SysUserRole sysUserRole : userRoleList)
            {
                userRoleIdList.add(sysUserRole.getRoleId());
            }
        }

        List<SelectObject> retList = Lists.newArrayList();
        // Only the id and role_name columns are loaded, which is enough to build the option list.
        List<SysRole> roleList = thisService.list(new QueryWrapper<SysRole>().select("id,role_name"));
        for (SysRole sysRole : roleList)
        {
            SelectObject so = new SelectObject();
            so.setName(sysRole.getRoleName());
            so.setValue(sysRole.getId().toString());
            // The role id is matched against the user's role ids, and a match sets the option's
            // selected value to the string "selected".
            if (userRoleIdList.contains(sysRole.getId()))
            {
                so.setSelected("selected");
            }
            retList.add(so);
        }

        return RetMsg.success(retList);
    }

}
