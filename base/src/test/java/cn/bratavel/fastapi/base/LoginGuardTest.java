/*
 * Tests captcha and login, logout, token checks, IP white and black lists, request signing for web
 * and app paths, parameter validation and the error envelope, all through MockMvc and the
 * registered interceptors. System parameters are changed with setParam, which goes through the
 * real update endpoint. Each test that changes one restores it in a finally block, because the
 * service is shared. signed rebuilds the signature the tests expect the interceptor to check, and
 * from sets the client address. The SpyBean interceptors from ApiTest let one test verify that the
 * app hook ran and another override the web hook's result.
 */
package cn.bratavel.fastapi.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.verify;

import java.util.SortedMap;
import java.util.TreeMap;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cn.bratavel.fastapi.base.object.AppUser;
import cn.bratavel.fastapi.base.sys.entity.SysParam;
import cn.bratavel.fastapi.base.sys.entity.SysUser;
import cn.bratavel.fastapi.base.sys.service.SysParamService;
import cn.bratavel.fastapi.config.FastApiConfig;
import cn.bratavel.fastapi.dao.config.Where;
import cn.bratavel.fastapi.object.RetMsg;
import cn.bratavel.fastapi.util.BaseUtil;
import cn.bratavel.fastapi.util.service.SessionService;

/**
 * 验证码与登录，请求拦截，异常返回
 */
public class LoginGuardTest extends ApiTest {

    static final String REFUSED = "拒绝访问：非法请求";
    static final String LOGIN_FAILED = "登录失败：账号或密码错误";

    @Resource
    FastApiConfig fastApiConfig;
    @Resource
    SessionService sessionService;
    @Resource
    SysParamService sysParamService;

    /**
     * Sets the remote host of the mock request. The IP list tests vary only this value.
     */
    static MockHttpServletRequestBuilder from(String path, String ip) {
        return MockMvcRequestBuilders.post(path).with(r -> {
            r.setRemoteHost(ip);
            return r;
        });
    }

    /** 经接口修改参数（超管从本机调用） */
    void setParam(String key, String value) throws Exception {
        SysParam p = sysParamService.getOne(new Where<SysParam>().eq("param_key", key));
        JSONObject r = post(from("/sys/sys-param/update", "10.9.9.9"), login("sadmin"), "id", p.getId().toString(),
                "paramKey", key, "paramValue", value, "isActive", "1");
        assertEquals(200, r.getIntValue("code"), r.toJSONString());
    }

    /** 按拦截器的算法签名 */
    MockHttpServletRequestBuilder signed(MockHttpServletRequestBuilder b, String token, String secret, long ts,
            String referer, String... params) {
        // TreeMap sorts the keys, so the input to the signature is in the same order every time.
        // The request parameters plus ke_y, t_s and token go into the map. The same t_s and ke_y
        // values are also sent as headers. A value that differs between the map and the request
        // breaks the signature, which is exactly what the a=2 case relies on.
        SortedMap<Object, Object> m = new TreeMap<>();
        for (int i = 0; i < params.length; i += 2) {
            m.put(params[i], params[i + 1]);
        }
        m.put("ke_y", "k1");
        m.put("t_s", String.valueOf(ts));
        m.put("token", token);
        return b.header("t_s", ts).header("ke_y", "k1").header("host", fastApiConfig.getServerAddress().replace("http://", "")).header("user-agent", "test")
                .header("referer", referer).header("s_ig_n", BaseUtil.getSign(m, secret));
    }

    @Test
    public void captchaLoginUserInfoAndLogout() throws Exception {
        String uid = BaseUtil.getUUID();
        JSONObject img = post("/sys/sys-user/createValidateCodeImg", null, "uid", uid);
        // The captcha payload is encrypted with MD5(uid). It holds c (an image data URL), isDev,
        // isVcode and t, and the code is cached under t + "_c".
        JSONObject cap = JSON.parseObject(BaseUtil.decryptAES(img.getString("object"), BaseUtil.encrypt16MD5(uid)));
        assertTrue(cap.getString("c").startsWith("data:image/jpg;base64,"));
        assertEquals(false, cap.getBoolean("isDev"));
        assertEquals(true, cap.getBoolean("isVcode"));
        assertNotNull(shortCacheService.get(cap.getString("t") + "_c"));

        resetUser("admin");
        JSONObject ret = doLogin("admin", PASSWORD, true);
        assertEquals(200, ret.getIntValue("code"));
        assertNull(shortCacheService.get(ret.getString("t") + "_c"), "验证码只能用一次");
        JSONObject user = ret.getJSONObject("user");
        assertEquals("admin", user.getString("account"));
        String token = user.getString("token");

        JSONObject info = post("/sys/sys-user/getUserInfo", token);
        // The user info is encrypted with MD5 of the token. Its secret must match the one returned
        // at login.
        JSONObject ui = JSON.parseObject(BaseUtil.decryptAES(info.getString("object"), BaseUtil.encrypt16MD5(token)));
        assertEquals(user.getString("secret"), ui.getString("secret"));
        assertNotNull(ui.getJSONArray("serverRouter"));
        assertTrue(ui.getString("acode").startsWith("1"));

        assertEquals(200, post("/sys/sys-user/doLogout", token).getIntValue("code"));
        // After logout, the token no longer passes the interceptor.
        assertEquals(REFUSED, post("/sys/sys-user/getUserInfo", token).getString("message"));
    }

