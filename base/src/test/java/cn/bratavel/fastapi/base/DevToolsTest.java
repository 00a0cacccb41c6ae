/*
 * Covers the developer tools: log tree listing, log file reading, switching the log level, tailing
 * log files over a websocket, generating code from a database table, and the Swagger docs. Log
 * paths travel hex-encoded with BaseUtil.str2hex, both in HTTP parameters and in websocket URLs.
 * Paths outside the log base path are expected to be refused. Tests that change shared state
 * restore it in finally blocks, because every test class runs against the same service; that
 * shared state is the log level, isAutoGeneratorCode, the user.dir property and the tables.
 */
package cn.bratavel.fastapi.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.annotation.Resource;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import cn.bratavel.fastapi.base.config.SwaggerConfig;
import cn.bratavel.fastapi.config.FastApiConfig;
import cn.bratavel.fastapi.dao.coder.CoderService;
import cn.bratavel.fastapi.util.BaseUtil;

/**
 * 日志工具，代码生成，接口文档
 */
public class DevToolsTest extends ApiTest {

    @Resource
    FastApiConfig config;
    @Resource
    TestRestTemplate rest;
    @Resource
    JdbcTemplate jdbc;
    @Resource
    CoderService coderService;
    @LocalServerPort
    int port;

    @TempDir
    Path dir;

    @Test
    public void logTreeFileAndLevel() throws Exception {
        String token = login("sadmin");
        JSONObject tree = post("/sys/sys-develop/getLogTree", token).getJSONObject("object");
        assertEquals(config.getServerAddress(), tree.getString("serverAddress"));
        assertEquals(config.getWebSocketProtocol(), tree.getString("protocol"));
        JSONArray nodes = tree.getJSONArray("treeData");
        // The tree lists info.log first and warn.log second; these index lookups depend on that
        // order.
        assertEquals("info.log", nodes.getJSONObject(0).getString("label"));
        assertEquals("warn.log", nodes.getJSONObject(1).getString("label"));
        // The node's other field holds the hex-encoded path. Decoding it and canonicalising both
        // sides must give logBasePath/info.log.
        String hex = nodes.getJSONObject(0).getString("other");
        File info = new File(BaseUtil.hex2str(hex));
        assertEquals(new File(config.getLogBasePath(), "info.log").getCanonicalPath(), info.getCanonicalPath());

        // The reply is ignored. This call only puts a request carrying an HTML note into the log,
        // which the next read checks: line breaks come back as <br>, and the markup comes back
        // escaped.
        post("/sys/sys-develop/getLogLevel", token, "note", "<b>mark</b>");
        String text = post("/sys/sys-develop/getLogFile", token, "path", hex).getString("object");
        assertTrue(text.contains("<br>") && text.contains("Congratulations System Started Success"));
        assertTrue(text.contains("note=&lt;b&gt;mark&lt;/b&gt;") && !text.contains("<b>mark"), "日志中的标记原样显示");
        // "../../pom.xml" climbs out of the log base path, so reading it is expected to fail with
        // code 500.
        String outside = BaseUtil.str2hex(new File(config.getLogBasePath(), "../../pom.xml").getPath());
        assertEquals(500, post("/sys/sys-develop/getLogFile", token, "path", outside).getIntValue("code"));

        // The finally block resets the level to INFO, so later tests and the startup-line check
        // keep seeing INFO output.
        try {
            post("/sys/sys-develop/setLogLevel", token, "levelStr", "WARN");
            assertEquals("WARN", post("/sys/sys-develop/getLogLevel", token).getJSONObject("object").getString("levelStr"));
        } finally {
            post("/sys/sys-develop/setLogLevel", token, "levelStr", "INFO");
        }
    }

