/*
 * Declares the service for SysUserPosition rows on top of FastApiService: a paged list filtered by
 * a SysUserPositionFO, add and update from that form, lookup by id returning a caller-chosen
 * SysUserPosition subtype, and two removal methods that take lists of ids.
 */
package cn.bratavel.fastapi.base.sys.service;

import cn.bratavel.fastapi.base.sys.entity.SysUserPosition;
import cn.bratavel.fastapi.base.sys.fo.SysUserPositionFO;
import cn.bratavel.fastapi.dao.config.FastApiService;
import cn.bratavel.fastapi.dao.entity.PageBean;
import cn.bratavel.fastapi.object.RetMsg;

import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.List;

/**
* 功能描述:  <br>
* 用户岗位
*/

public interface SysUserPositionService extends FastApiService<SysUserPosition> {

    IPage<? extends SysUserPosition> list(PageBean pageBean, SysUserPositionFO fo) throws Exception;

    RetMsg<Object> add(SysUserPositionFO fo) throws Exception;

    <T extends SysUserPosition> T getOne(Long id) throws Exception;

    RetMsg<Object> update(SysUserPositionFO fo) throws Exception;

    RetMsg<Object> delete(List<Long> idList) throws Exception;

    RetMsg<Object> remove(List<Long> idList) throws Exception;

}