    @Test
    public void loginRefusals() throws Exception {
        SysUser admin = resetUser("admin");
        // A wrong password, a wrong code and an unknown account all return the same message. An
        // inactive account returns code 300 with that message too.
        assertEquals(LOGIN_FAILED, doLogin("admin", "wrong", true).getString("message"));
        assertEquals(LOGIN_FAILED, doLogin("admin", PASSWORD, false).getString("message"));
        assertEquals(LOGIN_FAILED, doLogin("nobody", PASSWORD, true).getString("message"));
        admin.setIsActive(0);
        sysUserService.updateById(admin);
        JSONObject inactive = doLogin("admin", PASSWORD, true);
        assertEquals(300, inactive.getIntValue("code"));
        assertEquals(LOGIN_FAILED, inactive.getString("message"));
        // Re-enables admin for the tests that follow.
        resetUser("admin");
        // "00zz" is not valid hex, so decoding fails and the parameter error is returned.
        JSONObject bad = post("/sys/sys-user/doLogin", null, "loginAccount", "00zz", "loginPassword", "00zz", "validateCode", "00zz", "t", "zz");
        assertEquals("登录失败：参数异常", bad.getString("message"));
    }

    @Test
    public void developerModeSkipsPasswordAndCaptcha() throws Exception {
        resetUser("admin");
        // In developer mode, both a wrong password and a wrong code are accepted. finally switches
        // the mode off again.
        fastApiConfig.setIsDeveloper(true);
        try {
            assertEquals(200, doLogin("admin", "any", false).getIntValue("code"));
        } finally {
            fastApiConfig.setIsDeveloper(false);
        }
    }

    @Test
    public void missingOrUnknownTokenIsRefused() throws Exception {
        // With no token, the reply is code 204 with the refusal message. An unknown token gets the
        // same message.
        JSONObject none = post("/sys/sys-user/getUserInfo", null);
        assertEquals(204, none.getIntValue("code"));
        assertEquals(REFUSED, none.getString("message"));
        assertEquals(REFUSED, post("/sys/sys-user/getUserInfo", "unknown").getString("message"));
        // 公开地址/sys/sys-user/doLogin只放行它自己和它下面的路径
        assertEquals(REFUSED, post("/sys/sys-user/doLoginAgain", null).getString("message"));
    }

    @Test
    public void ipListsAdmitAndRefuseByAddress() throws Exception {
        String admin = login("admin");
        String path = "/sys/sys-user/getPersonInfo";
        try {
            setParam("SYSTEM_WHITE_IP", "10.0.0.1");
            assertEquals(REFUSED, post(from(path, "10.0.0.2"), admin).getString("message"));
            assertEquals(200, post(from(path, "10.0.0.1"), admin).getIntValue("code"));
            setParam("SYSTEM_WHITE_IP", "0.0.0.0");
            setParam("SYSTEM_BLACK_IP", "10.0.0.2");
            assertEquals(REFUSED, post(from(path, "10.0.0.2"), admin).getString("message"));
            assertEquals(200, post(from(path, "10.0.0.1"), admin).getIntValue("code"));
            setParam("SADMIN_WHITE_IP", "10.9.9.9");
            assertEquals(REFUSED, post(from(path, "10.0.0.1"), login("sadmin")).getString("message"));
            assertEquals(200, post(from(path, "10.9.9.9"), login("sadmin")).getIntValue("code"));
        } finally {
            setParam("SYSTEM_WHITE_IP", "0.0.0.0");
            setParam("SYSTEM_BLACK_IP", "0.0.0.0");
            setParam("SADMIN_WHITE_IP", "0.0.0.0");
        }
    }

