/*
 * Reply to an editor upload: status code, message and file data.
 */
package cn.bratavel.fastapi.base.object;

import lombok.Data;

/**
 * 编辑器上传返回对象：code 0-成功，1-失败
 */
@Data
public class EditorObj {

	private Integer code;

	private String msg;

	private EditorData data;
}
