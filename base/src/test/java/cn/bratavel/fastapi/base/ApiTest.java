/*
 * Gives every API test one Spring Boot context on a random port, with MockMvc and a local STUB
 * server whose port is fed into the COS and open-API properties before the context starts. The
 * post helpers send form parameters and parse the JSON reply. doLogin performs the client side of
 * the login handshake: it fetches a captcha, reads the real code from the short cache, chains the
 * AES encryptions, and decrypts the returned user. resetUser has to run before doLogin so that the
 * stored hash matches PASSWORD; login does both in that order.
 */
package cn.bratavel.fastapi.base;

import java.nio.charset.StandardCharsets;

import javax.annotation.Resource;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cn.bratavel.fastapi.base.interceptor.SubAppHandlerInterceptor;
import cn.bratavel.fastapi.base.interceptor.SubWebHandlerInterceptor;
import cn.bratavel.fastapi.base.sys.entity.SysUser;
import cn.bratavel.fastapi.base.sys.service.SysUserService;
import cn.bratavel.fastapi.dao.config.Where;
import cn.bratavel.fastapi.stubs.StubServer;
import cn.bratavel.fastapi.util.BaseUtil;
import cn.bratavel.fastapi.util.SpringContextUtil;
import cn.bratavel.fastapi.util.service.ShortCacheService;

/**
 * 测试基类：所有测试共用一个在MariaDB上启动的服务，请求经过已注册的过滤器和拦截器；
 * 腾讯云COS与微信开放平台指向stubs/中的替身
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
public abstract class ApiTest {

    /**
     * Plain password that resetUser stores, hashed together with the user id, and that login
     * submits. The two must agree or every login helper fails.
     */
    public static final String PASSWORD = "Test-123";

    protected static final StubServer STUB;

    static {
        try {
            // A static initializer cannot throw a checked exception, so the failure is wrapped.
            // The class then fails to load and every subclass test errors out.
            STUB = StubServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @DynamicPropertySource
    static void stubProperties(DynamicPropertyRegistry registry) {
        registry.add("cn.bratavel.fastapi.config.cosProxyHost", () -> "127.0.0.1");
        registry.add("cn.bratavel.fastapi.config.cosProxyPort", STUB::getPort);
        registry.add("cn.bratavel.fastapi.config.cosSecretId", () -> "stub-id");
        registry.add("cn.bratavel.fastapi.config.cosSecretKey", () -> "stub-key");
        registry.add("cn.bratavel.fastapi.config.openApiUrl", () -> "http://127.0.0.1:" + STUB.getPort());
    }

    @Resource
    protected MockMvc mvc;
    @Resource
    protected SysUserService sysUserService;
    @Resource
    protected ShortCacheService shortCacheService;
    @SpyBean
    protected SubWebHandlerInterceptor subWebHandlerInterceptor;
    @SpyBean
    protected SubAppHandlerInterceptor subAppHandlerInterceptor;

    /** 两个上下文（本地缓存与Redis模式）并存时，让拦截器取当前测试类的上下文 */
    @BeforeEach
    void bindContext(ApplicationContext context) {
        SpringContextUtil.setApplicationContext(context);
    }

    /**
     * params are flat key/value pairs: ("a","1","b","2") adds a=1 and b=2. An odd count throws
     * ArrayIndexOutOfBoundsException at params[i + 1]. A null token sends no header, which is how
     * the tests make anonymous calls. The body is decoded explicitly as UTF-8 so that Chinese
     * messages compare correctly.
     */
    protected JSONObject post(MockHttpServletRequestBuilder builder, String token, String... params) throws Exception {
        if (token != null) {
            builder.header("token", token);
        }
        for (int i = 0; i < params.length; i += 2) {
            builder.param(params[i], params[i + 1]);
        }
        return JSON.parseObject(mvc.perform(builder).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    protected JSONObject post(String path, String token, String... params) throws Exception {
        return post(MockMvcRequestBuilders.post(path), token, params);
    }

    /** 给账号设置已知密码并启用 */
    protected SysUser resetUser(String account) {
        // The account is expected to exist; the lookup is by the login_account column.
        SysUser user = sysUserService.getOne(new Where<SysUser>().eq("login_account", account));
        try {
            // The stored form is the 16-character MD5 of the id followed by the password. For
            // example, id 1 gives encrypt16MD5("1Test-123"). The same password therefore hashes
            // differently for each user.
            user.setLoginPassword(BaseUtil.encrypt16MD5(user.getId() + PASSWORD));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Re-enables the account, which undoes tests that set isActive to 0.
        user.setIsActive(1);
        sysUserService.updateById(user);
        return user;
    }

    /** 按前端的方式加密参数后调用doLogin，验证码从短缓存读取（前端从图片读取） */
    protected JSONObject doLogin(String account, String password, boolean rightCode) throws Exception {
        // A fresh uid per call keys the captcha reply: its object is decrypted with MD5(uid) to
        // obtain t.
        String uid = BaseUtil.getUUID();
        JSONObject img = post("/sys/sys-user/createValidateCodeImg", null, "uid", uid);
        String t = JSON.parseObject(BaseUtil.decryptAES(img.getString("object"), BaseUtil.encrypt16MD5(uid))).getString("t");
        // The real code is stored in the short cache under t + "_c". When rightCode is false, the
        // literal "wrong" is sent instead.
        String code = rightCode ? (String) shortCacheService.get(t + "_c") : "wrong";
        // Each field is keyed by MD5 of the previous encrypted field: the password by t, the
        // account by the encrypted password, the code by the encrypted account. Each result is
        // hex-encoded with "00" in front. Reordering these lines changes every key after the one
        // moved.
        String pwd = "00" + BaseUtil.str2hex(BaseUtil.encryptAES(password, BaseUtil.encrypt16MD5(t)));
        String acc = "00" + BaseUtil.str2hex(BaseUtil.encryptAES(account, BaseUtil.encrypt16MD5(pwd)));
        String vc = "00" + BaseUtil.str2hex(BaseUtil.encryptAES(code, BaseUtil.encrypt16MD5(acc)));
        JSONObject ret = post("/sys/sys-user/doLogin", null, "loginAccount", acc, "loginPassword", pwd, "validateCode", vc, "t", t);
        if (ret.getIntValue("code") == 200) {
            // Only a successful reply is decrypted. The key is MD5 of the exact query string, in
            // the order the parameters were posted. t is returned so callers can check that the
            // captcha was consumed.
            String key = BaseUtil.encrypt16MD5("loginAccount=" + acc + "&loginPassword=" + pwd + "&validateCode=" + vc + "&t=" + t);
            ret.put("user", JSON.parseObject(BaseUtil.decryptAES(ret.getString("object"), key)));
            ret.put("t", t);
        }
        return ret;
    }

    /** 登录并返回token */
    protected String login(String account) throws Exception {
        resetUser(account);
        return doLogin(account, PASSWORD, true).getJSONObject("user").getString("token");
    }
}
