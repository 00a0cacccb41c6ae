/*
 * Node of a select tree, linked to its parent by pid and holding nested children.
 */
package cn.bratavel.fastapi.base.object;

import java.util.List;

import lombok.Data;

/**
 * 下拉选择（树）对象
 */
@Data
public class SelectObject {

	private String id;

	private String pid;

	private String name;

	private String value;

	private String selected;

	private List<SelectObject> children;
}
