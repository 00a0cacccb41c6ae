/*
 * Checks RedisServiceImpl against a real Redis reached through Spring Boot's Redis
 * auto-configuration, in a small context with RedisConfig and the cacheType=redis property. The
 * tests write under random keys so they can share a server. They check round trips and deletion
 * for both add/get and add2/get2, the validation messages, and the format and order of generated
 * primary keys.
 */
package cn.bratavel.fastapi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import cn.bratavel.fastapi.object.FastApiException;
import cn.bratavel.fastapi.util.config.RedisConfig;
import cn.bratavel.fastapi.util.object.RedisKeys;
import cn.bratavel.fastapi.util.object.RedisObj;
import cn.bratavel.fastapi.util.service.RedisService;
import cn.bratavel.fastapi.util.service.impl.RedisServiceImpl;

/**
 * RedisService（需要本机的redis-server）
 */
public class RedisServiceTest {

    /**
     * Builds a RedisObj with the default SECONDS unit; an expire of 0 means no expiry.
     */
    static RedisObj obj(String key, Object value, long expire) {
        RedisObj o = new RedisObj();
        o.setKey(key);
        o.setValue(value);
        o.setExpireTime(expire);
        return o;
    }

    /**
     * RedisAutoConfiguration supplies the connection factory the redisTemplate bean needs, and the
     * property is what lets RedisCondition match.
     */
    final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(RedisAutoConfiguration.class))
            .withUserConfiguration(RedisConfig.class, RedisServiceImpl.class)
            .withPropertyValues("cn.bratavel.fastapi.config.cacheType=redis");

    @Test
    public void notLoadedOutsideRedisMode() {
        // Without the cacheType property, no RedisService bean may exist.
        new ApplicationContextRunner().withUserConfiguration(RedisConfig.class, RedisServiceImpl.class)
                .run(ctx -> assertTrue(ctx.getBeansOfType(RedisService.class).isEmpty()));
    }

    @Test
    public void addGetDelAndErrors() {
        runner.run(ctx -> {
            RedisService redis = ctx.getBean(RedisService.class);
            // A random suffix keeps these keys apart from other data and from earlier runs.
            String k = "test_" + BaseUtil.getUUID();
            redis.add(obj(k + "s", "text", 0));
            redis.add(obj(k + "o", new ArrayList<>(Arrays.asList("a", "b")), 60));
            redis.add2(obj(k + "2", "two", 0));
            assertEquals("text", redis.get(k + "s", true).getObject());
            assertEquals(Arrays.asList("a", "b"), redis.get(k + "o", false).getObject());
            assertEquals("two", redis.get2(k + "2").getObject());
            redis.del(k + "s", true);
            redis.del(k + "o", false);
            redis.del2(k + "2");
            assertNull(redis.get(k + "s", true).getObject());
            assertNull(redis.get(k + "o", false).getObject());
            assertNull(redis.get2(k + "2").getObject());

            // Each invalid input is rejected with its own FastApiException message: an empty key,
            // a negative expireTime, a null value, and an empty key on get2.
            assertEquals("缓存对象[RedisObj]的键[key]不能为空", assertThrows(FastApiException.class, () -> redis.add(obj("", "v", 0))).getMessage());
            assertEquals("缓存对象[RedisObj]的失效时间[expireTime]不能少于0", assertThrows(FastApiException.class, () -> redis.add2(obj(k, "v", -1))).getMessage());
            assertEquals("缓存对象[RedisObj]的值[value]不能为null", assertThrows(FastApiException.class, () -> redis.add(obj(k, null, 0))).getMessage());
            assertEquals("参数key不能为空", assertThrows(FastApiException.class, () -> redis.get2("")).getMessage());
        });
    }

    @Test
    public void primaryKeyAndIncrement() {
        runner.run(ctx -> {
            RedisService redis = ctx.getBean(RedisService.class);
            // Taken before generating the keys, so their timestamp prefix cannot be earlier than
            // it.
            String before = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
            String a = redis.getPrimaryKey().toString();
            String b = redis.getPrimaryKey().toString();
            // 19 digits: the 12-digit yyMMddHHmmss prefix plus a 7-digit counter.
            assertEquals(19, a.length());
            assertTrue(a.substring(0, 12).compareTo(before) >= 0, a);
            // The second counter must exceed the first unless the counter restarted, in which case
            // it reads 0000001.
            assertTrue(Long.parseLong(b.substring(12)) > Long.parseLong(a.substring(12)) || b.substring(12).equals("0000001"), a + " " + b);
            // Java evaluates the left argument first, so the second call must return exactly one
            // more than the first.
            assertEquals(redis.getGlobalIncrement() + 1, redis.getGlobalIncrement().longValue());
            // 计数器出错时报错，不返回主键0
            String counter = RedisKeys.WF_PK_KEY;
            Object old = redis.get(counter, true).getObject();
            // Overwriting the counter with a value that is not a number makes the next increment
            // fail, which getPrimaryKey must report as an exception; the finally block puts the
            // old value back.
            redis.add(obj(counter, "x", 0));
            try {
                assertThrows(Exception.class, redis::getPrimaryKey);
            } finally {
                redis.add(obj(counter, old, 0));
            }
        });
    }
}
