/*
 * Holds one shared FreeMarker configuration, built once when the class loads, that loads templates
 * from the /htmlreport/ classpath directory.
 */
package cn.bratavel.fastapi.file.config;

import freemarker.template.Configuration;

public class FreemarkerConfiguration {
    private static Configuration config = null;

    static {
        // 创建自定义配置
        config = new Configuration(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS);
        // 指定模版文件的根目录
        config.setClassForTemplateLoading(FreemarkerConfiguration.class, "/htmlreport/");
    }

    /**
     * Returns the same instance on every call.
     */
    public static Configuration getConfiguation(){
        return config;
    }
}
