/*
 * Sends one SMS through the Tencent Cloud SMS SDK, with credentials, endpoint and protocol taken
 * from Spring properties. The caller's template JSON supplies templateId, sign and smsSdkAppid,
 * and props fill the template's parameters. A fresh SmsClient is built on every call, so calls
 * share no client state. The first send status decides whether the returned RetMsg keeps the
 * success code or gets RET_BIZ_ERROR.
 */
package cn.bratavel.fastapi.sms.service.impl;

import cn.bratavel.fastapi.config.FastApiConfig;
import cn.bratavel.fastapi.object.RetMsg;
import cn.bratavel.fastapi.sms.service.SmsTencentService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencentcloudapi.common.Credential;
import com.tencentcloudapi.common.profile.ClientProfile;
import com.tencentcloudapi.common.profile.HttpProfile;
import com.tencentcloudapi.sms.v20190711.SmsClient;
import com.tencentcloudapi.sms.v20190711.models.SendSmsRequest;
import com.tencentcloudapi.sms.v20190711.models.SendSmsResponse;
import com.tencentcloudapi.sms.v20190711.models.SendStatus;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SmsTencentServiceImpl implements SmsTencentService {
    @Value("${cn.bratavel.fastapi.config.tencentcloudSecretId}")
    private String tencentcloudSecretId;
    @Value("${cn.bratavel.fastapi.config.tencentcloudSecretKey}")
    private String tencentcloudSecretKey;
    /**
     * 接口地址与协议（默认腾讯云；可指向本机的替身）
     */
    @Value("${cn.bratavel.fastapi.config.smsEndpoint:sms.tencentcloudapi.com}")
    private String smsEndpoint;

    @Value("${cn.bratavel.fastapi.config.smsProtocol:https://}")
    private String smsProtocol;

    @Resource
    private FastApiConfig fastapiConfig;

    @Override
    public RetMsg<Object> sendMessage(String templateStr, String phoneNumber, String[] props) throws Exception {
        // Text made only of ISO-8859-1 chars is treated as UTF-8 bytes read as ISO-8859-1 and re-decoded
        if (templateStr.equals(new String(templateStr.getBytes("ISO-8859-1"), "ISO-8859-1"))) {
            // Pure ASCII passes the check and comes through unchanged; "Ã©" (the UTF-8 bytes of
            // "é" read as ISO-8859-1) becomes "é".
            templateStr = new String(templateStr.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }
        // A JSON array here would make the cast throw ClassCastException.
        JSONObject template = (JSONObject) JSON.parse(templateStr);
        Credential cred = new Credential(tencentcloudSecretId, tencentcloudSecretKey);
        HttpProfile httpProfile = new HttpProfile();
        httpProfile.setEndpoint(smsEndpoint);
        httpProfile.setProtocol(smsProtocol);
        ClientProfile clientProfile = new ClientProfile();
        clientProfile.setHttpProfile(httpProfile);
        SmsClient client = new SmsClient(cred, "", clientProfile);
        SendSmsRequest req = new SendSmsRequest();
        // Only a national number is expected: "13800000000" is sent as "+8613800000000".
        req.setPhoneNumberSet(new String[]{"+86" + phoneNumber});
        req.setTemplateID(template.getString("templateId"));
        req.setSign(template.getString("sign"));
        // The template's placeholders are filled from props in order.
        req.setTemplateParamSet(props);
        req.setSmsSdkAppid(template.getString("smsSdkAppid"));
        SendSmsResponse resp = client.SendSms(req);
        SendStatus[] set = resp.getSendStatusSet();
        // Exactly one number is sent, so the first status is the only one.
        if ("Ok".equals(set[0].getCode())) {
            System.out.println("发送时间：" + new Date());
            return RetMsg.success().setObject(resp);
        }
        // Built from success() and then given the business-error code; the full response is still
        // attached for the caller.
        return RetMsg.success().setCode(RetMsg.RET_BIZ_ERROR).setObject(resp);
    }
}
