package cn.bratavel.fastapi.base.sys.service;

import cn.bratavel.fastapi.base.object.SelectObject;
import cn.bratavel.fastapi.base.sys.entity.SysUser;
import cn.bratavel.fastapi.base.sys.fo.SysUserFO;
import cn.bratavel.fastapi.dao.config.FastApiService;
import cn.bratavel.fastapi.dao.entity.PageBean;
import cn.bratavel.fastapi.object.RetMsg;

import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.List;

/**
* 功能描述:  <br>
* 用户
*/

public interface SysUserService extends FastApiService<SysUser> {

    /**
     * Pages users matching the filter object.
     */
    IPage<? extends SysUser> list(PageBean pageBean, SysUserFO fo) throws Exception;

    RetMsg<Object> add(SysUserFO fo) throws Exception;

    <T extends SysUser> T getOne(Long id) throws Exception;

    RetMsg<Object> update(SysUserFO fo) throws Exception;

    RetMsg<Object> delete(List<Long> idList) throws Exception;

    RetMsg<Object> remove(List<Long> idList) throws Exception;

    /**
     * Sets up the initial user data.
     */
    void initUser() throws Exception;

    RetMsg<Object> updatePersonInfo(SysUserFO fo) throws Exception;

    /**
     * Changes the current user's own password.
     */
    RetMsg<Object> updatePersonPwd(SysUserFO fo) throws Exception;

    /**
     * Lists every user for a select box, marking the users whose ids are in selectIds (comma
     * separated).
     */
    List<SelectObject> userTree2(String selectIds) throws Exception;

    /**
     * Logs in the active user bound to the given WeChat openId.
     */
    RetMsg<Object> wxLogin(String openId) throws Exception;

    String getUserAuthCode(Long id) throws Exception;

    /**
     * Looks up a user by account name.
     */
    SysUser getUserByAccount(String account) throws Exception;
}
