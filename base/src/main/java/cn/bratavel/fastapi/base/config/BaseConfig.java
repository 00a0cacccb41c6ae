/*
 * Registers a Spring bean for the Kaptcha image-code producer. A fixed set of Kaptcha properties
 * is built in code and wrapped in a Kaptcha Config. The producer that Config creates is returned
 * so other beans can inject it.
 */
package cn.bratavel.fastapi.base.config;

import cn.bratavel.fastapi.base.object.BaseConstant;
import cn.bratavel.fastapi.config.FastApiConfig;

import com.google.code.kaptcha.Producer;
import com.google.code.kaptcha.util.Config;

import java.util.Properties;

import javax.annotation.Resource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 初始化一堆Bean
 */
@Configuration
public class BaseConfig {
    @Resource
    private FastApiConfig config;

    /**
     * 给KaptchaProducer.class配置属性
     *
     * @see Producer
     */
    @Bean
    public Producer KaptchaProducer() {
        // Every value is a string because Kaptcha reads its settings from Properties; 4 characters
        // of font size 30, spaced by 3, go into a 120 by 40 image, white text on one flat
        // background colour since clear.from equals clear.to.
        Properties kaptchaProperties = new Properties();
        kaptchaProperties.put("kaptcha.border", "no");
        kaptchaProperties.put("kaptcha.border.color", "white");
        kaptchaProperties.put("kaptcha.border.thickness", "0");
        kaptchaProperties.put("kaptcha.textproducer.char.length", "4");
        kaptchaProperties.put("kaptcha.textproducer.font.names", "Courier");
        kaptchaProperties.put("kaptcha.image.height", "40");
        kaptchaProperties.put("kaptcha.image.width", "120");
        // Kaptcha loads the distortion class by this fully qualified name, so moving or renaming
        // that class means changing this string too.
        kaptchaProperties.put("kaptcha.obscurificator.impl", "cn.bratavel.fastapi.base.config.FastAPIGimpyEngine");
        kaptchaProperties.put("kaptcha.textproducer.font.color", "255,255,255");
        kaptchaProperties.put("kaptcha.textproducer.font.size", "30");
        kaptchaProperties.put("kaptcha.background.clear.from", "1,11,39");
        kaptchaProperties.put("kaptcha.background.clear.to", "1,11,39");
        kaptchaProperties.put("kaptcha.noise.color", "255,255,0");
        // The session key name comes from BaseConstant, so code that reads the stored text uses
        // the same name.
        kaptchaProperties.put("kaptcha.session.key", BaseConstant.VALIDATE_SESSION_KEY);
        kaptchaProperties.put("kaptcha.textproducer.char.space", "3");
        kaptchaProperties.put("kaptcha.noise.impl", "com.google.code.kaptcha.impl.DefaultNoise");
        // Generated text is drawn only from these 28 characters.
        kaptchaProperties.put("kaptcha.textproducer.char.string", "ABCDEFGHKMNPQRSTUVWY23456789");
        Config config = new Config(kaptchaProperties);
        // getProducerImpl builds the producer from the properties set above.
        return config.getProducerImpl();
    }
}
