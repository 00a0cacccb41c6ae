package cn.bratavel.fastapi.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * FastApi配置类,读取配置文件，然后放入属性
 */

@ConfigurationProperties(prefix = "cn.bratavel.fastapi.config")
@Data
public class FastApiConfig {

    /**
     * 是否开启Swagger文档功能
     */
    private String isOpenSwagger;

    /**
     * 是否开启自动生成代码
     */
    private Boolean isAutoGeneratorCode;

    /**
     * 是否开启验证码
     */
    private Boolean isUseValidateCode;

    /**
     * 是否是开发者模式
     */
    private Boolean isDeveloper;

    /**
     * 上传路径
     */
    private String uploadLocalPath;

    /**
     * 服务器地址
     */
    private String serverAddress;

    /**
     * 日志根路径
     */
    private String logBasePath;

    /**
     * 临时文件夹
     */
    private String tempFolder;
    /**
     * SQL执行的最大时间
     */
    private Long sqlExeMaxTime;

    /**
     * HTML文件目录
     */
    private String htmlAddress;

    // 以下为第三方平台配置

    /**
     * COS的SecretId
     */
    private String cosSecretId;
    /**
     * COS的SecretKey
     */
    private String cosSecretKey;
    /**
     * COS所在区域，例如ap-beijing
     */
    private String cosRegion;

    /**
     * COS存储桶
     */
    private String cosBucket;

    /**
     * COS上的路径
     */
    private String cosBasePath;

    // 小程序配置项
    /**
     * 小程序 appid
     */
    private String miniAppId;

    /**
     * 小程序 appsecret
     */
    private String miniSecret;

    /**
     * 小程序 token
     */
    private String miniToken;

    /**
     * 小程序消息服务器配置的AESKey
     */
    private String miniAesKey;

    /**
     * 消息格式，XML或者JSON
     */
    private String miniMsgDataFormat;

    // 微信公众号配置
    /**
     * 公众号appId
     */
    private String wxAppId;
    /**
     * 公众号appSecret
     */
    private String wxSecret;
    /**
     * 公众号 的token
     */
    private String wxToken;
    /**
     * 公众号EncodingAESKey
     */
    private String wxAesKey;
    /**
     * 微信公众号环境
     */
    private String wechatAppEnv;


    /**
     * 微信支付的商户号
     */
    private String mchId;
    /**
     * 微信支付商户密钥
     */
    private String mchKey;
    /**
     * 服务器地址IP
     */
    private String spbillCreateIp;
    /**
     * 回调地址
     */
    private String notifyUrl;
    /**
     * 退款回调地址
     */
    private String refundUrl;

    /**
     * 证书路径
     */
    private String keyPath;

    /**
     * WebSocket协议的域名
     */
    private String webSocketProtocol;
    /**
     * 使用的缓存类型
     */
    private String cacheType;

    /**
     * 开放平台appid
     */
    private String openAppId;

    /**
     * 开放平台appSecret
     */
    private String openSecret;

    /**
     * 开放平台回调地址
     */
    private String openNotifyUrl;
}
