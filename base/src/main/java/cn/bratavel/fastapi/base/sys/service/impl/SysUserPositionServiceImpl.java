/*
 * Stores links between users and positions, each row pairing a user_id with a position_id. Form
 * objects are copied into SysUserPosition entities for writes, and entities into SysUserPositionVO
 * objects for reads. The inherited MyBatis-Plus service methods do the storage, and no call
 * depends on another.
 */
package cn.bratavel.fastapi.base.sys.service.impl;

import cn.bratavel.fastapi.base.sys.entity.SysUserPosition;
import cn.bratavel.fastapi.base.sys.fo.SysUserPositionFO;
import cn.bratavel.fastapi.base.sys.mapper.SysUserPositionMapper;
import cn.bratavel.fastapi.base.sys.service.SysUserPositionService;
import cn.bratavel.fastapi.base.sys.vo.SysUserPositionVO;
import cn.bratavel.fastapi.dao.config.FastApiServiceImpl;
import cn.bratavel.fastapi.dao.entity.PageBean;
import cn.bratavel.fastapi.object.RetMsg;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SysUserPositionServiceImpl extends FastApiServiceImpl<SysUserPositionMapper, SysUserPosition> implements SysUserPositionService {

    @Resource
    private SysUserPositionMapper mapper;

    /**
     * Lists all links newest first, page by page. The form is ignored, and only id, create_time,
     * user_id and position_id are selected, so other VO fields are left empty.
     */
    @Override
    public IPage<? extends SysUserPosition> list(PageBean pb, SysUserPositionFO fo) throws Exception {
        QueryWrapper<SysUserPosition> query = new QueryWrapper<>();
        query.select("id,create_time,user_id,position_id");
        query.orderByDesc("create_time");

        IPage<SysUserPosition> page = this.pageList(pb, query);

        // The page's paging fields and records come over by property copy. The loop then swaps
        // each entity for a SysUserPositionVO.
        IPage<SysUserPositionVO> retPage = new Page<>();
        BeanUtils.copyProperties(page, retPage);
        List<SysUserPositionVO> list = Lists.newArrayList();
        for (SysUserPosition obj : retPage.getRecords()) {
            SysUserPositionVO vo = new SysUserPositionVO();
            BeanUtils.copyProperties(obj, vo);
            list.add(vo);
        }
        retPage.setRecords(list);
        return retPage;
    }

    @Override
    @Transactional
    public RetMsg<Object> add(SysUserPositionFO fo) throws Exception {
        SysUserPosition object = new SysUserPosition();
        BeanUtils.copyProperties(fo, object);

        // No duplicate check is made, so the same user and position can be saved more than once
        // unless the table forbids it.
        this.save(object);
        return RetMsg.success();
    }

    @Override
    public <T extends SysUserPosition> T getOne(Long id) throws Exception {
        // A missing id yields null, and null is returned.
        SysUserPosition object = this.getById(id);
        if (object == null) {
            return null;
        }

        // An unchecked cast returns the VO as T.
        SysUserPositionVO vo = new SysUserPositionVO();
        BeanUtils.copyProperties(object, vo);
        return (T) vo;
    }

    @Override
    @Transactional
    public RetMsg<Object> update(SysUserPositionFO fo) throws Exception {
        SysUserPosition object = new SysUserPosition();
        BeanUtils.copyProperties(fo, object);

        // The row is chosen by the primary key copied from fo, so the form must include the id.
        this.updateById(object);

        return RetMsg.success();
    }

    @Override
    @Transactional
    public RetMsg<Object> delete(List<Long> idList) throws Exception {
        // removeByIds here and physicalRemoveBatchIds in remove take the same list. Either reports
        // success whenever no exception is thrown.
        this.removeByIds(idList);

        return RetMsg.success();
    }

    @Override
    @Transactional
    public RetMsg<Object> remove(List<Long> idList) throws Exception {
        this.physicalRemoveBatchIds(idList);

        return RetMsg.success();
    }

}
