package cn.bratavel.fastapi.base.interceptor;

import cn.bratavel.fastapi.object.RetMsg;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * app请求的扩展拦截
 */
public interface SubAppHandlerInterceptor {

	/**
	 * 自定义扩展处理
	 */
	RetMsg<Object> extend(HttpServletRequest request, HttpServletResponse response, Object handler, Map<String, String> paramMap) throws Exception;
}
