/*
 * Answers POST /app/echo with the name request parameter wrapped in RetMsg.success, giving the
 * tests a path under /app/. The annotation declares name as required with maxLen 5, and
 * LoginGuardTest expects both rules to be enforced before echo runs.
 */
package cn.bratavel.fastapi.base;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import cn.bratavel.fastapi.object.RetMsg;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;

/**
 * 测试用的/app/接口：管理端没有app接口，拦截器的app分支经由它测试
 */
@RestController
public class AppEchoController {

    @RequestMapping(value = "/app/echo", method = RequestMethod.POST)
    @ApiImplicitParams({ @ApiImplicitParam(name = "name", value = "名称", required = true, maxLen = 5) })
    public RetMsg<Object> echo(HttpServletRequest request) {
        return RetMsg.success(request.getParameter("name"));
    }
}
