/*
 * Holds one static Spring ApplicationContext that other code sets and then uses to look up beans
 * by name or type and to register bean definitions at runtime; each lookup needs
 * setApplicationContext to have been called first.
 */
package cn.bratavel.fastapi.util;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.util.StringUtils;

public class SpringContextUtil{

    private static ApplicationContext applicationContext;

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationContext(ApplicationContext applicationContext) {
        SpringContextUtil.applicationContext = applicationContext;
    }

    //通过name获取 Bean.
    public static Object getServiceBean(String name){
        return applicationContext.getBean(name);
    }

    //通过class获取Bean.
    public static Object getGeneralBean(Class<?> requiredType){
       return applicationContext.getBean(requiredType);
    }

    //通过beanFactory注册 Bean，同名的已有定义会被替换
    public static void setBean(BeanDefinitionBuilder beanDefinitionBuilder,String beanName){
        // Assumes the context's autowire-capable factory is a DefaultListableBeanFactory;
        // otherwise the cast throws ClassCastException.
        DefaultListableBeanFactory defaultListableBeanFactory = (DefaultListableBeanFactory) applicationContext.getAutowireCapableBeanFactory();
        if(StringUtils.isEmpty(beanName)){
            String className = beanDefinitionBuilder.getBeanDefinition().getBeanClassName();
            // With no name given, the simple class name is used as is, e.g. com.demo.OrderService
            // becomes OrderService.
            beanName = className.substring(className.lastIndexOf(".")+1);
        }
        // Removing first lets the new definition take over the name.
        if(defaultListableBeanFactory.containsBean(beanName)){
            defaultListableBeanFactory.removeBeanDefinition(beanName);
        }
        defaultListableBeanFactory.registerBeanDefinition(beanName, beanDefinitionBuilder.getBeanDefinition());
    }
}
