/*
 * Exposes POST CRUD endpoints over user-position link records, each delegating directly to
 * SysUserPositionService. The userId and positionId fields bind into SysUserPositionFO and paging
 * into PageBean. Lookups and deletions read the id request parameter themselves. Each handler is
 * marked @ApiIgnore, so the generated Swagger docs omit all of them while the routes stay live.
 */
package cn.bratavel.fastapi.base.sys.controller;

import cn.bratavel.fastapi.base.controller.BaseController;
import cn.bratavel.fastapi.base.sys.fo.SysUserPositionFO;
import cn.bratavel.fastapi.base.sys.service.SysUserPositionService;
import cn.bratavel.fastapi.base.sys.vo.SysUserPositionVO;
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
 * 用户-职位关系表-接口
 */
@Api(tags = "用户-职位关系表-接口")
@RestController
@RequestMapping(value = "/sys/sys-user-position", method = RequestMethod.POST)
public class SysUserPositionController extends BaseController
{

    /**
     * Service that performs all work for these endpoints. No other state is held here.
     */
    @Resource
    private SysUserPositionService thisService;

    @ApiOperation("用户-职位关系表-分页列表")
    @RequestMapping("/list")
    @ApiImplicitParams({ //
            @ApiImplicitParam(name = "userId", value = "用户ID", required = false, paramType = "query"), //
            @ApiImplicitParam(name = "positionId", value = "职位ID", required = false, paramType = "query") //
    })
    @ApiIgnore
    public RetMsg<IPage<SysUserPositionVO>> list(HttpServletRequest request, HttpServletResponse response, PageBean pageBean, @ApiIgnore SysUserPositionFO fo) throws Exception
    {
        // The service's page is cast to a page of user-position VOs and wrapped in a success
        // message.
        IPage<SysUserPositionVO> list = (IPage<SysUserPositionVO>) thisService.list(pageBean, fo);
        return RetMsg.success(list);
    }


    @ApiOperation("用户-职位关系表-新增")
    @RequestMapping("/add")
    @ApiImplicitParams({ //
            @ApiImplicitParam(name = "userId", value = "用户ID", required = false, paramType = "query"), //
            @ApiImplicitParam(name = "positionId", value = "职位ID", required = false, paramType = "query") //
    })
    @ApiIgnore
    public RetMsg<Object> add(HttpServletRequest request, HttpServletResponse response, @ApiIgnore SysUserPositionFO fo) throws Exception
    {
        // The RetMsg built by the service is passed back without changes.
        return thisService.add(fo);
    }

    @ApiOperation("用户-职位关系表-根据ID获取对象")
    @RequestMapping("/getOne")
    @ApiImplicitParams(@ApiImplicitParam(name = "id", value = "主键ID", required = true, paramType = "query"))
    @ApiIgnore
    public RetMsg<Object> getOne(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // Long.parseLong throws NumberFormatException when the id parameter is absent or not a
        // number, so the service is never reached.
        SysUserPositionVO vo = thisService.getOne(Long.parseLong(request.getParameter("id")));
        return RetMsg.success(vo);
    }

    @ApiOperation("用户-职位关系表-修改")
    @RequestMapping("/update")
    @ApiImplicitParams({ //
            @ApiImplicitParam(name = "id", value = "主键ID", required = true, paramType = "query"), //
            @ApiImplicitParam(name = "userId", value = "用户ID", required = false, paramType = "query"), //
            @ApiImplicitParam(name = "positionId", value = "职位ID", required = false, paramType = "query") //
    })
    @ApiIgnore
    public RetMsg<Object> update(HttpServletRequest request, HttpServletResponse response, @ApiIgnore SysUserPositionFO fo) throws Exception
    {
        // The form object carries the id along with userId and positionId, and whatever the
        // service reports is returned directly.
        return thisService.update(fo);
    }


    @ApiOperation("用户-职位关系表-逻辑删除")
    @RequestMapping("/delete")
    @ApiImplicitParams({ //
            @ApiImplicitParam(name = "id", value = "主键ID(如果多个逗号分割)", required = true, paramType = "query") //
    })
    @ApiIgnore
    public RetMsg<Object> delete(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // A comma-separated id string such as "4,9" becomes the list [4, 9], so several links are
        // deleted in one request.
        List<Long> idList = BaseUtil.strToLongList(request.getParameter("id"), ",");
        return thisService.delete(idList);
    }

    @ApiOperation("用户-职位关系表-物理删除")
    @RequestMapping("/remove")
    @ApiImplicitParams(@ApiImplicitParam(name = "id", value = "主键ID(如果多个逗号分割)", required = true, paramType = "query"))
    @ApiIgnore
    public RetMsg<Object> remove(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // Parses ids exactly like delete but hands them to the service's remove method.
        List<Long> idList = BaseUtil.strToLongList(request.getParameter("id"), ",");
        return thisService.remove(idList);
    }

}
