/*
 * Runs SmsTencentServiceImpl in a minimal Spring context whose endpoint and protocol properties
 * point at a local StubServer, then checks both the service's answer and the request body the stub
 * recorded.
 */
package cn.bratavel.fastapi.sms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import com.tencentcloudapi.sms.v20190711.models.SendSmsResponse;

import cn.bratavel.fastapi.config.FastApiConfig;
import cn.bratavel.fastapi.object.RetMsg;
import cn.bratavel.fastapi.sms.service.SmsTencentService;
import cn.bratavel.fastapi.sms.service.impl.SmsTencentServiceImpl;
import cn.bratavel.fastapi.stubs.StubServer;

/**
 * 腾讯云短信（经stubs/中的替身）
 */
public class SmsTencentServiceTest {

    /**
     * The template argument is JSON carrying the template id, sign and SDK app id that sendMessage
     * puts into the request.
     */
    static final String TEMPLATE = "{\"templateId\":\"1001\",\"sign\":\"签名\",\"smsSdkAppid\":\"1400000001\"}";

    @Test
    public void sendMessageThroughStub() throws Exception {
        // Port 0 lets the system pick a free port, which getPort reads back for the endpoint
        // property.
        StubServer stub = StubServer.start(0);
        try {
            new ApplicationContextRunner().withBean(FastApiConfig.class).withUserConfiguration(SmsTencentServiceImpl.class)
                    .withPropertyValues("cn.bratavel.fastapi.config.tencentcloudSecretId=id", "cn.bratavel.fastapi.config.tencentcloudSecretKey=key",
                            "cn.bratavel.fastapi.config.smsEndpoint=127.0.0.1:" + stub.getPort(), "cn.bratavel.fastapi.config.smsProtocol=http://")
                    .run(ctx -> {
                        SmsTencentService sms = ctx.getBean(SmsTencentService.class);
                        RetMsg<Object> ok = sms.sendMessage(TEMPLATE, "13800000000", new String[] { "4321", "5" });
                        assertEquals(200, ok.getCode());
                        assertEquals("Ok", ((SendSmsResponse) ok.getObject()).getSendStatusSet()[0].getCode());
                        String recorded = stub.getMessages().get(0);
                        // The bare 11-digit number must arrive with the +86 prefix, and the
                        // template id and first parameter must appear in the body.
                        assertTrue(recorded.contains("+8613800000000") && recorded.contains("1001") && recorded.contains("4321"), recorded);
                        // A 3-digit number must give code 300 rather than 200.
                        assertEquals(300, sms.sendMessage(TEMPLATE, "123", new String[] { "1" }).getCode());
                    });
        } finally {
            // Stopping in finally frees the port even when an assertion inside the context fails.
            stub.stop();
        }
    }
}
