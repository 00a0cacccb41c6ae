/*
 * Address and title of one file uploaded from the editor.
 */
package cn.bratavel.fastapi.base.object;

import lombok.Data;

/**
 * 编辑器上传的文件
 */
@Data
public class EditorData {

	private String src;

	private String title;
}
