/*
 * Declares the service for SysUserDepartment rows, which tie users to departments;
 * SysDepartmentServiceImpl reads them by user_id to mark a user's departments. Alongside the
 * inherited FastApiService queries it declares paged listing by a SysUserDepartmentFO, form-based
 * add and update, lookup by id and id-list removal.
 */
package cn.bratavel.fastapi.base.sys.service;

import cn.bratavel.fastapi.base.sys.entity.SysUserDepartment;
import cn.bratavel.fastapi.base.sys.fo.SysUserDepartmentFO;
import cn.bratavel.fastapi.dao.config.FastApiService;
import cn.bratavel.fastapi.dao.entity.PageBean;
import cn.bratavel.fastapi.object.RetMsg;

import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.List;

/**
* 功能描述:  <br>
* 用户部门
*/

public interface SysUserDepartmentService extends FastApiService<SysUserDepartment> {

    IPage<? extends SysUserDepartment> list(PageBean pageBean, SysUserDepartmentFO fo) throws Exception;

    RetMsg<Object> add(SysUserDepartmentFO fo) throws Exception;

    <T extends SysUserDepartment> T getOne(Long id) throws Exception;

    RetMsg<Object> update(SysUserDepartmentFO fo) throws Exception;

    RetMsg<Object> delete(List<Long> idList) throws Exception;

    RetMsg<Object> remove(List<Long> idList) throws Exception;

}
