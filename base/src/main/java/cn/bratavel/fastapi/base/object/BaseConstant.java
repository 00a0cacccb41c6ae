/*
 * Shared constants: session attribute keys for the logged-in user, the captcha and the hidden
 * login fields, the keys for open paths and the user menu, and the ids and accounts of the two
 * built-in admin users.
 */
package cn.bratavel.fastapi.base.object;

/**
 * Holds only static constants; the two built-in admin ids differ by one.
 */
public class BaseConstant {

	/**
	 * 用户的session key
	 */
	public static final String LOGIN_SESSION_KEY = "LOGIN_SESSION_KEY";
	/**
	 * 验证码的session key
	 */
	public static final String VALIDATE_SESSION_KEY = "VALIDATE_SESSION_KEY";
	
	/**
	 * 开放路径的key
	 */
	public static final String OPEN_URL_MAP = "OPEN_URL_MAP";
	/**
	 * 用户菜单
	 */
	public static final String MEUN_FUNC_JSON = "MEUN_FUNC_JSON";

	/**
	 * 系统默认的超级管理员id
	 */
	public static final Long SUPER_ADMIN_ID = 1000000000000000000L;
	/**
	 * 系统默认的超级管理员账号
	 */
	public static final String SUPER_ADMIN_ACCOUNT = "sadmin";
	/**
	 * 系统默认的admin的id
	 */
	public static final Long ADMIN_ID = 1000000000000000001L;
	/**
	 * 系统默认的admin
	 */
	public static final String ADMIN_ACCOUNT = "admin";
	
	/**
	 * 隐藏名称
	 */
	public static final String LOGIN_HIDE_NAME_KEY = "LOGIN_HIDE_NAME_KEY";
	/**
	 * 隐藏值
	 */
	public static final String LOGIN_HIDE_VALUE_KEY = "LOGIN_HIDE_VALUE_KEY";
}
