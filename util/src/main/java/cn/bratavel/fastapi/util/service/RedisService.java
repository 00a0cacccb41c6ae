package cn.bratavel.fastapi.util.service;

import cn.bratavel.fastapi.object.RetMsg;
import cn.bratavel.fastapi.util.object.RedisObj;

/**
 * Methods marked 2 share the names of the other methods but take no isString flag.
 */
public interface RedisService {

	RetMsg<Object> add(RedisObj redisObj) throws Exception;
	RetMsg<Object> del(String key, boolean isString)throws Exception;

	RetMsg<Object> get(String key, boolean isString)throws Exception;
	RetMsg<Object> add2(RedisObj redisObj) throws Exception;

	/** 删除接口 */
	RetMsg<Object> del2(String key)throws Exception;

	/** 查询接口 */
	RetMsg<Object> get2(String key)throws Exception;

	/** 通用主键 */
	Long getPrimaryKey()throws Exception;

	/** 自定义自增长序列 */
	Long getGlobalIncrement()throws Exception;
}
