/*
 * Streams a log file to a WebSocket client. On open, the hex-encoded path from the URL is decoded
 * and checked against the configured log base directory. A tail -f process then follows the file,
 * and a LogThread relays its output to the session. Each connection owns its own process and
 * stream, which onClose releases.
 */
package cn.bratavel.fastapi.base.log;

import cn.bratavel.fastapi.config.FastApiConfig;
import cn.bratavel.fastapi.util.BaseUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.annotation.Resource;

import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.PathParam;
import javax.websocket.server.ServerEndpoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@ServerEndpoint(value = "/sys/websocket/{path}")
@Component
public class WebSocketServer {
    private static final Logger log = LoggerFactory.getLogger(WebSocketServer.class);
    /**
     * Static because the container builds a fresh endpoint per connection outside Spring; the
     * Spring bean's setter fills it once for all of them.
     */
    private static FastApiConfig config;
    private Process process;

    @Resource
    public void setConfig(FastApiConfig config) {
        WebSocketServer.config = config;
    }
    private InputStream inputStream;

    /**
     * 初始化日志读取
     */
    @OnOpen
    public void onOpen(@PathParam("path") String path, Session session) {
        try {
            path = BaseUtil.hex2str(path);
            Path file = Paths.get(path).toAbsolutePath().normalize();
            Path base = Paths.get(config.getLogBasePath()).toAbsolutePath().normalize();
            // Path.startsWith compares whole name elements, so with base /var/log the path
            // /var/log2/a.log is refused; the refusal is an IOException, lands in the catch below,
            // which only logs, and leaves the session open.
            if (!file.startsWith(base)) {
                throw new NoSuchFileException(path);
            }
            path = file.toString();
            // 路径作为单独参数传入，避免被拆分成多个参数
            process = Runtime.getRuntime().exec(new String[] { "tail", "-f", path });
            inputStream = process.getInputStream();
            LogThread thread = new LogThread(inputStream, session);
            thread.start();
            log.info("websocket通道打开");
        } catch (IOException e) {
            log.error("读取日志文件" + path + "异常", e);
        }

    }

    @OnClose
    public void onClose() {
        // Null when onOpen failed before the stream was obtained.
        if (inputStream != null) {
            try {
                inputStream.close();
                log.info("websocket通道关闭");
            } catch (IOException e) {
                log.error("关闭websocket异常", e);
            }
        }
        if (process != null) {
            process.destroy();
        }
    }

    @OnError
    public void onError(Throwable t) {
        log.error("websocket异常", t);
    }

}
