/*
 * Reads the whole request body once at construction, keeps the bytes, and serves a fresh stream
 * over them on each getInputStream or getReader call, so the body can be read more than once. The
 * same bytes are decoded as UTF-8 and, unless they start with <xml>, parsed into a JSONObject
 * returned by getJsonParam.
 */
package cn.bratavel.fastapi.base.interceptor;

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

/**
 * 缓存请求body，使其可重复读取，并解析json格式的body
 *
 */
public class CustomHttpServletRequestWrapper extends HttpServletRequestWrapper {
	private byte[] requestBody = null;// 用于将数据缓存起来
	private JSONObject requestBodyJson = null;

	public CustomHttpServletRequestWrapper(HttpServletRequest request) throws IOException {
		super(request);
		// The original stream is consumed here, so downstream code must read the body through this
		// wrapper.
		requestBody = StreamUtils.copyToByteArray(request.getInputStream());// 将流读取到字节数组中缓存
		if(requestBody != null) {
			String temp = new String(requestBody, "UTF-8");
			if (!temp.startsWith("<xml>")) {// xml格式的body不解析
				try {
					// A body that fails to parse as a JSON object is ignored, and requestBodyJson
					// stays null.
					requestBodyJson = JSONObject.parseObject(temp);
				} catch (JSONException e) {// 不是json对象的body不解析
				}
			}
		}
	}

	@Override
	public ServletInputStream getInputStream() throws IOException {// 将缓存的字节再转换成流
		// Each call starts a new stream at the first cached byte, so repeated reads all see the
		// full body.
		final ByteArrayInputStream bais = new ByteArrayInputStream(requestBody);
		return new ServletInputStream() {
			@Override
			public int read() throws IOException {
				return bais.read();
			}
			@Override
			public boolean isFinished() {
				// Reports finished once every cached byte has been read.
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
	
	public JSONObject getJsonParam(){
		return requestBodyJson;
	}
	
	@Override
	public BufferedReader getReader() throws IOException {
		return new BufferedReader(new InputStreamReader(this.getInputStream(), "UTF-8"));
	}
}
