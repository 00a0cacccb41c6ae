package cn.bratavel.fastapi.parent.interceptor;

import cn.bratavel.fastapi.object.RetMsg;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 子应用层拦截器
 * 
 *
 */
public interface SubAppHandlerInterceptor {
    /**
     * 根据token检测是否认证通过
     *
     * @param request
     * @param response
     * @param handler
     * @param other 传到每个子处理器应该加些什么属性
     * @return
     */
    RetMsg<Object> checkToken(HttpServletRequest request, HttpServletResponse response, Object handler, Map<String, String> other) throws Exception;
    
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

    /**
     * 安全签名
     *
     * @param request
     * @param response
     * @param handler
     * @param other 传到每个子处理器应该加些什么属性
     * @return
     */
    RetMsg<Object> doSign(HttpServletRequest request, HttpServletResponse response, Object handler, Map<String, String> other) throws Exception;

    /**
     * 接口日志
     *
     * @param request
     * @param response
     * @param handler
     * @param other 传到每个子处理器应该加些什么属性
     * @return
     */
    RetMsg<Object> doLog(HttpServletRequest request, HttpServletResponse response, Object handler, Map<String, String> other) throws Exception;

    /**
     * 接口限流
     *
     * @param request
     * @param response
     * @param handler
     * @param other 传到每个子处理器应该加些什么属性
     * @return
     */
    RetMsg<Object> doLimit(HttpServletRequest request, HttpServletResponse response, Object handler, Map<String, String> other) throws Exception;

    /**
     * 接口解密
     *
     * @param request
     * @param response
     * @param handler
     * @param other 传到每个子处理器应该加些什么属性
     * @return
     */
    RetMsg<Object> doDecrypt(HttpServletRequest request, HttpServletResponse response, Object handler, Map<String, String> other) throws Exception;
}
