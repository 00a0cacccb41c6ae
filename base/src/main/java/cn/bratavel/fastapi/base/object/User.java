/*
 * Serializable session record of a logged-in user: id, account, name, token, secret and permission
 * code.
 */
package cn.bratavel.fastapi.base.object;

import java.io.Serializable;

import lombok.Data;

/**
 * 会话中保存的登录用户
 */
@Data
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private String account;

	private String userName;

	private String token;

	private String secret;

	/**
	 * 权限码（36进制）
	 */
	private String authCode;
}