    /** 连接日志websocket，收到的每条消息放入队列 */
    WebSocket tail(File file, BlockingQueue<String> lines) {
        // The URL carries the hex-encoded path. The listener queues each text frame and calls
        // request(1), because java.net.http WebSocket delivers only as many messages as have been
        // requested. Returning null marks the message as handled at once. join blocks until the
        // handshake completes.
        String url = "ws://localhost:" + port + "/sys/websocket/" + BaseUtil.str2hex(file.getPath());
        return HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create(url), new WebSocket.Listener() {
            @Override
            public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
                lines.add(data.toString());
                ws.request(1);
                return null;
            }
        }).join();
    }

    @Test
    public void websocketTailsNewLines() throws Exception {
        File log = new File(config.getLogBasePath(), "tail-test.log");
        // The existing line "old" is expected to arrive first, as soon as the socket connects.
        Files.write(log.toPath(), "old\n".getBytes(StandardCharsets.UTF_8));
        File outside = dir.resolve("outside.log").toFile();
        Files.write(outside.toPath(), "x\n".getBytes(StandardCharsets.UTF_8));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        BlockingQueue<String> refused = new LinkedBlockingQueue<>();
        WebSocket ws = tail(log, lines);
        // This file sits in the TempDir, outside the log base path. Its queue must stay empty for
        // one second.
        WebSocket ws2 = tail(outside, refused);
        try {
            assertEquals("old", lines.poll(10, TimeUnit.SECONDS));
            // An appended line must arrive as the next message within ten seconds.
            Files.write(log.toPath(), "新的一行\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
            assertEquals("新的一行", lines.poll(10, TimeUnit.SECONDS));
            assertNull(refused.poll(1, TimeUnit.SECONDS));
        } finally {
            ws.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
            ws2.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
            // Removes the test file so it does not stay in the log directory listed by getLogTree.
            log.delete();
        }
    }

    @Test
    public void coderGeneratesCompilableCode() throws Exception {
        // The table has create_time and is_delete columns; the generated entity is expected to
        // extend BaseEntity.
        jdbc.execute("create table if not exists demo_item (id bigint primary key, create_time datetime, is_delete int, item_name varchar(50), amount int)");
        String userDir = System.getProperty("user.dir");
        // Points user.dir at the TempDir so generated sources land there. The old value is
        // restored in finally.
        System.setProperty("user.dir", dir.toString());
        try {
            // With isAutoGeneratorCode off, this call must write nothing.
            coderService.autoGeneratorCode("demo_item", "gen.pkg", "base");
            assertFalse(dir.resolve("src").toFile().exists(), "isAutoGeneratorCode关闭时不生成");
            config.setIsAutoGeneratorCode(true);
            coderService.autoGeneratorCode("demo_item", "gen.pkg", "base");
            // demoitem has no underscore and is expected to be rejected with the format message.
            // demo_item becomes package demo with class DemoItem, as the paths below show.
            jdbc.execute("create table if not exists demoitem (id bigint primary key)");
            assertEquals("表名[demoitem]格式错误", assertThrows(Exception.class, () -> coderService.autoGeneratorCode("demoitem", "gen.pkg", "base")).getMessage());
        } finally {
            config.setIsAutoGeneratorCode(false);
            System.setProperty("user.dir", userDir);
            jdbc.execute("drop table if exists demo_item");
            jdbc.execute("drop table if exists demoitem");
        }
        // Expected layout: the gen/pkg base, then demo from the table name, then one folder per
        // layer.
        Path base = dir.resolve("src/main/java/gen/pkg/demo");
        for (String f : new String[] { "entity/DemoItem.java", "mapper/DemoItemMapper.java", "service/DemoItemService.java",
                "service/impl/DemoItemServiceImpl.java", "controller/DemoItemController.java", "vo/DemoItemVO.java", "fo/DemoItemFO.java" }) {
            assertTrue(base.resolve(f).toFile().isFile(), f);
        }
        assertTrue(new String(Files.readAllBytes(base.resolve("entity/DemoItem.java")), StandardCharsets.UTF_8).contains("extends BaseEntity"));
        assertTrue(dir.resolve("src/main/resources/gen/pkg/demo/mapper/xml/DemoItemMapper.xml").toFile().isFile());
        try (Stream<Path> files = Files.walk(base)) {
            // Compiles every generated source against the test class path into a classes folder,
            // which is created first. A result of 0 means success, and the diagnostics captured in
            // errors become the failure message.
            String[] args = Stream.concat(Stream.of("-d", dir.resolve("classes").toString(), "-cp", System.getProperty("java.class.path")),
                    files.filter(p -> p.toString().endsWith(".java")).map(Path::toString)).toArray(String[]::new);
            dir.resolve("classes").toFile().mkdirs();
            ByteArrayOutputStream errors = new ByteArrayOutputStream();
            assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, errors, errors, args), errors.toString());
        }
    }

    @Test
    public void swaggerServesDocsOnlyWhenOpen() {
        String docs = rest.getForObject("/v2/api-docs", String.class);
        assertTrue(docs.contains("/sys/sys-user/doLogin") && docs.contains("loginAccount"), docs.substring(0, Math.min(300, docs.length())));
        assertTrue(rest.getForObject("/swagger-ui.html", String.class).contains("swagger"));
        // ApplicationContextRunner builds a small context holding only SwaggerConfig, with
        // isOpenSwagger=false, and expects no docket bean. The main context keeps the docs served.
        new ApplicationContextRunner().withUserConfiguration(SwaggerConfig.class)
                .withPropertyValues("cn.bratavel.fastapi.config.isOpenSwagger=false")
                .run(ctx -> assertFalse(ctx.containsBean("docket")));
    }
}
