/*
 * Two endpoints for exercising the interceptor layer. /open/hello is reached through the open-URL
 * prefix, while /api/echo carries @Security options and a parameter rule that the interceptor
 * enforces.
 */
package cn.bratavel.fastapi.example;

import cn.bratavel.fastapi.annotation.Security;
import cn.bratavel.fastapi.object.RetMsg;

import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 示例接口：一个公开地址，一个带@Security与参数规则的地址
 */
@RestController
public class ExampleController {

    @RequestMapping("/open/hello")
    public RetMsg<Object> hello() {
        return RetMsg.success("hello");
    }

    /**
     * The test verifies that one call here passes through the checkToken, doLimit, doSign, doLog,
     * doDecrypt and extend hooks.
     */
    @RequestMapping("/api/echo")
    @Security(limit = 10, sign = true, log = true, encrypt = "aes")
    @ApiImplicitParams({@ApiImplicitParam(name = "name", value = "名称", required = true, maxLen = 5)})
    public RetMsg<Object> echo(HttpServletRequest request, @RequestBody Map<String, Object> body) {
        // The name comes from the request parameter, not from the JSON body, and it overwrites any
        // "name" key already in the body.
        body.put("name", request.getParameter("name"));
        return RetMsg.success(body);
    }
}
