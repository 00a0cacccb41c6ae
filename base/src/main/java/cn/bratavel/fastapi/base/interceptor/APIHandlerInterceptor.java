/*
 * Decides, before a controller runs, whether a request may proceed; when it may not, a JSON RetMsg
 * is written and false is returned. Paths starting with /app/ are app calls: open URLs pass, and
 * otherwise a token header must map to an AppUser session, with an optional signature check using
 * that user's secret. Other paths need a token mapped to a User session, then pass IP list checks
 * and an optional POST signature check. Both branches then log parameters, enforce Swagger
 * ApiImplicitParam required and maxLen rules, and call a pluggable sub-interceptor bean, whose
 * non-success result stops the request.
 */
package cn.bratavel.fastapi.base.interceptor;

import cn.bratavel.fastapi.base.object.AppUser;
import cn.bratavel.fastapi.base.object.BaseConstant;
import cn.bratavel.fastapi.base.object.User;
import cn.bratavel.fastapi.config.FastApiConfig;
import cn.bratavel.fastapi.object.RetMsg;
import cn.bratavel.fastapi.util.BaseUtil;
import cn.bratavel.fastapi.util.JsonUtil;
import cn.bratavel.fastapi.util.SpringContextUtil;
import cn.bratavel.fastapi.util.service.CacheService;
import cn.bratavel.fastapi.util.service.SessionService;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

public class APIHandlerInterceptor implements HandlerInterceptor {

	private static final Logger log = LoggerFactory.getLogger(APIHandlerInterceptor.class);

	@SuppressWarnings("unchecked")
	/**
	 * 在请求处理之前执行
	 * 该方法将在请求处理之前进行调用，只有该方法返回true，才会继续执行后续的Interceptor和Controller，
	 * 当返回值为true时就会继续调用下一个Interceptor的preHandle方法。
	 * 如果该方法的返回值为false的话，那么将认为当前请求结束，不仅自己不会再继续执行，
	 * 后面的Interceptor和Controller都不会再执行。我们判断是否允许进行本次请求，能否进行后续的操作，往往是在这里完成的。
	 * 通常，我们会把preHandle方法拿来进行登录状态校验，权限校验方面的操作。
	 */
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		// Collaborators are looked up from the Spring context on every call rather than held in
		// fields, so the interceptor keeps no per-request state.
		SessionService sessionService = (SessionService) SpringContextUtil.getGeneralBean(SessionService.class);
		CacheService cacheService = (CacheService) SpringContextUtil.getGeneralBean(CacheService.class);
		FastApiConfig fastapiConfig = (FastApiConfig) SpringContextUtil.getGeneralBean(FastApiConfig.class);
		String requestPath = this.getRequestPath(request);

