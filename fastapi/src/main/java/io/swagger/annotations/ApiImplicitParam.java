/*
 * Redeclares swagger's ApiImplicitParam under the same package and name, keeping the stock
 * attributes and defaults so springfox reads it as before. It adds maxLen for the interceptor's
 * length check. RUNTIME retention keeps the annotation readable while the application runs.
 */
package io.swagger.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * swagger-annotations的ApiImplicitParam，增加maxLen（参数最大长度，0-不限制），
 * 拦截器据此拒绝超长参数；其余属性与swagger-annotations一致，springfox照常读取
 */
@Target({ElementType.METHOD, ElementType.ANNOTATION_TYPE, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiImplicitParam {

    String name() default "";

    String value() default "";

    String defaultValue() default "";

    String allowableValues() default "";

    boolean required() default false;

    String access() default "";

    boolean allowMultiple() default false;

    String dataType() default "";

    Class<?> dataTypeClass() default Void.class;

    String paramType() default "";

    String example() default "";

    // The nested Example default uses an empty media type and value, because annotation members
    // cannot default to null.
    Example examples() default @Example(value = @ExampleProperty(mediaType = "", value = ""));

    String type() default "";

    String format() default "";

    boolean allowEmptyValue() default false;

    boolean readOnly() default false;

    String collectionFormat() default "";

    /**
     * 参数最大长度，0-不限制
     */
    int maxLen() default 0;
}
