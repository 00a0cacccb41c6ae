/*
 * Runs the shared API test setup with the cache type set to redis and reads Redis directly to
 * check TTLs. One test follows a session through login, renewal on read, captcha creation and
 * logout.
 */
package cn.bratavel.fastapi.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.context.TestPropertySource;

import com.alibaba.fastjson.JSONObject;

/**
 * Redis缓存模式：会话、验证码和缓存都在Redis中（需要本机的redis-server）
 */
@TestPropertySource(properties = "cn.bratavel.fastapi.config.cacheType=redis")
public class RedisModeTest extends ApiTest {

    @Resource
    StringRedisTemplate redis;

    @Test
    public void sessionCaptchaAndCacheLiveInRedis() throws Exception {
        // getExpire returns -1 for a key that exists with no expiry (a missing key gives -2), so
        // these startup caches must be stored without a TTL.
        for (String key : new String[] { "MEUN_FUNC_JSON", "OPEN_URL_MAP", "SYSTEM_AUTH_CODE" }) {
            assertEquals(-1L, redis.getExpire(key), key);
        }
        resetUser("admin");
        JSONObject ret = doLogin("admin", PASSWORD, true);
        assertEquals(200, ret.getIntValue("code"));
        String token = ret.getJSONObject("user").getString("token");
        long ttl = redis.getExpire(token);
        // The 1790 to 1800 window allows for the time since login and pins a 30-minute session.
        assertTrue(ttl > 1790 && ttl <= 1800, "ttl " + ttl);

        // Cutting the TTL to 100 seconds first means the next check proves that getUserInfo itself
        // renewed it.
        redis.expire(token, 100, TimeUnit.SECONDS);
        assertEquals(200, post("/sys/sys-user/getUserInfo", token).getIntValue("code"));
        assertTrue(redis.getExpire(token) > 1790, "每次读取会话都延长有效期");

        String uid = "u1";
        post("/sys/sys-user/createValidateCodeImg", null, "uid", uid);
        boolean captcha = false;
        // Captcha keys are matched by the _c suffix rather than by uid, so any such key with a TTL
        // between 170 and 180 passes.
        for (String key : redis.keys("*_c")) {
            long t = redis.getExpire(key);
            captcha |= t > 170 && t <= 180;
        }
        assertTrue(captcha, "验证码保存180秒");

        post("/sys/sys-user/doLogout", token);
        assertFalse(redis.hasKey(token));
        // Once the key is gone, the same token gets code 204 instead of 200.
        assertEquals(204, post("/sys/sys-user/getUserInfo", token).getIntValue("code"));
    }
}
