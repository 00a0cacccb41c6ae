/*
 * Declares the SysPosition service on top of FastApiService: a page of positions filtered by a
 * SysPositionFO, add and update from that form, lookup by id returning a caller-chosen subtype,
 * and two removal methods taking id lists. SysDepartmentServiceImpl also removes positions through
 * it by dept_id.
 */
package cn.bratavel.fastapi.base.sys.service;

import cn.bratavel.fastapi.base.sys.entity.SysPosition;
import cn.bratavel.fastapi.base.sys.fo.SysPositionFO;
import cn.bratavel.fastapi.dao.config.FastApiService;
import cn.bratavel.fastapi.dao.entity.PageBean;
import cn.bratavel.fastapi.object.RetMsg;

import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.List;

/**
* 功能描述:  <br>
* 岗位
*/

public interface SysPositionService extends FastApiService<SysPosition> {

    IPage<? extends SysPosition> list(PageBean pageBean, SysPositionFO fo) throws Exception;

    RetMsg<Object> add(SysPositionFO fo) throws Exception;

    <T extends SysPosition> T getOne(Long id) throws Exception;

    RetMsg<Object> update(SysPositionFO fo) throws Exception;

    RetMsg<Object> delete(List<Long> idList) throws Exception;

    RetMsg<Object> remove(List<Long> idList) throws Exception;

}
