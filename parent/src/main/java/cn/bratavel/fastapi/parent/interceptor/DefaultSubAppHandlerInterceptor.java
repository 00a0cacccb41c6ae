/*
 * Supplies a SubAppHandlerInterceptor bean in which every hook returns RetMsg.success() and leaves
 * the other map unchanged. With it, preHandle can reject a request only through its own
 * ApiImplicitParam checks, since token, limit, sign, log, decrypt and extend all pass.
 */
package cn.bratavel.fastapi.parent.interceptor;

import cn.bratavel.fastapi.object.RetMsg;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Service;

@Service
public class DefaultSubAppHandlerInterceptor implements SubAppHandlerInterceptor {

    @Override
    public RetMsg<Object> extend(HttpServletRequest request, HttpServletResponse response, Object handler,
            Map<String, String> other) throws Exception {
        return RetMsg.success();
    }

    @Override
    public RetMsg<Object> checkToken(HttpServletRequest request, HttpServletResponse response, Object handler,
            Map<String, String> other) throws Exception {
        // No token is read here, so every URL, open or not, passes authentication with this bean.
        return RetMsg.success();
    }

    @Override
    public RetMsg<Object> doSign(HttpServletRequest request, HttpServletResponse response, Object handler,
            Map<String, String> other) throws Exception {
        return RetMsg.success();
    }

    @Override
    public RetMsg<Object> doLog(HttpServletRequest request, HttpServletResponse response, Object handler,
            Map<String, String> other) throws Exception {
        return RetMsg.success();
    }

    @Override
    public RetMsg<Object> doLimit(HttpServletRequest request, HttpServletResponse response, Object handler,
            Map<String, String> other) throws Exception {
        return RetMsg.success();
    }

    @Override
    public RetMsg<Object> doDecrypt(HttpServletRequest request, HttpServletResponse response, Object handler,
            Map<String, String> other) throws Exception {
        return RetMsg.success();
    }

}