		// The path is the servlet path plus path info, which excludes the context path, so a URI
		// of /ctx/app/x is tested as /app/x.
		if (requestPath.startsWith("/app/")) {// app端请求
			if (this.isOpenUrl(requestPath, cacheService)) {// 过滤公开的url
				return true;
			}
			
			String token = request.getHeader("token");
			if (StringUtils.isEmpty(token)) {// token参数，用户异常
				return this.stopAccess(response);
			}

			// A token is accepted only if its session value is non-null. The same lookup is
			// repeated on the next line to obtain the user.
			if (sessionService.get(token) == null) {// token未登录
				return this.stopAccess(response);
			}
			
			AppUser au = (AppUser) sessionService.get(token);
			
			// App signing is on only when the cached flag equals the string 1; any other value,
			// null included, skips it. isWeb false also skips the referer and host comparison
			// inside checkSign.
			String appNeedSign = (String) cacheService.get("APP_API_NEED_SIGN");
			if ("1".equals(appNeedSign)) {
				if (!this.checkSign(request, au.getSecret(), fastapiConfig, false)) {
					return this.stopAccess(response);
				}
			}
			
			this.printApiLog(request);
			
			// The handler is cast to HandlerMethod, so this point is reached only for requests
			// mapped to a controller method.
			HandlerMethod handlerMethod = (HandlerMethod) handler;
			// swagger注解
			ApiOperation apiOperation = handlerMethod.getMethodAnnotation(ApiOperation.class);
			if (apiOperation != null) {
				// The Swagger operation text is stored as a request attribute for later stages to
				// read.
				request.setAttribute("inner_param_api_operation_value", apiOperation.value());
			}
			ApiImplicitParams params = handlerMethod.getMethodAnnotation(ApiImplicitParams.class);
			if (params != null) {
				ApiImplicitParam[] paramsArr = params.value();
				for (int i = 0; i < paramsArr.length; i++) {
					ApiImplicitParam ap = paramsArr[i];
					// getParameter reads request parameters only. If a required name is absent, v
					// is null, which counts as empty, and the request is rejected.
					String v = request.getParameter(ap.name());
					if (ap.required()) {
						if (StringUtils.isEmpty(v)) {
							printJsonMsg(response, RetMsg.bizError().setMessage("参数异常:参数[" + ap.value() + "]不能为空"));
							return false;
						}
					}
					// A maxLen of 0 or less turns the length check off, and empty values are never
					// length-checked. For example, maxLen 10 with an 11-character value rejects
					// the request.
					if (ap.maxLen() > 0 && !StringUtils.isEmpty(v)) {
						if(v.length() > ap.maxLen()) {// 大于最大长度
							printJsonMsg(response, RetMsg.bizError().setMessage("参数异常:参数[" + ap.value() + "]最大长度不能超过[" + ap.maxLen() + "]"));
							return false;
						}
					}
				}
			}
			
			/*----------执行二次开发 start----------*/
			SubAppHandlerInterceptor subAppHandlerInterceptor = (SubAppHandlerInterceptor) SpringContextUtil.getGeneralBean(SubAppHandlerInterceptor.class);
			// The map is handed to the extension hook empty, and nothing here reads it afterwards.
			Map<String, String> other = Maps.newHashMap();
			RetMsg<Object> rm = subAppHandlerInterceptor.extend(request, response, handler, other);
			// Any code other than RET_SUCCESS is written to the client unchanged and stops the
			// chain.
			if (rm.getCode().intValue() != RetMsg.RET_SUCCESS) {
				printJsonMsg(response, rm);
				return false;
			}
			/*----------执行二次开发 end----------*/
			
			return true;
		}
		
		// The IP lists and the web signing flag are read from the cache before the open-URL check,
		// so these reads also happen for open URLs.
		List<String> whiteIpList = (List<String>) cacheService.get("SYSTEM_WHITE_IP");
		List<String> blackIpList = (List<String>) cacheService.get("SYSTEM_BLACK_IP");
		List<String> sadminIpList = (List<String>) cacheService.get("SADMIN_WHITE_IP");
		String webNeedSign = (String) cacheService.get("WEB_API_NEED_SIGN");
		
		if (this.isOpenUrl(requestPath, cacheService)) {// 过滤公开的url
			return true;
		}

		String token = request.getHeader("token");
		if (StringUtils.isEmpty(token)) {// token参数，用户异常
			return this.stopAccess(response);
		}

		// The token is exposed as request attribute token_ for later stages.
		request.setAttribute("token_", token);

		Object cuser = sessionService.get(token);
		if (cuser == null) {// token未登录
			return this.stopAccess(response);
		}

		User user = (User) cuser;
		// The super-admin id is compared by long value. For that user only the super-admin IP list
		// applies, and an empty list admits any host.
		if (user.getId().longValue() == BaseConstant.SUPER_ADMIN_ID.longValue()) {// 超管
			if (sadminIpList.size() > 0) {
				if (!sadminIpList.contains(request.getRemoteHost())) {
					return this.stopAccess(response);
				}
			}
		} else {
			if (whiteIpList.size() > 0) {
				if (!whiteIpList.contains(request.getRemoteHost())) {
					return this.stopAccess(response);
				}
			} else {
				if (blackIpList.size() > 0) {
					if (blackIpList.contains(request.getRemoteHost())) {
						return this.stopAccess(response);
					}
				}
			}
		}

		// In this branch only POST requests are signature-checked, and the method name comparison
		// is case-sensitive.
		if (request.getMethod().equals("POST")) {
			if ("1".equals(webNeedSign)) {// 启用验证签名
				String secret = user.getSecret();
				// For the user-info path the user's own secret is not used to compute the
				// signature.
				if (requestPath.equals("/sys/sys-user/getUserInfo")) {// 获取用户信息
					secret = "";
				}
				if (!this.checkSign(request, secret, fastapiConfig, true)) {
					return this.stopAccess(response);
				}
			}
		}
		
