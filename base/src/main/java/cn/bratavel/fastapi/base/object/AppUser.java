/*
 * Serializable session record that holds only an app user's secret.
 */
package cn.bratavel.fastapi.base.object;

import java.io.Serializable;

import lombok.Data;

/**
 * 会话中保存的app端用户
 */
@Data
public class AppUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String secret;
}
