/*
 * A serializable cache entry holding a key, a value and a lifetime; expireTime is counted in
 * timeUnit, which is seconds unless set, and Lombok generates the accessors.
 */
package cn.bratavel.fastapi.util.object;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import lombok.Data;

/**
 * 缓存对象：expireTime为0表示永不过期
 */
@Data
public class RedisObj implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;

    private Object value;

    private long expireTime = 0;

    private TimeUnit timeUnit = TimeUnit.SECONDS;
}
