/*
 * Drives the COS upload endpoints and the WeChat QR, bind and login flow against STUB, using real
 * HTTP requests through TestRestTemplate. send posts a multipart body with the token header.
 * upload also asserts code 200 and returns the object array. stored reads back the bytes STUB
 * recorded under an object key. The WeChat test shares the admin row with other tests and clears
 * its openId at the end, so later runs start with an unbound account.
 */
package cn.bratavel.fastapi.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import cn.bratavel.fastapi.base.object.User;
import cn.bratavel.fastapi.base.sys.entity.SysUser;
import cn.bratavel.fastapi.config.FastApiConfig;
import cn.bratavel.fastapi.dao.config.Where;
import cn.bratavel.fastapi.util.BaseUtil;
import cn.bratavel.fastapi.util.service.SessionService;

/**
 * 腾讯云COS，微信扫码登录与绑定（替身见stubs/）
 */
public class CloudStubTest extends ApiTest {

    @Resource
    TestRestTemplate rest;
    @Resource
    FastApiConfig config;
    @Resource
    SessionService sessionService;

    /**
     * Multipart over real HTTP so that file parts pass through the servlet filter chain. Returns
     * the parsed envelope whatever its code.
     */
    JSONObject send(String path, String token, MultiValueMap<String, Object> body) {
        HttpHeaders h = new HttpHeaders();
        h.set("token", token);
        h.setContentType(MediaType.MULTIPART_FORM_DATA);
        return JSON.parseObject(rest.postForObject(path, new HttpEntity<>(body, h), String.class));
    }

    JSONArray upload(String path, String token, MultiValueMap<String, Object> body) {
        JSONObject r = send(path, token, body);
        assertEquals(200, r.getIntValue("code"), r.toJSONString());
        return r.getJSONArray("object");
    }

    /**
     * Decodes as UTF-8 so the result compares with the Chinese text that was uploaded.
     */
    String stored(String key) {
        return new String(STUB.getObject(key), StandardCharsets.UTF_8);
    }

    @Test
    public void cosUploadsAndSignedUrl() throws Exception {
        String token = login("admin");
        String host = "https://" + config.getCosBucket() + ".cos." + config.getCosRegion() + ".myqcloud.com/";
        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        body.add("file", FileTest.file("a.txt", "公共一"));
        body.add("file", FileTest.file("b.txt", "公共二"));
        JSONArray pub = upload("/sys/sys-file/uploadPub4cos", token, body);
        assertEquals(2, pub.size());
        // Index 1 also checks that results come back in the order the parts were added. The object
        // key is basePath/public/fileName.
        String key = config.getCosBasePath() + "/public/" + pub.getJSONObject(1).getString("fileName");
        assertEquals(host + key, pub.getJSONObject(1).getString("fileSrc"));
        assertEquals("公共二", stored(key));

        body = new LinkedMultiValueMap<>();
        body.add("file", FileTest.file("c.txt", "私有"));
        // For a private upload, fileSrc holds the bare object key rather than a URL, hence the
        // startsWith check against basePath/private/.
        String priKey = upload("/sys/sys-file/uploadPri4cos", token, body).getJSONObject(0).getString("fileSrc");
        assertTrue(priKey.startsWith(config.getCosBasePath() + "/private/"));
        assertEquals("私有", stored(priKey));

        // 只取公网地址的文件：本机（替身所在）的地址被拒绝
        body = new LinkedMultiValueMap<>();
        // The URL points at STUB itself, so the expected refusal message names the loopback host.
        body.add("fileUrls", "http://127.0.0.1:" + STUB.getPort() + "/" + key);
        assertEquals("不允许访问的地址：127.0.0.1", send("/sys/sys-file/uploadPubUrl4cos", token, body).getString("message"));

        String url = post("/sys/sys-file/getPri4cosUrl", token, "key", priKey).getString("object");
        assertTrue(url.contains(priKey), url);
        // q-sign-time carries start;end in seconds, with ";" URL-encoded as %3B. The 590–610
        // window accepts a validity of about 600 seconds with some slack.
        Matcher m = Pattern.compile("q-sign-time=(\\d+)%3B(\\d+)").matcher(url);
        assertTrue(m.find(), url);
        long span = Long.parseLong(m.group(2)) - Long.parseLong(m.group(1));
        assertTrue(span > 590 && span <= 610, url);
    }

    @Test
    public void wechatBindAndLogin() throws Exception {
        // The QR payload is encrypted with MD5 of the k value sent, K1 here. It carries the app
        // id, the notify URL and a state used later by doWxLogin.
        JSONObject qr = JSON.parseObject(BaseUtil.decryptAES(post("/sys/sys-user/getQrCodeInfo", null, "k", "K1").getString("object"), BaseUtil.encrypt16MD5("K1")));
        assertEquals(config.getOpenAppId(), qr.getString("aid"));
        assertEquals(config.getOpenNotifyUrl(), qr.getString("url"));

        // One code string drives both binds and the login. The assertions expect all three to
        // resolve to the same WeChat account.
        String code = BaseUtil.getUUID();
        SysUser admin = resetUser("admin");
        // Clearing the icon lets the check below see the icon written by the bind, which ends in
        // openId.png.
        admin.setUserIcon("");
        sysUserService.updateById(admin);
        JSONObject bind = post("/sys/sys-user/doWxBind", login("admin"), "code", code);
        assertTrue(bind.getString("object").startsWith("nick-"), bind.toJSONString());
        SysUser bound = sysUserService.getById(admin.getId());
        assertNotNull(bound.getAccessToken());
        assertEquals(bind.getString("object"), JSON.parseObject(bound.getWxInfo()).getString("nickname"));
        assertTrue(bound.getUserIcon().endsWith(bound.getOpenId() + ".png"));
        // sadmin presents the same code, so the bind must be refused with code 300 because admin
        // already holds that account.
        JSONObject other = post("/sys/sys-user/doWxBind", login("sadmin"), "code", code);
        assertEquals(300, other.getIntValue("code"));
        assertEquals("当前微信已经绑定其他用户", other.getString("message"));

        // The state taken from the QR payload is accepted. The user in the reply is encrypted with
        // MD5 of the code.
        JSONObject in = post("/sys/sys-user/doWxLogin", null, "state", qr.getString("state"), "code", code);
        JSONObject user = JSON.parseObject(BaseUtil.decryptAES(in.getString("object"), BaseUtil.encrypt16MD5(code)));
        assertEquals("admin", user.getString("account"));
        // Builds a state the same way, but from a time six minutes in the past: AES under a double
        // MD5 of the app id, then hex. The test expects this older state to be refused.
        String key = BaseUtil.encrypt16MD5(BaseUtil.encrypt16MD5(config.getOpenAppId()));
        String old = BaseUtil.str2hex(BaseUtil.encryptAES(BaseUtil.datetime2str(BaseUtil.getAfter(new Date(), "minute", -6)), key));
        assertEquals("登录失败：参数异常", post("/sys/sys-user/doWxLogin", null, "state", old, "code", code).getString("message"));

        // Calls the service directly and checks that the session stored under the returned token
        // belongs to admin.
        User session = (User) sysUserService.wxLogin(bound.getOpenId()).getObject();
        assertEquals(admin.getId(), ((User) sessionService.get(session.getToken())).getId());
        // Clears the openId so that a later bind with a fresh code is not refused as already
        // bound.
        bound.setOpenId("");
        sysUserService.updateById(bound);
    }
}
