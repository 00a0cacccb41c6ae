/*
 * Spring condition that passes only when cn.bratavel.fastapi.config.cacheType equals exactly
 * "redis", case-sensitively; an unset property fails the check.
 */
package cn.bratavel.fastapi.util.object;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class RedisCondition implements Condition {
    @Override
    public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
        return "redis".equals(conditionContext.
                getEnvironment().
                getProperty("cn.bratavel.fastapi.config.cacheType"));
    }
}
