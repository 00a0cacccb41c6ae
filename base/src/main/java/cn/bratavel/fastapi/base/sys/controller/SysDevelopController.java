/*
 * Developer endpoints for server logs. getLogTree lists the configured log directory as a tree and
 * tells the client which address and protocol to use for the WebSocket tail. getLogFile returns
 * one log file as escaped HTML, and two endpoints read and set the logback root logger level at
 * runtime.
 */
package cn.bratavel.fastapi.base.sys.controller;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import cn.bratavel.fastapi.base.controller.BaseController;
import cn.bratavel.fastapi.base.sys.vo.CommonTreeVO;
import cn.bratavel.fastapi.base.util.FolderUtil;
import cn.bratavel.fastapi.config.FastApiConfig;
import cn.bratavel.fastapi.object.RetMsg;
import cn.bratavel.fastapi.util.BaseUtil;

import com.alibaba.fastjson.JSONObject;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.util.HtmlUtils;

@Api(tags = "系统开发-接口")
@RestController
@RequestMapping(value = "/sys/sys-develop", method = RequestMethod.POST)
public class SysDevelopController extends BaseController {

	@Resource
	private FastApiConfig config;

	@ApiOperation(value = "系统开发-获取日志树")
	@RequestMapping(value = "/getLogTree")
	public RetMsg<Object> getLogTree(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jo = new JSONObject();
		List<CommonTreeVO> list = FolderUtil.getFolderTree(config.getLogBasePath());
		jo.put("treeData", list);
		// Re-encodes each value to ISO-8859-1 bytes and decodes them as UTF-8, recovering UTF-8
		// text that was read as Latin-1; ASCII values pass through unchanged.
		jo.put("serverAddress", new String(config.getServerAddress().getBytes("ISO-8859-1"), "UTF-8"));
		jo.put("protocol", new String(config.getWebSocketProtocol().getBytes("ISO-8859-1"), "UTF-8"));
		return RetMsg.success(jo);
	}
	
	@ApiOperation(value = "系统开发-获取整份日志")
	@RequestMapping(value = "/getLogFile")
	@ApiImplicitParams({
		@ApiImplicitParam(name = "path", value = "路径", required = true, paramType = "query"),
	})
	public RetMsg<Object> getLogFile(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String path = request.getParameter("path");
		path = BaseUtil.hex2str(path);
		Path file = Paths.get(path).toAbsolutePath().normalize();
		Path base = Paths.get(config.getLogBasePath()).toAbsolutePath().normalize();
		// Same containment check as the WebSocket endpoint: the decoded path must normalize to a
		// location under the log base directory, otherwise NoSuchFileException is thrown.
		if (!file.startsWith(base)) {
			throw new NoSuchFileException(path);
		}
		// Reads the whole file into memory; bytes that are not valid UTF-8 make readAllLines
		// throw.
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			// Lines are HTML-escaped and joined with HTML breaks for display; the original line
			// separators are dropped.
			sb.append(HtmlUtils.htmlEscape(line) + "<br>");
		}
		return RetMsg.success(sb.toString());
	}
	
	@ApiOperation(value = "系统开发-日志级别")
	@RequestMapping(value = "/setLogLevel")
	@ApiImplicitParams({
		@ApiImplicitParam(name = "levelStr", value = "日志级别", required = true, paramType = "query"),
	})
	public RetMsg<Object> setLogLevel(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String level = request.getParameter("levelStr");
		// The cast only succeeds when logback is the SLF4J binding.
		LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		// Level.toLevel falls back to DEBUG for a null or unrecognized name, so a bad levelStr
		// turns on debug logging rather than failing. Only the root level changes; loggers with
		// their own level keep it.
		loggerContext.getLogger("root").setLevel(Level.toLevel(level));
		return RetMsg.success();
	}
	
	@ApiOperation(value = "系统开发-获取日志级别")
	@RequestMapping(value = "/getLogLevel")
	public RetMsg<Object> getLogLevel(HttpServletRequest request, HttpServletResponse response) throws Exception {
		LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		// Reads the same root logger that setLogLevel changes.
		Level level = loggerContext.getLogger("root").getLevel();
		return RetMsg.success(level);
	}
}
