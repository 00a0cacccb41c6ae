/*
 * Declares the service for SysUserRole rows with the shared system-service shape: paged listing
 * filtered by a SysUserRoleFO, form-based add and update, lookup by id and removal by id lists,
 * each returning a page, a RetMsg or the entity type.
 */
package cn.bratavel.fastapi.base.sys.service;

import cn.bratavel.fastapi.base.sys.entity.SysUserRole;
import cn.bratavel.fastapi.base.sys.fo.SysUserRoleFO;
import cn.bratavel.fastapi.dao.config.FastApiService;
import cn.bratavel.fastapi.dao.entity.PageBean;
import cn.bratavel.fastapi.object.RetMsg;

import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.List;

/**
* 功能描述:  <br>
* 用户角色关联
*/

public interface SysUserRoleService extends FastApiService<SysUserRole> {

    IPage<? extends SysUserRole> list(PageBean pageBean, SysUserRoleFO fo) throws Exception;

    RetMsg<Object> add(SysUserRoleFO fo) throws Exception;

    <T extends SysUserRole> T getOne(Long id) throws Exception;

    RetMsg<Object> update(SysUserRoleFO fo) throws Exception;

    RetMsg<Object> delete(List<Long> idList) throws Exception;

    RetMsg<Object> remove(List<Long> idList) throws Exception;

}
