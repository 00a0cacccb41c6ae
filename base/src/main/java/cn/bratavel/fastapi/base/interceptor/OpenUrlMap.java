/*
 * Holds the request paths that are not intercepted, in a mutable HashSet filled once at class
 * load; new open paths must be added in the static block below.
 */
package cn.bratavel.fastapi.base.interceptor;

import java.util.HashSet;
import java.util.Set;

/**
 * 不拦截的路径配置，需要手动加入
 */
public class OpenUrlMap {

	public static final Set<String> OPEN_URL_MAP = new HashSet<>();
	static {
		//不拦截公共app功能
		OPEN_URL_MAP.add("/app/app-public/");
		//不拦截公共notify功能
		OPEN_URL_MAP.add("/app/app-notify/");
		//不拦截测试功能
		OPEN_URL_MAP.add("/app/app-test/");
		//不拦截登录功能
		OPEN_URL_MAP.add("/sys/sys-user/createValidateCodeImg");
		OPEN_URL_MAP.add("/sys/sys-user/doLogin");
		OPEN_URL_MAP.add("/sys/sys-user/getQrCodeInfo");
		OPEN_URL_MAP.add("/sys/sys-user/doWxLogin");
	}
}
