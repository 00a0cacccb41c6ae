/*
 * Declares operations on SysParam records on top of FastApiService: paged listing filtered by a
 * SysParamFO, form-based add and update, lookup by id and removal by id lists. It also declares
 * cache and start-up hooks named for auth codes, open URLs, a system check and parameter loading;
 * setOtherAuthCache alone returns nothing and declares no checked exception.
 */
package cn.bratavel.fastapi.base.sys.service;

import cn.bratavel.fastapi.base.sys.entity.SysParam;
import cn.bratavel.fastapi.base.sys.fo.SysParamFO;
import cn.bratavel.fastapi.dao.config.FastApiService;
import cn.bratavel.fastapi.dao.entity.PageBean;
import cn.bratavel.fastapi.object.RetMsg;

import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.List;

/**
* 功能描述:  <br>
* 系统参数
*/

public interface SysParamService extends FastApiService<SysParam> {

    IPage<? extends SysParam> list(PageBean pageBean, SysParamFO fo) throws Exception;

    RetMsg<Object> add(SysParamFO fo) throws Exception;

    <T extends SysParam> T getOne(Long id) throws Exception;

    RetMsg<Object> update(SysParamFO fo) throws Exception;

    RetMsg<Object> delete(List<Long> idList) throws Exception;

    RetMsg<Object> remove(List<Long> idList) throws Exception;

    /**
     * Caches the given system auth code; an empty one is read from the SYSTEM_AUTH_CODE row.
     */
    RetMsg<Object> setSysAuthCache(String sysAuthCode) throws Exception;

    RetMsg<Object> doSystemCheck() throws Exception;

    RetMsg<Object> setParamWhenStart() throws Exception;

    RetMsg<Object> setOpenUrlCache() throws Exception;

    void setOtherAuthCache();
}
