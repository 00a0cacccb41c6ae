/*
 * Declares the department operations that SysDepartmentServiceImpl carries out: trees built from
 * the parent_dept_id links, a select tree marking one user's departments, form-based add and
 * update, lookup by id, two removal methods taking id lists, and department name paths.
 */
package cn.bratavel.fastapi.base.sys.service;

import cn.bratavel.fastapi.base.object.SelectObject;
import cn.bratavel.fastapi.base.sys.entity.SysDepartment;
import cn.bratavel.fastapi.base.sys.fo.SysDepartmentFO;
import cn.bratavel.fastapi.base.sys.vo.CommonTreeVO;
import cn.bratavel.fastapi.dao.config.FastApiService;
import cn.bratavel.fastapi.object.RetMsg;

import java.util.List;

/**
* 功能描述:  <br>
* 部门
*/

public interface SysDepartmentService extends FastApiService<SysDepartment> {

    List<CommonTreeVO> list(SysDepartmentFO fo) throws Exception;

    List<SelectObject> deptTree(String userId) throws Exception;

    RetMsg<Object> add(SysDepartmentFO fo) throws Exception;

    <T extends SysDepartment> T getOne(Long id) throws Exception;

    RetMsg<Object> update(SysDepartmentFO fo) throws Exception;

    RetMsg<Object> delete(List<Long> idList) throws Exception;

    RetMsg<Object> remove(List<Long> idList) throws Exception;

    /**
     * Returns one path string per requested id, in input order.
     */
    RetMsg<List<String>> getDeptLink(List<Long> deptIdList) throws Exception;

}