		this.printApiLog(request);

		HandlerMethod handlerMethod = (HandlerMethod) handler;
		// swagger注解
		ApiOperation apiOperation = handlerMethod.getMethodAnnotation(ApiOperation.class);
		if (apiOperation != null) {
			request.setAttribute("inner_param_api_operation_value", apiOperation.value());
		}
		ApiImplicitParams params = handlerMethod.getMethodAnnotation(ApiImplicitParams.class);
		if (params != null) {
			ApiImplicitParam[] paramsArr = params.value();
			for (int i = 0; i < paramsArr.length; i++) {
				ApiImplicitParam ap = paramsArr[i];
				String v = request.getParameter(ap.name());
				if (ap.required()) {
					if (StringUtils.isEmpty(v)) {
						printJsonMsg(response, RetMsg.bizError().setMessage("参数异常:参数[" + ap.value() + "]不能为空"));
						return false;
					}
				}
				if (ap.maxLen() > 0 && !StringUtils.isEmpty(v)) {
					if(v.length() > ap.maxLen()) {// 大于最大长度
						printJsonMsg(response, RetMsg.bizError().setMessage("参数异常:参数[" + ap.value() + "]最大长度不能超过[" + ap.maxLen() + "]"));
						return false;
					}
				}
			}
		}
		
		/*----------执行二次开发 start----------*/
		SubWebHandlerInterceptor subWebHandlerInterceptor = (SubWebHandlerInterceptor) SpringContextUtil.getGeneralBean(SubWebHandlerInterceptor.class);
		Map<String, String> other = Maps.newHashMap();
		RetMsg<Object> rm = subWebHandlerInterceptor.extend(request, response, handler, other);
		if (rm.getCode().intValue() != RetMsg.RET_SUCCESS) {
			printJsonMsg(response, rm);
			return false;
		}
		/*----------执行二次开发 end----------*/

