/*
 * Calls the WeChat open platform web login endpoints with HTTP GET and returns each reply as
 * parsed JSON. getAccessToken exchanges a login code for an access token and openid, and
 * getUserInfo passes those two values back to fetch the user's profile. Both build a query URL on
 * the configured base address, URL-encoding every parameter, and share one GET helper.
 */
package cn.bratavel.fastapi.wechat;

import cn.bratavel.fastapi.config.FastApiConfig;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.annotation.Resource;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 微信开放平台（网站应用扫码登录）接口
 */
@Service
public class WxOpenApiService {

    @Resource
    private FastApiConfig fastapiConfig;

    /**
     * 开放平台接口地址
     */
    @Value("${cn.bratavel.fastapi.config.openApiUrl:https://api.weixin.qq.com}")
    private String openApiUrl;

    /**
     * 通过code获取access_token和openid
     */
    public JSONObject getAccessToken(String code) throws Exception {
        // The app id and secret come from the shared config and are encoded like the code, so
        // reserved characters cannot break the query string; grant_type is fixed.
        return get(openApiUrl + "/sns/oauth2/access_token?appid=" + encode(fastapiConfig.getOpenAppId())
                + "&secret=" + encode(fastapiConfig.getOpenSecret()) + "&code=" + encode(code)
                + "&grant_type=authorization_code");
    }

    /**
     * 获取用户个人信息（nickname、headimgurl等）
     */
    public JSONObject getUserInfo(String accessToken, String openId) throws Exception {
        return get(openApiUrl + "/sns/userinfo?access_token=" + encode(accessToken) + "&openid=" + encode(openId));
    }

    private JSONObject get(String url) throws Exception {
        // A new client is created per call, and try-with-resources closes both the response and
        // the client, so no connection is kept between requests.
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(new HttpGet(url))) {
            // The body is decoded as UTF-8 and parsed as JSON without looking at the HTTP status,
            // so any JSON reply reaches the caller as is.
            return JSONObject.parseObject(EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8));
        }
    }

    private String encode(String value) throws Exception {
        // Null becomes an empty string, so a missing value yields an empty parameter such as
        // openid= rather than the text null.
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
