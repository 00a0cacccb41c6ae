/*
 * Stores links between users and roles, each row pairing a user_id with a role_id. Writes copy the
 * form object into a SysUserRole entity, and reads copy entities into SysUserRoleVO objects. The
 * inherited MyBatis-Plus service methods handle the table, and the methods share no data between
 * calls.
 */
package cn.bratavel.fastapi.base.sys.service.impl;

import cn.bratavel.fastapi.base.sys.entity.SysUserRole;
import cn.bratavel.fastapi.base.sys.fo.SysUserRoleFO;
import cn.bratavel.fastapi.base.sys.mapper.SysUserRoleMapper;
import cn.bratavel.fastapi.base.sys.service.SysUserRoleService;
import cn.bratavel.fastapi.base.sys.vo.SysUserRoleVO;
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
public class SysUserRoleServiceImpl extends FastApiServiceImpl<SysUserRoleMapper, SysUserRole> implements SysUserRoleService {

    @Resource
    private SysUserRoleMapper mapper;

    /**
     * Returns every link in pages, newest first. The form is unused, and only id, create_time,
     * user_id and role_id are fetched, so other VO fields remain unset.
     */
    @Override
    public IPage<? extends SysUserRole> list(PageBean pb, SysUserRoleFO fo) throws Exception {
        QueryWrapper<SysUserRole> query = new QueryWrapper<>();
        query.select("id,create_time,user_id,role_id");
        query.orderByDesc("create_time");

        IPage<SysUserRole> page = this.pageList(pb, query);

        // Paging fields and records come over from page by property copy, and each record is then
        // remade as a SysUserRoleVO.
        IPage<SysUserRoleVO> retPage = new Page<>();
        BeanUtils.copyProperties(page, retPage);
        List<SysUserRoleVO> list = Lists.newArrayList();
        for (SysUserRole obj : retPage.getRecords()) {
            SysUserRoleVO vo = new SysUserRoleVO();
            BeanUtils.copyProperties(obj, vo);
            list.add(vo);
        }
        retPage.setRecords(list);
        return retPage;
    }

    @Override
    @Transactional
    public RetMsg<Object> add(SysUserRoleFO fo) throws Exception {
        SysUserRole object = new SysUserRole();
        BeanUtils.copyProperties(fo, object);

        // The same user and role can be linked twice, since nothing checks for an existing row
        // before saving.
        this.save(object);
        return RetMsg.success();
    }

    @Override
    public <T extends SysUserRole> T getOne(Long id) throws Exception {
        // A missing id yields null, and null is returned.
        SysUserRole object = this.getById(id);
        if (object == null) {
            return null;
        }

        // The VO is returned as T via an unchecked cast.
        SysUserRoleVO vo = new SysUserRoleVO();
        BeanUtils.copyProperties(object, vo);
        return (T) vo;
    }

    @Override
    @Transactional
    public RetMsg<Object> update(SysUserRoleFO fo) throws Exception {
        SysUserRole object = new SysUserRole();
        BeanUtils.copyProperties(fo, object);

        // updateById locates the row by the id copied from the form, so fo must include it.
        this.updateById(object);

        return RetMsg.success();
    }

    @Override
    @Transactional
    public RetMsg<Object> delete(List<Long> idList) throws Exception {
        // delete calls removeByIds while remove calls physicalRemoveBatchIds. Both report success
        // once the call returns normally.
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