		return true;
	}

	/**
	 * 获取容器解码并规范化后的请求路径
	 */
	private String getRequestPath(HttpServletRequest request) {
		String path = request.getServletPath() == null ? "" : request.getServletPath();
		String pathInfo = request.getPathInfo();
		if (pathInfo != null) {
			path = path + pathInfo;
		}
		return path.isEmpty() ? "/" : path;
	}

	private boolean stopAccess(HttpServletResponse response) throws Exception {
		// Every denial answers with the timeOut code and the same text, so a missing token, an
		// unknown session, an IP block and a bad signature all look alike to the client.
		printJsonMsg(response, RetMsg.timeOut().setMessage("拒绝访问：非法请求"));
		return false;
	}

	/**
	 * 打印接口传递的参数
	 */
	private void printApiLog(HttpServletRequest request) {
		StringBuffer sb = new StringBuffer();
		sb.append("\n************************************");
		sb.append("\n访问接口：" + request.getRequestURI() + "，传递参数如下：");
		Enumeration<String> reqNames = request.getParameterNames();
		while (reqNames.hasMoreElements()) {
			String reqName = reqNames.nextElement();
			// 密码类参数不输出明文
			sb.append("\n" + reqName + "=" + (reqName.toLowerCase().matches(".*(password|passwd|pwd).*") ? "******" : request.getParameter(reqName)));
		}
		sb.append("\n************************************");
		log.info(sb.toString());
	}

	// 将RetMsg对象转换成json输出到前台页面
	private void printJsonMsg(HttpServletResponse response, RetMsg<Object> retMsg) {
		// Write failures are logged and not rethrown, so the caller's false return still ends the
		// request.
		response.setContentType("text/plain;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(JsonUtil.obj2str(retMsg));
			out.flush();
		} catch (IOException e) {
			log.error("拦截器返回json异常", e);
		}
	}

	/**
	 * url过滤：验证是否公开url
	 */
	@SuppressWarnings("unchecked")
	private boolean isOpenUrl(String url, CacheService cacheService) {
		// The open URLs are read from the cache under OPEN_URL_MAP on each call.
		Set<String> openUrlMap = (Set<String>) cacheService.get(BaseConstant.OPEN_URL_MAP);
		if (openUrlMap.contains(url)) {
			return true;
		}
		// 判断是否以公开url为路径前缀
		for (String openUrl : openUrlMap) {
			// A prefix only counts at a path boundary: /pub/ matches /pub/x, and /pub matches
			// /pub/x but not /pubx. charAt stays in range because an exact match has already
			// returned, so any url reaching this point with the prefix is strictly longer.
			if (url.startsWith(openUrl) && (openUrl.endsWith("/") || url.charAt(openUrl.length()) == '/')) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 检验sign签名是否正确，防作弊
	 * 算法：参数按名称排序后，结合secret计算出的值 = 签名
	 */
	@SuppressWarnings("unchecked")
	private boolean checkSign(HttpServletRequest request, String secret, FastApiConfig fastapiConfig, boolean isWeb) {
		// Entries are kept sorted by name, and later puts overwrite earlier ones. Header values
		// replace same-named request parameters, and JSON body fields, put last, replace both.
		SortedMap<Object, Object> parameters = new TreeMap<Object, Object>();

		Enumeration<String> reqNames = request.getParameterNames();
		while (reqNames.hasMoreElements()) {
			String reqName = reqNames.nextElement();
			String reqValue = request.getParameter(reqName);
			parameters.put(reqName, reqValue);
		}

		String ts = request.getHeader("t_s");// 时间戳
		String token = request.getHeader("token");// 令牌
		String sign = request.getHeader("s_ig_n");// 当前的签名
		String key = request.getHeader("ke_y");
		String host = request.getHeader("host");
		String userAgent = request.getHeader("user-agent");
		String referer = request.getHeader("referer");
		
		log.info("\n########### ts=" + ts);// 时间戳
		// The token is masked in the log, while the other headers are logged as received.
		log.info("\n########### token=" + (token == null ? null : "******"));// 令牌不输出明文
		log.info("\n########### sign=" + sign);// 当前的签名
		log.info("\n########### key=" + key);
		log.info("\n########### host=" + host);
		log.info("\n########### userAgent=" + userAgent);
		log.info("\n########### referer=" + referer);
		
		// All seven headers must be present and non-empty. Referer and host are required even for
		// app calls, which do not compare them.
		if (StringUtils.isEmpty(ts) || StringUtils.isEmpty(token) || StringUtils.isEmpty(sign) || StringUtils.isEmpty(key) || StringUtils.isEmpty(host) || StringUtils.isEmpty(userAgent) || StringUtils.isEmpty(referer)) {
			return false;
		}
		
		// 后台请求验证来源和主机的合法性，防域名盗用
		if(isWeb) {// 后台
			if (!referer.startsWith(fastapiConfig.getHtmlAddress())) {
				return false;
			}
			String shost  = fastapiConfig.getServerAddress().replace("https://", "").replace("http://", "");
			if (!shost.equals(host)) {
				return false;
			}
		}

		// ts is compared in milliseconds against server time, with four minutes allowed either
		// way. A ts five minutes old differs by 300000, which exceeds 240000, so the check fails.
		long millisTime = 4 * 60 * 1000;// 有效期为四分钟
		// Allowing 1 to 18 digits keeps parseLong below Long.MAX_VALUE and rejects signs and
		// negative values.
		if (!ts.matches("\\d{1,18}")) {// 时间戳须为数字
			return false;
		}
		long beg = Long.parseLong(ts);
		long end = System.currentTimeMillis();
		if (Math.abs(end - beg) > millisTime) {// 超出了四分钟的有效期
			return false;
		}

		parameters.put("ke_y", key);
		parameters.put("t_s", ts);
		parameters.put("token", token);

		// Only requests wrapped by CustomFilter carry a parsed JSON body. Its values are turned
		// into text with String.valueOf, so a nested object becomes its JSON text and a null value
		// becomes null.
		if(request instanceof CustomHttpServletRequestWrapper) {
			CustomHttpServletRequestWrapper req = (CustomHttpServletRequestWrapper) request;
			JSONObject jo = req.getJsonParam();
			if(jo != null) {
				for (Map.Entry<String, Object> entry : jo.entrySet()) {  
					String k = entry.getKey();
					String v = String.valueOf(entry.getValue());
					parameters.put(k, v);
				}
			}
		}
		
		// The computed signature must equal the s_ig_n header exactly, including letter case.
		String calculationSign = BaseUtil.getSign(parameters, secret);
		return calculationSign.equals(sign);
	}

}
