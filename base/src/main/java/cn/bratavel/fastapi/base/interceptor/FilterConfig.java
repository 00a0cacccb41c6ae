/*
 * Registers CustomFilter with the servlet container under the name customFilter, so it runs on
 * every incoming request path.
 */
package cn.bratavel.fastapi.base.interceptor;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 过滤器加载
 */
@Configuration
public class FilterConfig {

    @Bean
    public FilterRegistrationBean<CustomFilter> Filters() {
        FilterRegistrationBean<CustomFilter> registrationBean = new FilterRegistrationBean<>();
        registrationBean.setFilter(new CustomFilter());
        registrationBean.addUrlPatterns("/*"); // 设置拦截路径
        registrationBean.setName("customFilter"); // Filter名称自定义
        return registrationBean;
    }
}
