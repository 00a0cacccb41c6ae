/*
 * Builds the mini program, official account and payment service beans from settings read off the
 * shared FastApiConfig bean. Each bean method fills a new config object with the matching values
 * and attaches it to a new service instance. The payment bean takes its app id from either the
 * mini program or the official account settings, chosen by the app environment flag.
 */
package cn.bratavel.fastapi.wechat;

import cn.binarywang.wx.miniapp.api.WxMaService;
import cn.binarywang.wx.miniapp.api.impl.WxMaServiceImpl;
import cn.binarywang.wx.miniapp.config.impl.WxMaDefaultConfigImpl;
import cn.bratavel.fastapi.config.FastApiConfig;

import com.github.binarywang.wxpay.config.WxPayConfig;
import com.github.binarywang.wxpay.service.WxPayService;
import com.github.binarywang.wxpay.service.impl.WxPayServiceImpl;

import javax.annotation.Resource;

import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.api.impl.WxMpServiceImpl;
import me.chanjar.weixin.mp.config.impl.WxMpDefaultConfigImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 配置微信相关配置自动加载
 */
@Configuration
public class WechatConfiguration {
    /**
     * Source of every setting used below; each bean method reads it when that bean is created.
     */
    @Resource
    private FastApiConfig fastapiConfig;

    /**
     * 小程序 配置加载
     * @return  配置信息
     */
    @Bean
    public WxMaService wxMaService() {
        WxMaDefaultConfigImpl config = new WxMaDefaultConfigImpl();

        config.setAppid(fastapiConfig.getMiniAppId());
        config.setSecret(fastapiConfig.getMiniSecret());
        config.setToken(fastapiConfig.getMiniToken());
        config.setAesKey(fastapiConfig.getMiniAesKey());
        config.setMsgDataFormat(fastapiConfig.getMiniMsgDataFormat());

        WxMaService service = new WxMaServiceImpl();
        service.setWxMaConfig(config);

        return service;
    }

    /**
     * 公众号 配置加载
     * @return  配置信息
     */
    @Bean
    public WxMpService wxMpService() {
        WxMpDefaultConfigImpl config = new WxMpDefaultConfigImpl();
        config.setAppId(fastapiConfig.getWxAppId());
        config.setSecret(fastapiConfig.getWxSecret());
        config.setToken(fastapiConfig.getWxToken());
        config.setAesKey(fastapiConfig.getWxAesKey());

        WxMpService service = new WxMpServiceImpl();
        service.setWxMpConfigStorage(config);
        return service;
    }

    /**
     * 支付 配置加载
     * @return  配置信息
     */
    @Bean
    public WxPayService wxPayService() {
        WxPayConfig payConfig = new WxPayConfig();

        // Comparing against the literal first means a null flag does not throw and falls through
        // to the last branch.
        if ("1".equals(fastapiConfig.getWechatAppEnv())) {
            payConfig.setAppId(fastapiConfig.getMiniAppId());
        } else if ("2".equals(fastapiConfig.getWechatAppEnv())) {
            payConfig.setAppId(fastapiConfig.getWxAppId());
        } else {
            // Any flag other than "1" or "2", including null, builds no payment service.
            return null;
        }

        // The merchant id, key and key path are the same whichever app id was chosen above.
        payConfig.setMchId(fastapiConfig.getMchId());
        payConfig.setMchKey(fastapiConfig.getMchKey());
        payConfig.setKeyPath(fastapiConfig.getKeyPath());

        WxPayService wxPayService = new WxPayServiceImpl();
        wxPayService.setConfig(payConfig);
        return wxPayService;
    }
}
