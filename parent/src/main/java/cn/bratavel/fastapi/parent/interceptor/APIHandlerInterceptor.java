/*
 * Guards each controller call: preHandle logs the request, lets open URLs through, then runs the
 * SubAppHandlerInterceptor hooks from the Spring context in a fixed order (token, then limit,
 * sign, log and decrypt as the method's Security annotation asks, then extend). Between decrypt
 * and extend it checks request parameters against the method's ApiImplicitParam declarations. One
 * other map is passed to every hook, so earlier hooks can leave values for later ones. The first
 * failing step has its RetMsg written as JSON by printJsonMsg and returns false, so the controller
 * does not run.
 */
package cn.bratavel.fastapi.parent.interceptor;

import cn.bratavel.fastapi.annotation.Security;
import cn.bratavel.fastapi.object.RetMsg;
import cn.bratavel.fastapi.parent.object.BaseConstant;
import cn.bratavel.fastapi.util.BaseUtil;
import cn.bratavel.fastapi.util.JsonUtil;
import cn.bratavel.fastapi.util.SpringContextUtil;
import cn.bratavel.fastapi.util.service.CacheService;

import com.google.common.collect.Maps;

import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * API拦截器
 * 
 *
 */
public class APIHandlerInterceptor implements HandlerInterceptor {

    private static final Logger log = LoggerFactory.getLogger(APIHandlerInterceptor.class);

    /**
     * controller方法之前
     */
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // 打印请求日志
        this.printApiLog(request);

        // 公开url无需拦截
        CacheService cacheService = (CacheService) SpringContextUtil.getGeneralBean(CacheService.class);
        // An open URL returns before the token check, so it also skips every Security hook, the
        // parameter checks and extend; only the request log above has run.
        if (this.isOpenUrl(this.getLookupUrl(request), cacheService)) {
            return true;
        }

        SubAppHandlerInterceptor subAppHandlerInterceptor = (SubAppHandlerInterceptor)SpringContextUtil.getGeneralBean(SubAppHandlerInterceptor.class);

        // 定义一个拦截器上下文，用来级联传值
        Map<String, String> other = Maps.newHashMap();

        // 校验token和权限
        RetMsg<Object> checkToken = subAppHandlerInterceptor.checkToken(request, response, handler, other);
        // Any code other than RET_SUCCESS ends the request here; the same test and JSON reply
        // repeat after each hook below.
        if (checkToken.getCode().intValue() != RetMsg.RET_SUCCESS.intValue()) {
            this.printJsonMsg(response, checkToken);
            return false;
        }

        // The cast throws ClassCastException for any handler that is not a HandlerMethod, so the
        // steps below run only for controller methods.
        HandlerMethod handlerMethod = (HandlerMethod) handler;

        // 读取方法上的安全注解
        Security security = handlerMethod.getMethodAnnotation(Security.class);

        // Without a Security annotation, limit, sign, log and decrypt are all skipped; limit runs
        // only for a positive value, so limit = 0 turns it off.
        if (security != null && security.limit() > 0) {
            // 对接口进行限流检查
            RetMsg<Object> doLimit = subAppHandlerInterceptor.doLimit(request, response, handler, other);
            if (doLimit.getCode().intValue() != RetMsg.RET_SUCCESS.intValue()) {
                this.printJsonMsg(response, doLimit);
                return false;
            }
        }
        if (security != null && security.sign()) {
            // 对接口进行签名验证
            RetMsg<Object> doSign = subAppHandlerInterceptor.doSign(request, response, handler, other);
            if (doSign.getCode().intValue() != RetMsg.RET_SUCCESS.intValue()) {
                this.printJsonMsg(response, doSign);
                return false;
            }
        }
        if (security != null && security.log()) {
            // 对接口进行日志打印
            RetMsg<Object> doLog = subAppHandlerInterceptor.doLog(request, response, handler, other);
            if (doLog.getCode().intValue() != RetMsg.RET_SUCCESS.intValue()) {
                this.printJsonMsg(response, doLog);
                return false;
            }
        }
        if (security != null && BaseUtil.isNotEmpty(security.encrypt())) {
            // 对接口进行解密验证
            RetMsg<Object> doDecrypt = subAppHandlerInterceptor.doDecrypt(request, response, handler, other);
            if (doDecrypt.getCode().intValue() != RetMsg.RET_SUCCESS.intValue()) {
                this.printJsonMsg(response, doDecrypt);
                return false;
            }
        }

