/*
 * Returns the full menu-function tree from SysRoleService together with the cached system auth
 * code, converted into a bit string for the client.
 */
package cn.bratavel.fastapi.base.sys.controller;

import cn.bratavel.fastapi.base.controller.BaseController;
import cn.bratavel.fastapi.base.sys.service.SysRoleService;
import cn.bratavel.fastapi.object.RetMsg;
import cn.bratavel.fastapi.util.service.CacheService;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.math.BigInteger;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 菜单
 * 
 */
@Api(tags = "系统开发-接口")
@RestController
@RequestMapping(value = "/sys/sys-menu", method = RequestMethod.POST)
public class SysMeunController extends BaseController {

	@Resource
	private CacheService cacheService;

	@Resource
	private SysRoleService sysRoleService;

	@ApiOperation(value = "系统开发-获取菜单功能（所有功能）")
	@RequestMapping(value = "/getMeunFunc")
	public RetMsg<Object> getMeunFunc(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONArray result = sysRoleService.getMeunFunc();
		// 36进制授权码转为二进制位串，去掉首位
		BigInteger b36 = new BigInteger(cacheService.get("SYSTEM_AUTH_CODE").toString(), 36);
		// Example: code 1z is 1*36+35 = 71, binary 1000111, sent as 000111. A positive number's
		// binary form always starts with 1, so dropping that bit lets the remaining bits keep
		// leading zeros.
		String b2 = b36.toString(2);
		b2 = b2.substring(1);
		JSONObject object = new JSONObject();
		object.put("result", result);
		object.put("authCode", b2);
		return RetMsg.success(object);
	}
}
