/*
 * Declares one no-argument operation, setSysCache, which reports its outcome as a RetMsg.
 */
package cn.bratavel.fastapi.base.sys.service;

import cn.bratavel.fastapi.object.RetMsg;

public interface SysDevService {

    RetMsg<Object> setSysCache() throws Exception;
}
