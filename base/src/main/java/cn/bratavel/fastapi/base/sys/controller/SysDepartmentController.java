/*
 * REST endpoints for departments, all POST under /sys/sys-department, which hand create, read,
 * update, delete and lookup work to SysDepartmentService and wrap results in RetMsg. deptTree is
 * the one method with its own logic: it loads every department's id, name, parent id and rank and
 * links them into a nested TreeObject forest in memory. Endpoints that act on several ids take one
 * comma-separated id parameter, parsed by BaseUtil.strToLongList.
 */
package cn.bratavel.fastapi.base.sys.controller;

import cn.bratavel.fastapi.base.controller.BaseController;
import cn.bratavel.fastapi.base.object.TreeObject;
import cn.bratavel.fastapi.base.sys.entity.SysDepartment;
import cn.bratavel.fastapi.base.sys.fo.SysDepartmentFO;
import cn.bratavel.fastapi.base.sys.service.SysDepartmentService;
import cn.bratavel.fastapi.base.sys.vo.CommonTreeVO;
import cn.bratavel.fastapi.base.sys.vo.SysDepartmentVO;
import cn.bratavel.fastapi.dao.config.Where;
import cn.bratavel.fastapi.object.RetMsg;
import cn.bratavel.fastapi.util.BaseUtil;

import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.google.common.collect.Lists;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 部门表
 *
 */
@Api(tags = "部门表-接口")
@RestController
@RequestMapping(value = "/sys/sys-department", method = RequestMethod.POST)
public class SysDepartmentController extends BaseController {

	/**
	 * Service that every endpoint delegates to; deptTree uses only its list query.
	 */
	@Resource
	private SysDepartmentService thisService;

	@ApiOperation(value = "部门表-树列表")
	@RequestMapping(value = "/list")
	@ApiImplicitParams({
		@ApiImplicitParam(name = "deptName", value = "分类名称", required = false, paramType = "query", maxLen = 30),
		@ApiImplicitParam(name = "parentDeptId", value = "父级分类ID", required = false, paramType = "query"),
		@ApiImplicitParam(name = "rank", value = "排序", required = false, paramType = "query"),
	})
	@ApiIgnore
	public RetMsg<List<CommonTreeVO>> list(HttpServletRequest request, HttpServletResponse response, @ApiIgnore SysDepartmentFO fo) throws Exception {
		// The service builds the CommonTreeVO list from the bound form object; the controller only
		// wraps it as success.
		List<CommonTreeVO> list = thisService.list(fo);
		return RetMsg.success(list);
	}
	
	/**
	 * 部门树
	 */
	@ApiOperation(value = "部门表-部门树")
	@RequestMapping(value = "/deptTree")
	public RetMsg<List<TreeObject>> deptTree(HttpServletRequest request, HttpServletResponse response) throws Exception {
		List<TreeObject> retList = Lists.newArrayList();
		Map<Long, TreeObject> deptMap = new LinkedHashMap<>();
		// Only four columns are selected, in ascending rank; the LinkedHashMap keeps that order,
		// so the roots and each children list come out sorted by rank.
		thisService.list(new Where<SysDepartment>().select("id,dept_name,parent_dept_id,rank").orderByAsc("rank")).forEach(i -> {
			TreeObject to = new TreeObject();
			to.setId(i.getId().toString());
			if (i.getParentDeptId() != null) {
				to.setPid(i.getParentDeptId().toString());
			}
			to.setLabel(i.getDeptName());
			to.setRank(i.getRank());
			deptMap.put(i.getId(), to);
		});

		// Example: A (id 1, no parent, rank 1), B (id 2, parent 1, rank 2) and C (id 3, parent 9
		// not loaded) yield roots [A, C] with B in A's children. Departments whose parent links
		// form a loop never reach a root and are absent from the result.
		for (Map.Entry<Long, TreeObject> entry : deptMap.entrySet()) {
			// Departments with no parent id, or with a parent that is not loaded, are roots; the
			// children attached to them later still show, as each root is the same object.
			if (StringUtils.isEmpty(entry.getValue().getPid()) || !deptMap.containsKey(Long.parseLong(entry.getValue().getPid()))) {
				retList.add(entry.getValue());
				continue;
			}
			// The first child of a parent creates its children list; later children append to it.
			if (deptMap.get(Long.parseLong(entry.getValue().getPid())).getChildren() == null) {
				List<TreeObject> temp = Lists.newArrayList();
				temp.add(entry.getValue());
				deptMap.get(Long.parseLong(entry.getValue().getPid())).setChildren(temp);
				continue;
			}
			deptMap.get(Long.parseLong(entry.getValue().getPid())).getChildren().add(entry.getValue());
		}

		return RetMsg.success(retList);
	}

	
	@ApiOperation(value = "部门表-新增")
	@RequestMapping(value = "/add")
	@ApiImplicitParams({
		@ApiImplicitParam(name = "deptName", value = "分类名称", required = false, paramType = "query"),
		@ApiImplicitParam(name = "parentDeptId", value = "父级分类ID", required = false, paramType = "query"),
		@ApiImplicitParam(name = "rank", value = "排序", required = false, paramType = "query"),
	})
	@ApiIgnore
	public RetMsg<Object> add(HttpServletRequest request, HttpServletResponse response, @ApiIgnore SysDepartmentFO fo) throws Exception {
		// The service builds the RetMsg itself; the controller adds nothing.
		return thisService.add(fo);
	}

