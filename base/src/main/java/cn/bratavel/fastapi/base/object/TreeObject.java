/*
 * Tree node with a label and a rank, linked upward by pid and holding nested children.
 */
package cn.bratavel.fastapi.base.object;

import java.util.List;

import lombok.Data;

/**
 * 树对象
 */
@Data
public class TreeObject {

	private String id;

	private String pid;

	private String label;

	private Integer rank;

	private List<TreeObject> children;
}
