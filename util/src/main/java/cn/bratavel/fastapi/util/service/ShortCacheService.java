/*
 * Contract for setting, reading and deleting short-lived cached values by key.
 */
package cn.bratavel.fastapi.util.service;

public interface ShortCacheService {
	void set(String key, Object value);
	Object get(String key);
	void del(String key);
}
