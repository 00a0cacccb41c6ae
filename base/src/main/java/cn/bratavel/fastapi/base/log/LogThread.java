/*
 * Forwards a text stream to a websocket session line by line on its own thread, stopping at the
 * end of the stream or when a read or send fails.
 */
package cn.bratavel.fastapi.base.log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.websocket.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 将tail -f读取到的每一行发送到websocket，直到流关闭
 */
public class LogThread extends Thread {
    private static final Logger log = LoggerFactory.getLogger(LogThread.class);

    private final BufferedReader reader;

    private final Session session;

    public LogThread(InputStream inputStream, Session session) {
        this.reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        this.session = session;
    }

    @Override
    public void run() {
        String line;
        try {
            // readLine blocks until a full line arrives and returns null at the end of the stream,
            // which ends the loop.
            while ((line = reader.readLine()) != null) {
                session.getBasicRemote().sendText(line);
            }
        } catch (IOException e) {
            // A failed read or send is logged at info level and ends the thread quietly.
            log.info("日志读取结束：" + e.getMessage());
        }
    }
}