        // 将swagger ui接口备注设置到request
        ApiOperation apiOperation = handlerMethod.getMethodAnnotation(ApiOperation.class);
        if (apiOperation != null) {
            request.setAttribute("inner_param_api_operation_value", apiOperation.value());
        }
        // 定位到被@ApiImplicitParams注解的method
        ApiImplicitParams params = handlerMethod.getMethodAnnotation(ApiImplicitParams.class);
        if (params != null) {
            // 获取被@ApiImplicitParams注解的参数并判断
            ApiImplicitParam[] paramsArr = params.value();
            // Each declared parameter is looked up by name with getParameter, which gives the
            // first value when several are sent; the first failing parameter ends the loop.
            for (int i = 0; i < paramsArr.length; i++) {
                ApiImplicitParam ap = paramsArr[i];
                String v = request.getParameter(ap.name());// 得到用户传的参数值
                // A missing parameter and an empty string both count as empty; the message names
                // the parameter by its value text, not its name.
                if (ap.required() && StringUtils.isEmpty(v)) {
                    // 参数不能为空
                    this.printJsonMsg(response, RetMsg.bizError().setMessage("参数异常:参数[" + ap.value() + "]不能为空"));
                    return false;
                }
                // A maxLen of 0 or below turns the check off, and empty values are never
                // length-checked; with maxLen 5, "abcdef" has length 6 and is rejected.
                if (ap.maxLen() > 0 && !StringUtils.isEmpty(v) && v.length() > ap.maxLen()) {
                    // 参数最大长度不能大于
                    this.printJsonMsg(response, RetMsg.bizError().setMessage("参数异常:参数[" + ap.value() + "]最大长度不能超过[" + ap.maxLen() + "]"));
                    return false;
                }
            }
        }

        // 为需要的子框架提供扩展用，通过other拦截器上下文，级联传递用户等设置
        RetMsg<Object> extend = subAppHandlerInterceptor.extend(request, response, handler, other);
        // extend runs last, only after every other check passed, so it sees whatever earlier hooks
        // put into other.
        if (extend.getCode().intValue() != RetMsg.RET_SUCCESS.intValue()) {
            this.printJsonMsg(response, extend);
            return false;
        }

        return true;
    }

    /**
     * 打印api日志
     * 
     * @param request
     */
    private void printApiLog(HttpServletRequest request) {
        // Runs before the open-URL test, so every request is logged with its URI and the first
        // value of each parameter.
        StringBuffer sb = new StringBuffer();
        sb.append("\n");
        sb.append("************************************");
        sb.append("\n访问接口：" + request.getRequestURI() + "，传递参数如下：");
        Enumeration<String> reqNames = request.getParameterNames();// 得到用户传过来的参数名
        while (reqNames.hasMoreElements()) {
            String reqName = reqNames.nextElement();
            sb.append("\n");
            sb.append(reqName + "=" + request.getParameter(reqName));
        }
        sb.append("\n");
        sb.append("************************************");
        log.info(sb.toString());
    }

    /**
     * 返回json给前端
     * 
     * @param response
     * @param retMsg
     */
    private void printJsonMsg(HttpServletResponse response, RetMsg<Object> retMsg) {
        // Content type and encoding are set before getWriter, because the writer's charset is
        // fixed once it is obtained.
        response.setContentType("application/json;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = null;
        try {
            out = response.getWriter();
            out.write(JsonUtil.obj2str(retMsg));
            out.flush();
        } catch (IOException e) {
            // A write failure is only logged; the caller still returns false, so the controller is
            // skipped either way.
            log.error("拦截器返回json异常", e);
        }
    }

    /**
     * 获取容器解析后的请求路径（含上下文路径），用于公开url匹配
     * 
     * @param request
     * @return
     */
    private String getLookupUrl(HttpServletRequest request) {
        String pathInfo = request.getPathInfo();
        // With context /app, servlet path /api/user and no path info this gives /app/api/user; the
        // query string is never included, so parameters do not affect matching.
        return request.getServletContext().getContextPath() + request.getServletPath() + (pathInfo != null ? pathInfo : "");
    }

    /**
     * 判断传入的url是否在公开url列表中
     * 
     * @param url
     * @param cacheService
     * @return
     */
    @SuppressWarnings("unchecked")
    private boolean isOpenUrl(String url, CacheService cacheService) {
        Set<String> openUrlMap = (Set<String>) cacheService.get(BaseConstant.OPEN_URL_MAP);
        // 是否直接命中
        if (openUrlMap.contains(url)) {
            return true;
        }
        Iterator<String> iterator = openUrlMap.iterator();
        // 遍历公开列表，查看是否以该公开url为路径前缀，一般用于url带参数场景
        while (iterator.hasNext()) {
            String openUrl = iterator.next();
            // A prefix counts only at a path boundary: open /app/api matches /app/api/123 because
            // the next character is '/', but not /app/apix, while an open URL ending in '/'
            // matches any longer path under it. Exact matches returned above, so here url is
            // longer than openUrl and charAt stays in range.
            if (url.startsWith(openUrl) && (openUrl.endsWith("/") || url.charAt(openUrl.length()) == '/')) {
                return true;
            }
        }
        return false;
    }
}
