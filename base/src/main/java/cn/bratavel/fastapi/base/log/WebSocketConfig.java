/*
 * Exposes a ServerEndpointExporter bean so that @ServerEndpoint classes such as the log-tailing
 * endpoint are registered with the WebSocket container.
 */
package cn.bratavel.fastapi.base.log;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.server.standard.ServerEndpointExporter;

@Configuration
public class WebSocketConfig {
    @Bean
    public ServerEndpointExporter serverEndpointExporter() {
        return new ServerEndpointExporter();
    }
}
