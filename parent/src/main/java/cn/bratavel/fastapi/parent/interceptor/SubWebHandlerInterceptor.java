package cn.bratavel.fastapi.parent.interceptor;

import cn.bratavel.fastapi.object.RetMsg;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 子Web层拦截器
 * 
 *
 */
public interface SubWebHandlerInterceptor {

    /**
     * 扩展
     *
     * @param request
     * @param response
     * @param handler
     * @param other 传到每个子处理器应该加些什么属性
     * @return
     */
    RetMsg<Object> extend(HttpServletRequest request, HttpServletResponse response, Object handler, Map<String, String> other) throws Exception;
    
}
