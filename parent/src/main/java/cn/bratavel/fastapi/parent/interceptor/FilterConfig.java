package cn.bratavel.fastapi.parent.interceptor;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 过滤器运行于拦截器之前
 * 可以包装servletRequest和ServletResp
 * 
 *
 */
@Configuration
public class FilterConfig {
    /**
     * 请求内容解析为json的过滤器
     * 
     * @return
     */
    @Bean
    public FilterRegistrationBean<CustomFilter> Filters() {
        FilterRegistrationBean<CustomFilter> registrationBean = new FilterRegistrationBean<CustomFilter>();
        // A new CustomFilter instance is created for this registration.
        registrationBean.setFilter(new CustomFilter());
        registrationBean.addUrlPatterns("/*");
        // 过滤器名称
        registrationBean.setName("customFilter");
        return registrationBean;
    }
}
