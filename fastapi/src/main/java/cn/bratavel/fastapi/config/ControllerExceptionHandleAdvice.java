/*
 * Turns exceptions thrown from REST controllers into a RetMsg body: a FastApiException becomes a
 * business error with its message, while anything else is logged with the API name and a reshaped
 * URI and returned as an error with death set to 1.
 */
package cn.bratavel.fastapi.config;

import cn.bratavel.fastapi.object.FastApiException;
import cn.bratavel.fastapi.object.RetMsg;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class ControllerExceptionHandleAdvice {

    private static final Logger log = LoggerFactory.getLogger(ControllerExceptionHandleAdvice.class);

    @ExceptionHandler
    public RetMsg<Object> handler(HttpServletRequest request, HttpServletResponse response, Exception e) {
        // Business exceptions return here, so they are neither logged nor flagged with death.
        if (e instanceof FastApiException) {
            return RetMsg.bizError().setMessage(e.getMessage());
        }
        String apiUrl = request.getRequestURI();
        // The index is taken before hyphens are removed, so it then points at the character after
        // the first hyphen: "/user-info" gives 5, "/userinfo", and "/userInfo"; "/a-b-c" gives
        // "/aBc".
        int splitIndex = apiUrl.indexOf("-");
        apiUrl = apiUrl.replace("-", "");
        // 将连字符后的首字母转为大写
        if (splitIndex >= 0 && splitIndex < apiUrl.length()) {
            String part1 = apiUrl.substring(0, splitIndex);
            String part2 = apiUrl.substring(splitIndex);
            apiUrl = part1 + (Character.toUpperCase(part2.charAt(0)) + part2.substring(1));
        }
        // If this request attribute is absent, the log shows "null" as the name.
        String apiName = (String) request.getAttribute("inner_param_api_operation_value");
        log.error("\n系统异常位置：[" + apiName + "]-[" + apiUrl + "]，具体信息如下：", e);
        return RetMsg.error().setDeath(1).setMessage(e.getMessage());
    }
}
