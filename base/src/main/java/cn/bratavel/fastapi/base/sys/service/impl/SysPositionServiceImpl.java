/*
 * Stores department positions and, when listing, fills in each position's department name from a
 * second batch query on the department service. delete soft-deletes positions and removes their
 * user-position links in one transaction, while remove deletes the position rows physically and
 * leaves the links in place. getOne returns a VO copy of the entity.
 */
package cn.bratavel.fastapi.base.sys.service.impl;

import cn.bratavel.fastapi.base.sys.entity.SysDepartment;
import cn.bratavel.fastapi.base.sys.entity.SysPosition;
import cn.bratavel.fastapi.base.sys.entity.SysUserPosition;
import cn.bratavel.fastapi.base.sys.fo.SysPositionFO;
import cn.bratavel.fastapi.base.sys.mapper.SysPositionMapper;
import cn.bratavel.fastapi.base.sys.service.SysDepartmentService;
import cn.bratavel.fastapi.base.sys.service.SysPositionService;
import cn.bratavel.fastapi.base.sys.service.SysUserPositionService;
import cn.bratavel.fastapi.base.sys.vo.SysPositionVO;
import cn.bratavel.fastapi.dao.config.FastApiServiceImpl;
import cn.bratavel.fastapi.dao.config.Where;
import cn.bratavel.fastapi.dao.entity.BaseEntity;
import cn.bratavel.fastapi.dao.entity.PageBean;
import cn.bratavel.fastapi.object.RetMsg;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 部门岗位 服务实现类
 * </p>
 */
@Service
public class SysPositionServiceImpl extends FastApiServiceImpl<SysPositionMapper, SysPosition> implements SysPositionService {

    @Resource
    private SysPositionMapper mapper;

    @Resource
    private SysUserPositionService sysUserPositionService;

    @Resource
    private SysDepartmentService sysDepartmentService;

    @Override
    public IPage<? extends SysPosition> list(PageBean pb, SysPositionFO fo) throws Exception {
        QueryWrapper<SysPosition> query = new QueryWrapper<>();
        query.eq(fo.getDeptId() != null, "dept_id", fo.getDeptId());
        query.like(StringUtils.isNotEmpty(fo.getPositionName()), "position_name", fo.getPositionName());
        // rank is among the selected columns, so it is the only position field besides name,
        // department and creation time that reaches the VO.
        query.select("id,create_time,dept_id,position_name,rank");
        query.orderByDesc("create_time");
        IPage<SysPosition> page = pageList(pb, query);
        IPage<SysPositionVO> retPage = new Page<>();
        BeanUtils.copyProperties(page, retPage);

        Map<Long, SysDepartment> deptMap = Maps.newHashMap();
        // The department query is skipped when the page is empty, so deptMap stays empty and the
        // loop below has nothing to look up.
        if (page.getRecords().size() > 0) {
            List<Long> deptIdList = page.getRecords().stream().map(item -> item.getDeptId()).collect(Collectors.toList());
            List<SysDepartment> deptList = sysDepartmentService.list(new Where<SysDepartment>().in("id", deptIdList).select("id,dept_name"));
            // Maps department id to entity so each row looks up its name in constant time instead
            // of querying again.
            deptMap = deptList.stream().collect(Collectors.toMap(BaseEntity::getId, item -> item));
        }

        List<SysPositionVO> list = Lists.newArrayList();
        // retPage.getRecords() still holds the entities copied from page at this point.
        for (SysPosition obj : retPage.getRecords()) {
            SysPositionVO vo = new SysPositionVO();
            BeanUtils.copyProperties(obj, vo);
            // A position whose department row is missing, or whose deptId is null, gets an empty
            // name rather than null.
            if (deptMap.get(vo.getDeptId()) != null) {
                vo.setDeptName(deptMap.get(vo.getDeptId()).getDeptName());
            } else {
                vo.setDeptName("");
            }
            list.add(vo);
        }
        retPage.setRecords(list);
        return retPage;
    }

    @Override
    @Transactional
    public RetMsg<Object> add(SysPositionFO fo) throws Exception {
        SysPosition object = new SysPosition();
        BeanUtils.copyProperties(fo, object);
        save(object);
        return RetMsg.success();
    }

    /**
     * Returns a SysPositionVO cast to T, or null for a missing id.
     */
    @Override
    public <T extends SysPosition> T getOne(Long id) throws Exception {
        //查询基础数据
        SysPosition object = getById(id);
        if (object == null) {
            return null;
        }
        SysPositionVO vo = new SysPositionVO();
        BeanUtils.copyProperties(object, vo);
        return (T) vo;
    }

    @Override
    @Transactional
    public RetMsg<Object> update(SysPositionFO fo) throws Exception {
        SysPosition object = new SysPosition();
        BeanUtils.copyProperties(fo, object);
        updateById(object);
        return RetMsg.success();
    }

    /**
     * Positions are removed first, then every user-position row whose position_id is in the list.
     * Both steps run in one transaction, so a runtime failure in the second step rolls back the
     * first.
     */
    @Override
    @Transactional
    public RetMsg<Object> delete(List<Long> idList) throws Exception {
        //1.删除岗位
        removeByIds(idList);
        //2.删除用户岗位关联
        sysUserPositionService.remove(new Where<SysUserPosition>().in("position_id", idList));
        return RetMsg.success();
    }

    @Override
    @Transactional
    public RetMsg<Object> remove(List<Long> idList) throws Exception {
        // Only the position rows are deleted here; user-position links that point to them are left
        // as they are.
        physicalRemoveBatchIds(idList);
        return RetMsg.success();
    }
}
