/*
 * Subclasses QueryWrapper without adding members, so it builds conditions exactly as QueryWrapper
 * does.
 */
package cn.bratavel.fastapi.dao.config;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

public class Where<T> extends QueryWrapper<T> {

	private static final long serialVersionUID = 2535208207667056605L;

}
