/*
 * Method-level marker, retained at runtime for reflection, carrying per-endpoint switches for
 * logging, signing, rate limit and encryption; defaults are false, false, 0, empty.
 */
package cn.bratavel.fastapi.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Security {

    /**
     * 是否打印接口日志
     */
    boolean log() default false;

    /**
     * 加签
     */
    boolean sign() default false;

    /**
     * 限流
     */
    int limit() default 0;

    /**
     * 接口加解密
     */
    String encrypt() default "";

}
