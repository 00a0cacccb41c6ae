/*
 * Attaches one APIHandlerInterceptor to every request path except /error. When the configuration
 * switch is on, it also exempts the Swagger UI, resource, document and webjar paths.
 */
package cn.bratavel.fastapi.base.interceptor;

import cn.bratavel.fastapi.config.FastApiConfig;

import javax.annotation.Resource;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 注册接口拦截器（错误页不拦截；开启swagger时swagger文档也不拦截）
 */
@Configuration
public class WebMvcConfig implements WebMvcConfigurer {

    @Resource
    private FastApiConfig fastapiConfig;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        InterceptorRegistration registration = registry.addInterceptor(new APIHandlerInterceptor()).addPathPatterns("/**")
                .excludePathPatterns("/error");
        // Comparing from the literal keeps a null setting from throwing; any value other than
        // exactly true leaves the Swagger paths intercepted.
        if ("true".equals(fastapiConfig.getIsOpenSwagger())) {
            registration.excludePathPatterns("/swagger-ui.html", "/swagger-resources/**", "/v2/api-docs", "/webjars/**");
        }
    }
}
