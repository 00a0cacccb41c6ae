/*
 * Reads a request body fully into memory once and replays it, so it can be read any number of
 * times through getInputStream or getReader. It also parses the body as a JSON object when it can
 * and exposes the result through getJsonParam.
 */
package cn.bratavel.fastapi.parent.interceptor;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.util.StreamUtils;

public class CustomHttpServletRequestWrapper extends HttpServletRequestWrapper {

    private byte[] requestBody = null;
    
    private JSONObject requestBodyJson = null;

    public CustomHttpServletRequestWrapper(HttpServletRequest request) throws IOException {
        super(request);
        requestBody = StreamUtils.copyToByteArray(request.getInputStream());
        if(requestBody != null) {
            String temp = new String(requestBody, "UTF-8");
            // 以<xml>开头的请求体不按json解析
            if(!temp.startsWith("<xml>")) {
                try {
                    requestBodyJson = JSONObject.parseObject(temp);
                } catch (JSONException e) {// 不是json对象的请求体不解析
                }
            }
        }
        
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        // Each call makes a fresh stream over the same bytes, starting at the first byte, so
        // earlier reads do not use the body up.
        final ByteArrayInputStream bais = new ByteArrayInputStream(requestBody);
        return new ServletInputStream() {
            @Override
            public int read() throws IOException {
                return bais.read();
            }

            @Override
            public boolean isFinished() {
                return bais.available() == 0;
            }

            @Override
            public boolean isReady() {
                return false;
            }

            @Override
            public void setReadListener(ReadListener readListener) {

            }
        };
    }
    
    public JSONObject getJsonParam() {
        return requestBodyJson;
    }


    @Override
    public BufferedReader getReader() throws IOException {
        // Decodes as UTF-8 whatever encoding the request declares, the same way the constructor
        // decoded the body.
        return new BufferedReader(new InputStreamReader(this.getInputStream(), "UTF-8"));
    }
}