    @Test
    public void webSignIsCheckedWhenEnabled() throws Exception {
        resetUser("admin");
        JSONObject user = doLogin("admin", PASSWORD, true).getJSONObject("user");
        String token = user.getString("token");
        String secret = user.getString("secret");
        String path = "/sys/sys-user/getPersonInfo";
        String referer = "http://localhost:9528/";
        long now = System.currentTimeMillis();
        try {
            setParam("WEB_API_NEED_SIGN", "1");
            // Once signing is on, a request without a signature is refused.
            assertEquals(REFUSED, post(path, token).getString("message"));
            assertEquals(200, post(signed(MockMvcRequestBuilders.post(path), token, secret, now, referer, "a", "1"), token, "a", "1").getIntValue("code"));
            // The signature covers a=2 but the request sends a=1, so the check fails.
            assertEquals(REFUSED, post(signed(MockMvcRequestBuilders.post(path), token, secret, now, referer, "a", "2"), token, "a", "1").getString("message"));
            // A timestamp 300000 ms (five minutes) old is refused, even with a correct signature.
            assertEquals(REFUSED, post(signed(MockMvcRequestBuilders.post(path), token, secret, now - 300000, referer), token).getString("message"));
            assertEquals(REFUSED, post(signed(MockMvcRequestBuilders.post(path), token, secret, now, "http://evil/"), token).getString("message"));
            // json请求体中的null值按"null"签名；不是json对象的请求体不参与签名
            MockHttpServletRequestBuilder nullField = MockMvcRequestBuilders.post(path).contentType(MediaType.APPLICATION_JSON).content("{\"a\":null}");
            assertEquals(200, post(signed(nullField, token, secret, now, referer, "a", "null"), token).getIntValue("code"));
            MockHttpServletRequestBuilder array = MockMvcRequestBuilders.post(path).contentType(MediaType.APPLICATION_JSON).content("[1]");
            assertEquals(200, post(signed(array, token, secret, now, referer), token).getIntValue("code"));
        } finally {
            String sadmin = login("sadmin");
            SysParam p = sysParamService.getOne(new Where<SysParam>().eq("param_key", "WEB_API_NEED_SIGN"));
            String[] params = { "id", p.getId().toString(), "paramKey", "WEB_API_NEED_SIGN", "paramValue", "0", "isActive", "1" };
            // Signing is still on, so the restoring update must be signed. login returns only the
            // token, so sadmin's secret is derived here: MD5 of the reversed MD5 of the token. The
            // test expects the server to derive the same value.
            String sadminSecret = BaseUtil.encrypt16MD5(new StringBuffer(BaseUtil.encrypt16MD5(sadmin)).reverse().toString());
            assertEquals(200, post(signed(MockMvcRequestBuilders.post("/sys/sys-param/update"), sadmin, sadminSecret, now, referer, params), sadmin, params).getIntValue("code"));
        }
    }

    @Test
    public void requiredAndMaxLenParameters() throws Exception {
        String admin = login("admin");
        // update requires the user's id, which is read from the database.
        String id = sysUserService.getOne(new Where<SysUser>().eq("login_account", "admin")).getId().toString();
        JSONObject missing = post("/sys/sys-user/update", admin, "id", id, "isActive", "1", "userSex", "1");
        assertEquals(300, missing.getIntValue("code"));
        assertEquals("参数异常:参数[姓名]不能为空", missing.getString("message"));
        // 31 characters exceed the limit of 30 for the name field.
        JSONObject tooLong = post("/sys/sys-user/update", admin, "id", id, "isActive", "1", "userSex", "1", "userName", "0123456789012345678901234567890");
        assertEquals("参数异常:参数[姓名]最大长度不能超过[30]", tooLong.getString("message"));
    }

    @Test
    public void appBranchAdmitsAppUserAndChecksAppSign() throws Exception {
        AppUser au = new AppUser();
        au.setSecret("app-secret");
        String token = BaseUtil.getUUID();
        // An AppUser placed directly in the session under a fresh token replaces a login. Its
        // secret is the key for the app signature below.
        sessionService.set(token, au);
        assertEquals(REFUSED, post("/app/echo", null, "name", "abc").getString("message"));
        assertEquals("abc", post("/app/echo", token, "name", "abc").getString("object"));
        // verify defaults to exactly one call, so the anonymous request refused above must not
        // have reached extend.
        verify(subAppHandlerInterceptor).extend(any(), any(), any(), any());
        assertEquals("参数异常:参数[名称]不能为空", post("/app/echo", token).getString("message"));
        assertEquals("参数异常:参数[名称]最大长度不能超过[5]", post("/app/echo", token, "name", "abcdef").getString("message"));
        try {
            setParam("APP_API_NEED_SIGN", "1");
            assertEquals(REFUSED, post("/app/echo", token, "name", "abc").getString("message"));
            // The app branch is expected to accept an arbitrary referer once the signature is
            // valid.
            MockHttpServletRequestBuilder b = signed(MockMvcRequestBuilders.post("/app/echo"), token, "app-secret", System.currentTimeMillis(), "any", "name", "abc");
            assertEquals("abc", post(b, token, "name", "abc").getString("object"));
        } finally {
            setParam("APP_API_NEED_SIGN", "0");
        }
    }

    @Test
    public void webHookAndErrorEnvelope() throws Exception {
        String admin = login("admin");
        // A non-numeric id makes the request fail inside the server. The envelope carries code 500
        // and death 1.
        JSONObject crash = post("/sys/sys-user/delete", admin, "id", "abc");
        assertEquals(500, crash.getIntValue("code"));
        assertEquals(1, crash.getIntValue("death"));
        // doReturn is used because when() on a spy would run the real extend. The stubbed result
        // must reach the client unchanged.
        doReturn(RetMsg.bizError().setMessage("hook")).when(subWebHandlerInterceptor).extend(any(), any(), any(), any());
        assertEquals("hook", post("/sys/sys-user/getPersonInfo", admin).getString("message"));
    }
}
