/*
 * Builds the COSClient bean from the secret id, secret key and region in FastApiConfig. Two
 * optional properties can route its requests through an HTTP proxy.
 */
package cn.bratavel.fastapi.file.config;

import cn.bratavel.fastapi.config.FastApiConfig;

import com.qcloud.cos.COSClient;
import com.qcloud.cos.ClientConfig;
import com.qcloud.cos.auth.BasicCOSCredentials;
import com.qcloud.cos.auth.COSCredentials;
import com.qcloud.cos.http.HttpProtocol;
import com.qcloud.cos.region.Region;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BeanConfig {
    @Resource
    private FastApiConfig config;

    /**
     * 代理主机（为空则直连腾讯云；指向本机的替身时经http代理访问）
     */
    @Value("${cn.bratavel.fastapi.config.cosProxyHost:}")
    private String cosProxyHost;

    /**
     * Defaults to 0 when the property is missing; the port is read only when a proxy host is set.
     */
    @Value("${cn.bratavel.fastapi.config.cosProxyPort:0}")
    private int cosProxyPort;

    @Bean
    public COSClient cosClient(){
        // 1 初始化用户身份信息(secretId, secretKey)
        COSCredentials cred = new BasicCOSCredentials(config.getCosSecretId(), config.getCosSecretKey());
        // 2 设置bucket的区域
        Region region = new Region(config.getCosRegion());
        // ClientConfig carries the region, and the proxy when one is set; other client settings keep the SDK defaults.
        ClientConfig clientConfig = new ClientConfig(region);
        // The host property defaults to an empty string, so an unset host leaves the client
        // connecting directly.
        if (!cosProxyHost.isEmpty()) {
            // Proxy mode sets the plain HTTP protocol along with the proxy address and port.
            clientConfig.setHttpProtocol(HttpProtocol.http);
            clientConfig.setHttpProxyIp(cosProxyHost);
            clientConfig.setHttpProxyPort(cosProxyPort);
        }
        // 3 生成cos客户端
        return new COSClient(cred, clientConfig);
    }
}
