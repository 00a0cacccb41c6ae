/*
 * Base for controllers that need the caller's identity. Each helper reads the token stored in the
 * request attribute "token_", which must be set before the controller runs. It looks up the object
 * stored under that token in SessionService, casts it to User and returns it or one of its fields.
 * onlySadmin uses getCurrentId to reject any caller whose id is not the super-admin id.
 */
package cn.bratavel.fastapi.base.controller;

import cn.bratavel.fastapi.base.object.BaseConstant;
import cn.bratavel.fastapi.base.object.User;
import cn.bratavel.fastapi.object.FastApiException;
import cn.bratavel.fastapi.util.service.SessionService;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

/**
 * 基础Controller
 */
public class BaseController {
    @Resource
    private SessionService sessionService;

    /**
     * 从TOKEN中获取用户信息
     *
     * @param request HttpServletRequest
     * @return User
     */
    public User getCurrentUser(HttpServletRequest request) throws Exception {
        // The session value is returned as found, with no null check, while the other helpers
        // dereference it and throw NullPointerException when nothing is stored under the token.
        return (User) sessionService.get((String) request.getAttribute("token_"));
    }

    /**
     * 从TOKEN中获取用户帐号
     *
     * @param request HttpServletRequest
     * @return String
     */
    public String getCurrentAccount(HttpServletRequest request) throws Exception {
        User user = (User) sessionService.get((String) request.getAttribute("token_"));
        return user.getAccount();
    }

    /**
     * 从TOKEN中获取用户Id
     *
     * @param request HttpServletRequest
     * @return Long
     */
    public Long getCurrentId(HttpServletRequest request) throws Exception {
        User user = (User) sessionService.get((String) request.getAttribute("token_"));
        return user.getId();
    }

    /**
     * 从TOKEN中获取用户用户名
     *
     * @param request HttpServletRequest
     * @return String
     */
    public String getCurrentUserName(HttpServletRequest request) throws Exception {
        User user = (User) sessionService.get((String) request.getAttribute("token_"));
        return user.getUserName();
    }

    /**
     * 从TOKEN中获取用户权限
     *
     * @param request HttpServletRequest
     * @return String
     */
    public String getCurrentAuthCode(HttpServletRequest request) throws Exception {
        User user = (User) sessionService.get((String) request.getAttribute("token_"));
        return user.getAuthCode();
    }

    /**
     * 检查当前TOKEN是否为超级管理员
     *
     * @param request HttpServletRequest
     */
    public void onlySadmin(HttpServletRequest request) throws Exception {
        // Comparing long values instead of Long references with == matters, because two equal Long
        // objects need not be the same instance; an id equal to SUPER_ADMIN_ID passes, any other
        // id throws FastApiException, and a null id throws NullPointerException.
        if (this.getCurrentId(request).longValue() != BaseConstant.SUPER_ADMIN_ID.longValue()) {
            throw new FastApiException("(全局功能)只有超级管理员具有本操作的权限");
        }
    }

    /**
     * 获取当前请求token
     *
     * @param request HttpServletRequest
     * @return String
     */
    public String getCurrentToken(HttpServletRequest request) throws Exception {
        // The token is read from the stored User, not from the request attribute that served as
        // the lookup key.
        User user = (User) sessionService.get((String) request.getAttribute("token_"));
        return user.getToken();
    }
}
