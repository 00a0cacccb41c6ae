/*
 * Default web-side extension hook, registered as a Spring service. It accepts every request by
 * returning success, so the API interceptor's web branch continues past this hook.
 */
package cn.bratavel.fastapi.base.interceptor;

import cn.bratavel.fastapi.object.RetMsg;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Service;

/**
 * [模板方法模式] 默认的web端处理
 * 
 *
 */
@Service
public class DefaultSubWebHandlerInterceptor implements SubWebHandlerInterceptor {
	
	@Override
	public RetMsg<Object> extend(HttpServletRequest request, HttpServletResponse response, Object handler, Map<String, String> other) throws Exception {
		return RetMsg.success();
	}
	
}
