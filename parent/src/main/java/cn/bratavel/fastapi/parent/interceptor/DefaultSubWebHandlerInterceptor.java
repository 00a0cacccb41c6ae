/*
 * Supplies a SubWebHandlerInterceptor bean whose single extend hook always returns
 * RetMsg.success() without reading the request or changing the other map.
 */
package cn.bratavel.fastapi.parent.interceptor;

import cn.bratavel.fastapi.object.RetMsg;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Service;

@Service
public class DefaultSubWebHandlerInterceptor implements SubWebHandlerInterceptor {

    @Override
    public RetMsg<Object> extend(HttpServletRequest request, HttpServletResponse response, Object handler,
            Map<String, String> other) throws Exception {

        return RetMsg.success();
    }

}
