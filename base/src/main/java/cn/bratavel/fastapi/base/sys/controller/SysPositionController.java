/*
 * Serves POST endpoints under /sys/sys-position for positions, and every endpoint is hidden from
 * the Swagger docs. Most endpoints bind request parameters into PageBean or SysPositionFO,
 * delegate to SysPositionService and wrap the result in RetMsg. allList instead builds its query
 * here and returns every position of one department without paging.
 */
package cn.bratavel.fastapi.base.sys.controller;

import cn.bratavel.fastapi.base.controller.BaseController;
import cn.bratavel.fastapi.base.sys.entity.SysPosition;
import cn.bratavel.fastapi.base.sys.fo.SysPositionFO;
import cn.bratavel.fastapi.base.sys.service.SysPositionService;
import cn.bratavel.fastapi.base.sys.vo.SysPositionVO;
import cn.bratavel.fastapi.dao.config.Where;
import cn.bratavel.fastapi.dao.entity.PageBean;
import cn.bratavel.fastapi.object.RetMsg;
import cn.bratavel.fastapi.util.BaseUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 职位/岗位-接口
 */
@Api(tags = "职位/岗位-接口")
@RestController
@RequestMapping(value = "/sys/sys-position", method = RequestMethod.POST)
public class SysPositionController extends BaseController {
    /**
     * Every endpoint here delegates to this service for queries and writes on positions.
     */
    @Resource
    private SysPositionService thisService;

    /**
     * 列表
     *
     * @param request
     * @param response
     * @param pageBean
     * @param fo
     * @return
     */
    @ApiIgnore
    @ApiOperation(value = "职位/岗位-分页列表")
    @RequestMapping(value = "/list")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "deptId", value = "部门ID", required = false, paramType = "query"),
            @ApiImplicitParam(name = "positionName", value = "职位名称", required = false, paramType = "query"),
            @ApiImplicitParam(name = "rank", value = "排序", required = false, paramType = "query"),
    })
    public RetMsg<IPage<SysPositionVO>> list(HttpServletRequest request, HttpServletResponse response, PageBean pageBean, @ApiIgnore SysPositionFO fo) throws Exception {
        // The service pages over positions using pageBean and filters on fo's deptId, positionName
        // and rank; the cast narrows the result to the VO page type.
        IPage<SysPositionVO> list = (IPage<SysPositionVO>) this.thisService.list(pageBean, fo);
        return RetMsg.success(list);
    }

    /**
     * 查询对应部门所有职位列表
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @ApiIgnore
    @ApiOperation(value = "职位/岗位-所有列表")
    @RequestMapping(value = "/allList")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "deptId", value = "部门ID", required = false, paramType = "query"),
    })
    public RetMsg<List<SysPosition>> allList(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // deptId is passed to the query as the raw request string, with no parsing or check here.
        String deptId = request.getParameter("deptId");
        // Filters on the dept_id column and sorts by rank in ascending order, so the caller gets
        // the department's positions in display order with no paging.
        List<SysPosition> list = thisService.list(new Where<SysPosition>().orderByAsc("rank").eq("dept_id", deptId));
        return RetMsg.success(list);
    }

    @ApiIgnore
    @ApiOperation(value = "职位/岗位-新增")
    @RequestMapping(value = "/add")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "deptId", value = "部门ID", required = false, paramType = "query"),
            @ApiImplicitParam(name = "positionName", value = "职位名称", required = false, paramType = "query", maxLen = 50),
            @ApiImplicitParam(name = "rank", value = "排序", required = false, paramType = "query"),
    })
    public RetMsg<Object> add(HttpServletRequest request, HttpServletResponse response, @ApiIgnore SysPositionFO fo) throws Exception {
        // The bound form object goes straight to the service, with no field set or changed here,
        // unlike the parameter controller's add.
        return this.thisService.add(fo);
    }

    @ApiIgnore
    @ApiOperation(value = "职位/岗位-根据ID获取对象")
    @RequestMapping(value = "/getOne")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "id", value = "主键ID", required = true, paramType = "query"),
    })
    public RetMsg<Object> getOne(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // A missing or non-numeric id makes Long.parseLong throw before any lookup is done.
        SysPositionVO vo = this.thisService.getOne(Long.parseLong(request.getParameter("id")));
        return RetMsg.success(vo);
    }

    @ApiIgnore
    @ApiOperation(value = "职位/岗位-修改")
    @RequestMapping(value = "/update")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "id", value = "主键ID", required = true, paramType = "query"),
            @ApiImplicitParam(name = "deptId", value = "部门ID", required = false, paramType = "query"),
            @ApiImplicitParam(name = "positionName", value = "职位名称", required = false, paramType = "query", maxLen = 50),
            @ApiImplicitParam(name = "rank", value = "排序", required = false, paramType = "query"),
    })
    public RetMsg<Object> update(HttpServletRequest request, HttpServletResponse response, @ApiIgnore SysPositionFO fo) throws Exception {
        // The form must carry the id of the row to change; the service receives it without any
        // check here.
        return this.thisService.update(fo);
    }

    @ApiIgnore
    @ApiOperation(value = "职位/岗位-逻辑删除")
    @RequestMapping(value = "/delete")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "id", value = "主键ID(如果多个逗号分割)", required = true, paramType = "query"),
    })
    public RetMsg<Object> delete(HttpServletRequest request, HttpServletResponse response) throws Exception {
        List<Long> idList = BaseUtil.strToLongList(request.getParameter("id"), ",");
        // Comma-separated ids such as "3,7" are all logically deleted in one service call.
        return this.thisService.delete(idList);
    }

    @ApiIgnore
    @ApiOperation(value = "职位/岗位-物理删除")
    @RequestMapping(value = "/remove")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "id", value = "主键ID(如果多个逗号分割)", required = true, paramType = "query"),
    })
    public RetMsg<Object> remove(HttpServletRequest request, HttpServletResponse response) throws Exception {
        List<Long> idList = BaseUtil.strToLongList(request.getParameter("id"), ",");
        // Uses the same id parsing as delete but goes to the service's physical removal.
        return this.thisService.remove(idList);
    }

}
