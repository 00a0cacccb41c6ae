/*
 * Checks that WechatConfiguration builds the WeChat client beans from a FastApiConfig bean. Every
 * run supplies the same ids and varies only wechatAppEnv. With env 1 the pay service uses the
 * mini-program id, with env 2 it uses the official-account id, and with env 0 there is no pay
 * bean.
 */
package cn.bratavel.fastapi.wechat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import com.github.binarywang.wxpay.service.WxPayService;

import cn.binarywang.wx.miniapp.api.WxMaService;
import cn.bratavel.fastapi.config.FastApiConfig;
import me.chanjar.weixin.mp.api.WxMpService;

/**
 * 微信配置：小程序、公众号使用配置的id；支付仅在wechatAppEnv为1或2时存在
 */
public class WechatConfigurationTest {

    /**
     * Each call builds a fresh context around a hand-filled config bean, so no properties file is
     * read.
     */
    ApplicationContextRunner runner(String env) {
        FastApiConfig config = new FastApiConfig();
        config.setMiniAppId("mini-id");
        config.setWxAppId("mp-id");
        config.setMchId("mch-1");
        config.setWechatAppEnv(env);
        return new ApplicationContextRunner().withBean(FastApiConfig.class, () -> config).withUserConfiguration(WechatConfiguration.class);
    }

    @Test
    public void servicesFollowConfiguration() {
        runner("1").run(ctx -> {
            assertEquals("mini-id", ctx.getBean(WxMaService.class).getWxMaConfig().getAppid());
            assertEquals("mp-id", ctx.getBean(WxMpService.class).getWxMpConfigStorage().getAppId());
            assertEquals("mini-id", ctx.getBean(WxPayService.class).getConfig().getAppId());
        });
        runner("2").run(ctx -> assertEquals("mp-id", ctx.getBean(WxPayService.class).getConfig().getAppId()));
        // getIfAvailable returns null instead of throwing when no bean exists, which lets the
        // missing pay service be asserted.
        runner("0").run(ctx -> assertNull(ctx.getBeanProvider(WxPayService.class).getIfAvailable()));
    }
}
