package cn.bratavel.fastapi.file.config;

import cn.bratavel.fastapi.config.FastApiConfig;

import com.qcloud.cos.COSClient;
import com.qcloud.cos.ClientConfig;
import com.qcloud.cos.auth.BasicCOSCredentials;
import com.qcloud.cos.auth.COSCredentials;
import com.qcloud.cos.region.Region;

import javax.annotation.Resource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * One shared COSClient bean built from FastApiConfig credentials and region; the region must match
 * the bucket's region or requests to that bucket fail.
 */
@Configuration
public class BeanConfig {
    @Resource
    private FastApiConfig config;

    @Bean
    public COSClient cosClient(){
        // 1 初始化用户身份信息(secretId, secretKey)
        COSCredentials cred = new BasicCOSCredentials(config.getCosSecretId(), config.getCosSecretKey());
        // 2 设置bucket的区域
        Region region = new Region(config.getCosRegion());
        // ClientConfig carries only the region here; other client settings keep the SDK defaults.
        ClientConfig clientConfig = new ClientConfig(region);
        // 3 生成cos客户端
        COSClient cosClient = new COSClient(cred, clientConfig);
        return cosClient;
    }
}
