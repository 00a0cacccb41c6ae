/*
 * Stores links between users and departments, each row pairing a user_id with a dept_id. Writes
 * copy form objects into SysUserDepartment entities, and reads copy entities into
 * SysUserDepartmentVO objects. Storage goes through the inherited MyBatis-Plus service methods,
 * and each method works only on its own input.
 */
package cn.bratavel.fastapi.base.sys.service.impl;

import cn.bratavel.fastapi.base.sys.entity.SysUserDepartment;
import cn.bratavel.fastapi.base.sys.fo.SysUserDepartmentFO;
import cn.bratavel.fastapi.base.sys.mapper.SysUserDepartmentMapper;
import cn.bratavel.fastapi.base.sys.service.SysUserDepartmentService;
import cn.bratavel.fastapi.base.sys.vo.SysUserDepartmentVO;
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
public class SysUserDepartmentServiceImpl extends FastApiServiceImpl<SysUserDepartmentMapper, SysUserDepartment> implements SysUserDepartmentService {

    @Resource
    private SysUserDepartmentMapper mapper;

    /**
     * Pages every link newest first. The form is not used for filtering, and only id, create_time,
     * user_id and dept_id are read, so other VO fields stay unset.
     */
    @Override
    public IPage<? extends SysUserDepartment> list(PageBean pb, SysUserDepartmentFO fo) throws Exception {
        QueryWrapper<SysUserDepartment> query = new QueryWrapper<>();
        query.select("id,create_time,user_id,dept_id");
        query.orderByDesc("create_time");

        IPage<SysUserDepartment> page = this.pageList(pb, query);

        // Property copy carries the paging fields and records over from page. Each record is then
        // rebuilt as a SysUserDepartmentVO.
        IPage<SysUserDepartmentVO> retPage = new Page<>();
        BeanUtils.copyProperties(page, retPage);
        List<SysUserDepartmentVO> list = Lists.newArrayList();
        for (SysUserDepartment obj : retPage.getRecords()) {
            SysUserDepartmentVO vo = new SysUserDepartmentVO();
            BeanUtils.copyProperties(obj, vo);
            list.add(vo);
        }
        retPage.setRecords(list);
        return retPage;
    }

    @Override
    @Transactional
    public RetMsg<Object> add(SysUserDepartmentFO fo) throws Exception {
        SysUserDepartment object = new SysUserDepartment();
        BeanUtils.copyProperties(fo, object);

        // Nothing here looks for an existing pair, so adding the same user and department twice
        // saves a second row unless the table refuses it.
        this.save(object);
        return RetMsg.success();
    }

    @Override
    public <T extends SysUserDepartment> T getOne(Long id) throws Exception {
        // A missing id yields null, and null is returned.
        SysUserDepartment object = this.getById(id);
        if (object == null) {
            return null;
        }

        // The VO is handed back as T through an unchecked cast.
        SysUserDepartmentVO vo = new SysUserDepartmentVO();
        BeanUtils.copyProperties(object, vo);
        return (T) vo;
    }

    @Override
    @Transactional
    public RetMsg<Object> update(SysUserDepartmentFO fo) throws Exception {
        SysUserDepartment object = new SysUserDepartment();
        BeanUtils.copyProperties(fo, object);

        // updateById targets the row by the id copied from the form, so fo must carry it.
        this.updateById(object);

        return RetMsg.success();
    }

    @Override
    @Transactional
    public RetMsg<Object> delete(List<Long> idList) throws Exception {
        // delete uses removeByIds and remove uses the base class's physicalRemoveBatchIds. Both
        // return success whenever the call ends without an exception.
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
