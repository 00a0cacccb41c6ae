/*
 * Tests local upload and download, the rich-text editor upload, and table export to XLS and PDF,
 * using real HTTP calls through TestRestTemplate so that multipart bodies pass CustomFilter. file
 * builds a named in-memory part, and CloudStubTest uses it too. send posts any body with a given
 * content type and the token. get fetches the raw bytes. An export returns a hex-encoded file
 * name, which the download endpoints take back.
 */
package cn.bratavel.fastapi.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.annotation.Resource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import cn.bratavel.fastapi.config.FastApiConfig;
import cn.bratavel.fastapi.util.BaseUtil;

/**
 * 上传下载，表格导出（经真实的HTTP请求，multipart要穿过CustomFilter）
 */
public class FileTest extends ApiTest {

    @Resource
    TestRestTemplate rest;
    @Resource
    FastApiConfig config;

    /**
     * ByteArrayResource has no filename of its own. Spring's multipart writer treats a part as a
     * file only when getFilename returns a name, so this override is what turns the bytes into an
     * uploaded file.
     */
    static ByteArrayResource file(String name, String content) {
        return new ByteArrayResource(content.getBytes(StandardCharsets.UTF_8)) {
            @Override
            public String getFilename() {
                return name;
            }
        };
    }

    JSONObject send(String path, String token, MediaType type, Object body) {
        HttpHeaders h = new HttpHeaders();
        h.set("token", token);
        h.setContentType(type);
        return JSON.parseObject(rest.postForObject(path, new HttpEntity<>(body, h), String.class));
    }

    /**
     * exchange is used so that a GET can carry the token header; the body bytes are returned
     * whatever the status.
     */
    byte[] get(String path, String token) {
        HttpHeaders h = new HttpHeaders();
        h.set("token", token);
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(h), byte[].class).getBody();
    }

    @Test
    public void uploadAndDownload() throws Exception {
        // Both the upload folder and the temp folder must already exist once the service is up.
        assertTrue(new File(config.getUploadLocalPath()).isDirectory() && new File(config.getTempFolder()).isDirectory());
        String token = login("admin");
        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        body.add("file", file("a.txt", "第一个"));
        body.add("file", file("b.csv", "x,y"));
        JSONArray results = send("/sys/sys-file/upload4local", token, MediaType.MULTIPART_FORM_DATA, body).getJSONArray("object");
        assertEquals(2, results.size());
        JSONObject second = results.getJSONObject(1);
        assertEquals("b.csv", second.getString("orgnlFileName"));
        // The path is built by plain concatenation, so uploadLocalPath must end with a separator
        // for this check to find the file under local/.
        assertTrue(new File(config.getUploadLocalPath() + "local/" + second.getString("fileName")).isFile());
        // fileSrc is a path relative to the server that a GET with the token serves back.
        assertEquals("x,y", new String(get(second.getString("fileSrc"), token), StandardCharsets.UTF_8));

        body = new LinkedMultiValueMap<>();
        body.add("file", file("c.txt", "editor"));
        JSONObject editor = send("/sys/sys-file/upload4editor", token, MediaType.MULTIPART_FORM_DATA, body);
        // The editor endpoint uses its own envelope: code 0 and data.src on success, code 1 and
        // msg on failure.
        assertEquals(0, editor.getIntValue("code"));
        String src = editor.getJSONObject("data").getString("src");
        assertTrue(src.startsWith(config.getServerAddress() + "/sys/sys-file/download4editor/"));
        // Strips the server address so that TestRestTemplate resolves the path against its own
        // random port.
        assertEquals("editor", new String(get(src.substring(config.getServerAddress().length()), token), StandardCharsets.UTF_8));

        body = new LinkedMultiValueMap<>();
        // A multipart body with only a plain field and no file part must give code 1 and the
        // empty-upload message.
        body.add("other", "1");
        JSONObject empty = send("/sys/sys-file/upload4editor", token, MediaType.MULTIPART_FORM_DATA, body);
        assertEquals(1, empty.getIntValue("code"));
        assertEquals("上传文件不能为空", empty.getString("msg"));
    }

    @Test
    public void tableExportToXlsAndPdf() throws Exception {
        String token = login("admin");
        // The first row is the header. Sheet rows 0 and 2 are therefore "名称/数量" and "梨/5".
        String data = "\"dataList\":[[\"名称\",\"数量\"],[\"苹果\",\"3\"],[\"梨\",\"5\"]]}";
        // object is the hex-encoded name of the file written; downloadLayExport takes it back in
        // the path.
        String xlsHex = send("/sys/sys-file/tableExport", token, MediaType.APPLICATION_JSON, "{\"tableName\":\"水果\",\"fileType\":\"xls\"," + data).getString("object");
        HSSFWorkbook wk = new HSSFWorkbook(new ByteArrayInputStream(get("/sys/sys-file/downloadLayExport/" + xlsHex, token)));
        assertEquals("数量", wk.getSheet("水果").getRow(0).getCell(1).getStringCellValue());
        assertEquals("梨", wk.getSheet("水果").getRow(2).getCell(0).getStringCellValue());
        wk.close();

        String pdfHex = send("/sys/sys-file/tableExport", token, MediaType.APPLICATION_JSON, "{\"tableName\":\"水果\",\"fileType\":\"pdf\"," + data).getString("object");
        byte[] pdf = get("/sys/sys-file/downloadLayExport/" + pdfHex, token);
        PdfReader reader = new PdfReader(pdf);
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        assertTrue(text.contains("数量") && text.contains("苹果") && text.contains("5"), text);
        reader.close();
        // The decoded name is a file in tempFolder. openPdf4js must return exactly its bytes.
        String name = BaseUtil.hex2str(pdfHex);
        assertArrayEquals(Files.readAllBytes(Paths.get(config.getTempFolder(), name)), get("/sys/sys-file/openPdf4js/" + name, token));

        // 表名中的路径只取文件名，导出文件写在临时目录里
        String slashHex = send("/sys/sys-file/tableExport", token, MediaType.APPLICATION_JSON, "{\"tableName\":\"收入/水果\",\"fileType\":\"pdf\"," + data).getString("object");
        // The decoded name is printed as the message if the check fails.
        assertTrue(new File(config.getTempFolder(), BaseUtil.hex2str(slashHex)).isFile(), BaseUtil.hex2str(slashHex));
    }
}