	@ApiOperation(value = "部门表-根据ID获取对象")
	@RequestMapping(value = "/getOne")
	@ApiImplicitParams({
		@ApiImplicitParam(name = "id", value = "主键ID", required = true, paramType = "query"),
	})
	@ApiIgnore
	public RetMsg<Object> getOne(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// A missing or non-numeric id makes Long.parseLong throw NumberFormatException before the
		// service is called.
		SysDepartmentVO vo = thisService.getOne(Long.parseLong(request.getParameter("id")));
		return RetMsg.success(vo);
	}

	@ApiOperation(value = "部门表-修改")
	@RequestMapping(value = "/update")
	@ApiImplicitParams({
		@ApiImplicitParam(name = "id", value = "主键ID", required = true, paramType = "query"),
		@ApiImplicitParam(name = "deptName", value = "分类名称", required = false, paramType = "query", maxLen = 30),
		@ApiImplicitParam(name = "parentDeptId", value = "父级分类ID", required = false, paramType = "query"),
		@ApiImplicitParam(name = "rank", value = "排序", required = false, paramType = "query"),
	})
	@ApiIgnore
	public RetMsg<Object> update(HttpServletRequest request, HttpServletResponse response, @ApiIgnore SysDepartmentFO fo) throws Exception {
		return thisService.update(fo);
	}

	@ApiOperation(value = "部门表-逻辑删除")
	@RequestMapping(value = "/delete")
	@ApiImplicitParams({
		@ApiImplicitParam(name = "id", value = "主键ID(如果多个逗号分割)", required = true, paramType = "query"),
	})
	@ApiIgnore
	public RetMsg<Object> delete(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The comma-separated id parameter is split by BaseUtil.strToLongList and the whole list
		// goes to the service in one call.
		List<Long> idList = BaseUtil.strToLongList(request.getParameter("id"), ",");
		return thisService.delete(idList);
	}

	@ApiOperation(value = "部门表-物理删除")
	@RequestMapping(value = "/remove")
	@ApiImplicitParams({
		@ApiImplicitParam(name = "id", value = "主键ID(如果多个逗号分割)", required = true, paramType = "query"),
	})
	@ApiIgnore
	public RetMsg<Object> remove(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Same id parsing as delete, but the list goes to the service's remove instead of delete.
		List<Long> idList = BaseUtil.strToLongList(request.getParameter("id"), ",");
		return thisService.remove(idList);
	}
	
	/**
	 * 获取部门链
	 */
	@ApiOperation(value = "部门表-获取部门链")
	@RequestMapping(value = "/getDeptLink")
	@ApiImplicitParams({
		@ApiImplicitParam(name = "id", value = "部门ID逗号分割", required = true, paramType = "query"),
	})
	public RetMsg<List<String>> getDeptLink(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Unlike the other endpoints here that take parameters, this one lacks @ApiIgnore and so
		// appears in the Swagger docs; the service builds and returns the RetMsg itself.
		List<Long> idList = BaseUtil.strToLongList(request.getParameter("id"), ",");
		return thisService.getDeptLink(idList);
	}
}
