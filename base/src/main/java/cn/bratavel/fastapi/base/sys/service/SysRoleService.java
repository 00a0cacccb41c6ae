/*
 * Declares the SysRole service on top of FastApiService, with the same paged list, add, lookup,
 * update and id-list removal shape as the other system services. It adds three fastjson JSONArray
 * builders: menu functions with no argument, and menu functions and router data for a given User.
 */
package cn.bratavel.fastapi.base.sys.service;

import cn.bratavel.fastapi.base.object.User;
import cn.bratavel.fastapi.base.sys.entity.SysRole;
import cn.bratavel.fastapi.base.sys.fo.SysRoleFO;
import cn.bratavel.fastapi.dao.config.FastApiService;
import cn.bratavel.fastapi.dao.entity.PageBean;
import cn.bratavel.fastapi.object.RetMsg;

import com.alibaba.fastjson.JSONArray;
import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.List;

/**
* 功能描述:  <br>
* 角色
*/

public interface SysRoleService extends FastApiService<SysRole> {

    IPage<? extends SysRole> list(PageBean pageBean, SysRoleFO fo) throws Exception;

    RetMsg<Object> add(SysRoleFO fo) throws Exception;

    <T extends SysRole> T getOne(Long id) throws Exception;

    RetMsg<Object> update(SysRoleFO fo) throws Exception;

    RetMsg<Object> delete(List<Long> idList) throws Exception;

    RetMsg<Object> remove(List<Long> idList) throws Exception;

    JSONArray getMeunFunc() throws Exception;

    JSONArray getUserMeunFunc(User user) throws Exception;

    JSONArray getUserRouter(User user) throws Exception;
}
