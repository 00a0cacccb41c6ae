/*
 * Boots ExampleApplication with MockMvc and a spy on SubAppHandlerInterceptor, then checks which
 * hooks each request reaches. The open path must skip the token check. /api/echo must run the
 * whole hook chain and still echo its body. The parameter rules must turn a missing or over-long
 * name into code 300 messages.
 */
package cn.bratavel.fastapi.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.verify;

import java.nio.charset.StandardCharsets;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;

import cn.bratavel.fastapi.parent.interceptor.SubAppHandlerInterceptor;
import cn.bratavel.fastapi.util.service.CacheService;

/**
 * parent模块的拦截层在宿主应用中
 */
@SpringBootTest
@AutoConfigureMockMvc
public class ExampleApplicationTest {

    @Resource
    MockMvc mvc;
    /**
     * SpyBean wraps the real bean, so the hooks still run while Mockito records each call. The
     * calls add up across the requests in one test method.
     */
    @SpyBean
    SubAppHandlerInterceptor hooks;
    @Resource
    CacheService cacheService;

    JSONObject call(MockHttpServletRequestBuilder b) throws Exception {
        // The response is decoded as UTF-8 explicitly so the Chinese value and messages compare
        // correctly.
        return JSON.parseObject(mvc.perform(b).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    MockHttpServletRequestBuilder echo(String name) {
        MockHttpServletRequestBuilder b = MockMvcRequestBuilders.post("/api/echo").contentType(MediaType.APPLICATION_JSON).content("{\"x\":\"值\"}");
        // Passing null leaves out the name parameter entirely, which triggers the
        // required-parameter rule.
        return name == null ? b : b.param("name", name);
    }

    @Test
    public void interceptorLayerInHost() throws Exception {
        assertEquals("hello", call(MockMvcRequestBuilders.get("/open/hello")).getString("object"));
        verify(hooks, org.mockito.Mockito.never()).checkToken(any(), any(), any(), any());

        JSONObject ok = call(echo("abc")).getJSONObject("object");
        assertEquals("值", ok.getString("x"));
        assertEquals("abc", ok.getString("name"));
        // verify defaults to times(1), so each hook ran exactly once for this echo call and not at
        // all for the open request.
        verify(hooks).checkToken(any(), any(), any(), any());
        verify(hooks).doLimit(any(), any(), any(), any());
        verify(hooks).doSign(any(), any(), any(), any());
        verify(hooks).doLog(any(), any(), any(), any());
        verify(hooks).doDecrypt(any(), any(), any(), any());
        verify(hooks).extend(any(), any(), any(), any());

        JSONObject missing = call(echo(null));
        assertEquals(300, missing.getIntValue("code"));
        // The message uses the parameter's value text "名称" rather than its name "name".
        assertEquals("参数异常:参数[名称]不能为空", missing.getString("message"));
        // "abcdef" is six characters, one over maxLen 5.
        assertEquals("参数异常:参数[名称]最大长度不能超过[5]", call(echo("abcdef")).getString("message"));

        // 公开地址只放行它自己和它下面的路径，/api/ec不放行/api/echo
        cacheService.set("OPEN_URL_MAP", Sets.newHashSet("/open/", "/api/ec"));
        assertEquals(300, call(echo(null)).getIntValue("code"));
    }
}
