/*
 * Exposes user-role assignment records over HTTP. Every mapping under /sys/sys-user-role inherits
 * the class-level POST restriction, since no handler narrows it. Each handler passes its input to
 * SysUserRoleService, either as a SysUserRoleFO and PageBean that Spring binds from request
 * parameters or as ids read straight from the request. list and getOne wrap the service result in
 * RetMsg.success, while add, update, delete and remove return the service's RetMsg unchanged. The
 * handlers keep no state of their own beyond the shared service reference.
 */
package cn.bratavel.fastapi.base.sys.controller;

import cn.bratavel.fastapi.base.controller.BaseController;
import cn.bratavel.fastapi.base.sys.fo.SysUserRoleFO;
import cn.bratavel.fastapi.base.sys.service.SysUserRoleService;
import cn.bratavel.fastapi.base.sys.vo.SysUserRoleVO;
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
 * 系统-用户角色相关接口
 */
@Api(tags = {"系统用户角色-接口"})
@RestController
@RequestMapping(value = "/sys/sys-user-role", method = RequestMethod.POST)
public class SysUserRoleController extends BaseController {
    // Single service instance shared by all handlers; @Resource injects it by field name first,
    // then by type.
    @Resource 
    private SysUserRoleService thisService;

    // The @ApiIgnore below hides this handler from the generated Swagger docs, as it does for
    // getOne, update and delete, so only add and remove stay listed.
    @ApiOperation("系统用户角色-分页列表")
    @RequestMapping(value = "/list")
    @ApiImplicitParams({
        @ApiImplicitParam(name = "userId", value = "用户ID", required = false, paramType = "query"),
        @ApiImplicitParam(name = "roleId", value = "角色ID", required = false, paramType = "query"),
    })
    @ApiIgnore
    public RetMsg<IPage<SysUserRoleVO>> list(HttpServletRequest request, HttpServletResponse response, PageBean pageBean, @ApiIgnore SysUserRoleFO fo) throws Exception {
		// The service result is cast to IPage<SysUserRoleVO>, but the generic type is not checked
		// at runtime, so the page holds whatever element type the service returned.
		IPage<SysUserRoleVO> list = (IPage<SysUserRoleVO>) thisService.list(pageBean, fo);
        return RetMsg.success(list);
    }

    @ApiOperation("系统用户角色-用户分配角色")
    @RequestMapping(value = "/add")
    @ApiImplicitParams({
        @ApiImplicitParam(name = "userId", value = "用户ID", required = false, paramType = "query"),
        @ApiImplicitParam(name = "roleId", value = "角色ID", required = false, paramType = "query"),
    })
    public RetMsg<Object> add(HttpServletRequest request, HttpServletResponse response, @ApiIgnore SysUserRoleFO fo) throws Exception {
        return thisService.add(fo);
    }

    @ApiOperation("系统用户角色-根据ID获取对象")
    @RequestMapping(value = "/getOne")
    @ApiImplicitParams({
        @ApiImplicitParam(name = "id", value = "主键ID", required = true, paramType = "query"),
    })
	@ApiIgnore
    public RetMsg<Object> getOne(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // A missing or non-numeric id makes Long.parseLong throw NumberFormatException before the
        // service is called.
        SysUserRoleVO vo = thisService.getOne(Long.parseLong(request.getParameter("id")));
        return RetMsg.success(vo);
    }

    @ApiOperation("系统用户角色-修改")
    @RequestMapping(value = "/update")
    @ApiImplicitParams({
        @ApiImplicitParam(name = "id", value = "主键ID", required = true, paramType = "query"),
        @ApiImplicitParam(name = "userId", value = "用户ID", required = false, paramType = "query"),
        @ApiImplicitParam(name = "roleId", value = "角色ID", required = false, paramType = "query"),
    })
	@ApiIgnore
    public RetMsg<Object> update(HttpServletRequest request, HttpServletResponse response, @ApiIgnore SysUserRoleFO fo) throws Exception {
        return thisService.update(fo);
    }

    @ApiOperation("系统用户角色-逻辑删除")
    @RequestMapping(value = "/delete")
    @ApiImplicitParams({
        @ApiImplicitParam(name = "id", value = "主键ID(如果多个逗号分割)", required = true, paramType = "query"),
    })
	@ApiIgnore
    public RetMsg<Object> delete(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The id parameter may carry several ids separated by commas, and BaseUtil.strToLongList
        // turns it into the list passed to the service.
        List<Long> idList = BaseUtil.strToLongList(request.getParameter("id"), ",");
        return thisService.delete(idList);
    }

    @ApiOperation("系统用户角色-物理删除")
    @RequestMapping(value = "/remove")
    @ApiImplicitParams({
        @ApiImplicitParam(name = "id", value = "主键ID(如果多个逗号分割)", required = true, paramType = "query"),
    })
    public RetMsg<Object> remove(HttpServletRequest request, HttpServletResponse response) throws Exception {
        List<Long> idList = BaseUtil.strToLongList(request.getParameter("id"), ",");
        // Uses the same id parsing as delete; only the service method differs, and this endpoint
        // is labelled as physical removal rather than logical deletion.
        return thisService.remove(idList);
    }
}
