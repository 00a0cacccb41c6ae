/*
 * Implements the department service on top of FastApiServiceImpl, which supplies the list, save,
 * getById, updateById and removal calls used here. Both tree methods read every department ordered
 * by rank, index them by id in a LinkedHashMap and then attach each node under its parent, so
 * siblings keep rank order. deptTree also marks the departments linked to a user through
 * SysUserDepartment rows. delete also clears the positions of the removed departments, and
 * getDeptLink turns department ids into name paths from the top ancestor down.
 */
package cn.bratavel.fastapi.base.sys.service.impl;

import cn.bratavel.fastapi.base.object.SelectObject;
import cn.bratavel.fastapi.base.sys.entity.SysDepartment;
import cn.bratavel.fastapi.base.sys.entity.SysPosition;
import cn.bratavel.fastapi.base.sys.entity.SysUserDepartment;
import cn.bratavel.fastapi.base.sys.fo.SysDepartmentFO;
import cn.bratavel.fastapi.base.sys.mapper.SysDepartmentMapper;
import cn.bratavel.fastapi.base.sys.service.SysDepartmentService;
import cn.bratavel.fastapi.base.sys.service.SysPositionService;
import cn.bratavel.fastapi.base.sys.service.SysUserDepartmentService;
import cn.bratavel.fastapi.base.sys.vo.CommonTreeVO;
import cn.bratavel.fastapi.base.sys.vo.SysDepartmentVO;
import cn.bratavel.fastapi.dao.config.FastApiServiceImpl;
import cn.bratavel.fastapi.dao.config.Where;
import cn.bratavel.fastapi.object.RetMsg;
import cn.bratavel.fastapi.util.BaseUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 功能描述:  <br>
 * 部门
 */
@Service
public class SysDepartmentServiceImpl extends FastApiServiceImpl<SysDepartmentMapper,SysDepartment> implements SysDepartmentService {

    @Resource
    private SysDepartmentMapper mapper;

    /**
     * Used only by deptTree to find which departments a user belongs to.
     */
    @Resource
    private SysUserDepartmentService sysUserDepartmentService;
    /**
     * Used by delete to drop the positions tied to deleted departments.
     */
    @Resource
    private SysPositionService sysPositionService;

    /**
     * Returns only the root nodes; every other department appears inside its parent's children.
     * Example: A (id 1, rank 1, no parent), B (id 2, rank 2, parent 1) and C (id 3, rank 3, parent
     * 1) give [A], with A's children [B, C].
     */
    @Override
    public List<CommonTreeVO> list(SysDepartmentFO fo) throws Exception {
        List<CommonTreeVO> retList = Lists.newArrayList();
        QueryWrapper<SysDepartment> query = new QueryWrapper<SysDepartment>();

        // Only these columns are loaded, so the other SysDepartment fields stay unset on the rows
        // read here.
        query.select("id,create_time,dept_name,parent_dept_id,rank");
        query.orderByAsc("rank");

        List<SysDepartment> deptList = list(query);

        // Insertion order follows the query's rank ordering, and the linking loop below appends
        // children in that same order.
        Map<Long, CommonTreeVO> deptMap = new LinkedHashMap<>();
        for (SysDepartment sysDepartment : deptList) {
            CommonTreeVO vo = new CommonTreeVO();

            vo.setCreateTime(BaseUtil.datetime2str(sysDepartment.getCreateTime()));
            vo.setLabel(sysDepartment.getDeptName());
            vo.setId(sysDepartment.getId());
            vo.setRank(sysDepartment.getRank());

            // pid is left unset for top-level departments.
            if (sysDepartment.getParentDeptId() != null)
                vo.setPid(sysDepartment.getParentDeptId());
            deptMap.put(sysDepartment.getId(), vo);
        }

        // Links each node to its loaded parent; a node without a loaded parent is a root, and the
        // other nodes are reached through their parent's children.
        for (Map.Entry<Long, CommonTreeVO> entry: deptMap.entrySet()) {
            if (deptMap.containsKey(entry.getValue().getPid())) {
                // A parent gets a new list with its first child; later children are appended to
                // that list.
                if (deptMap.get(entry.getValue().getPid()).getChildren() == null) {
                    List<CommonTreeVO> temp = Lists.newArrayList();
                    temp.add(entry.getValue());
                    deptMap.get(entry.getValue().getPid()).setChildren(temp);
                }
                else {
                    deptMap.get(entry.getValue().getPid()).getChildren().add(entry.getValue());
                }
            }
            else {
                retList.add(entry.getValue());
            }
        }

        return retList;
    }

    /**
     * With a null or empty userId no department is marked selected. Ids and pids are carried as
     * strings in SelectObject, and each pid is parsed back to a Long for the map lookups.
     */
    @Override
    public List<SelectObject> deptTree(String userId) throws Exception {

        List<SelectObject> retList = Lists.newArrayList();

        List<Long> userDeptIdList = Lists.newArrayList();
        if (!StringUtils.isEmpty(userId))
        {
            // Only dept_id is read from the user's links; a department listed twice does no harm,
            // because the list is only used as a membership test.
            List<SysUserDepartment> userDeptList = sysUserDepartmentService.list(new QueryWrapper<SysUserDepartment>().eq("user_id", userId).select("dept_id"));
            for (SysUserDepartment sysUserDepartment : userDeptList) {
                userDeptIdList.add(sysUserDepartment.getDeptId());
            }
        }

        QueryWrapper<SysDepartment> query = new QueryWrapper<SysDepartment>();

        query.select("id,create_time,dept_name,parent_dept_id,rank");
        query.orderByAsc("rank");

        List<SysDepartment> deptList = list(query);

        Map<Long, SelectObject> deptMap = new LinkedHashMap<>();
        for (SysDepartment sysDepartment : deptList) {
            SelectObject so = new SelectObject();

            so.setId(sysDepartment.getId().toString());

            if (sysDepartment.getParentDeptId() != null)
                so.setPid(sysDepartment.getParentDeptId().toString());
            so.setName(sysDepartment.getDeptName());
            so.setValue(sysDepartment.getId().toString());
            // contains is a linear scan, so marking costs the number of departments times the
            // number of user links.
            if (userDeptIdList.contains(sysDepartment.getId())) {
                so.setSelected("selected");
            }
            deptMap.put(sysDepartment.getId(), so);
        }

        // Same linking as in list; a node with an empty pid, or one not in the map, is a root.
        for (Map.Entry<Long, SelectObject> entry: deptMap.entrySet()) {
            // The pid string came from Long.toString above, so Long.parseLong reads it back to the
            // same map key.
            if (!StringUtils.isEmpty(entry.getValue().getPid()) && deptMap.containsKey(Long.parseLong(entry.getValue().getPid()))) {
                if (deptMap.get(Long.parseLong(entry.getValue().getPid())).getChildren() == null) {
                    List<SelectObject> temp = Lists.newArrayList();
                    temp.add(entry.getValue());
                    deptMap.get(Long.parseLong(entry.getValue().getPid())).setChildren(temp);
                }
                else {
                    deptMap.get(Long.parseLong(entry.getValue().getPid())).getChildren().add(entry.getValue());
                }
            }
            else {
                retList.add(entry.getValue());
            }
        }

        return retList;
    }

    /**
     * Copies the matching properties from the form onto a new entity, saves it and returns that
     * entity in the success message.
     */
    @Override
    @Transactional
    public RetMsg<Object> add(SysDepartmentFO fo) throws Exception {
        SysDepartment object = new SysDepartment();

        BeanUtils.copyProperties(fo, object);
        save(object);
        return RetMsg.success(object);
    }

    /**
     * Returns null when no row has the id, otherwise a SysDepartmentVO copy. The cast to T is
     * unchecked, so a caller that binds T to a type SysDepartmentVO can't be assigned to gets a
     * ClassCastException at the call site.
     */
    @Override
    public <T extends SysDepartment> T getOne(Long id) throws Exception{
        SysDepartment object = getById(id);
        if (object == null) {
            return null;
        }

        SysDepartmentVO vo = new SysDepartmentVO();

        BeanUtils.copyProperties(object, vo);
        return (T) vo;
    }

    /**
     * Builds the entity from the form alone, so the row is matched by the id copied from fo.
     */
    @Override
    @Transactional
    public RetMsg<Object> update(SysDepartmentFO fo) throws Exception{
        SysDepartment object = new SysDepartment();
        BeanUtils.copyProperties(fo, object);
        updateById(object);
        return RetMsg.success(object);
    }

    /**
     * Deletes the departments through removeByIds, then removes every SysPosition whose dept_id is
     * in idList. Both steps run in one transaction, so an unchecked exception from either rolls
     * both back.
     */
    @Override
    @Transactional
    public RetMsg<Object> delete(List<Long> idList) throws Exception{
        removeByIds(idList);
        sysPositionService.remove(new Where<SysPosition>().in("dept_id", idList));

        return RetMsg.success();
    }

    /**
     * Unlike delete, this goes through physicalRemoveBatchIds and touches no SysPosition rows.
     */
    @Override
    @Transactional
    public RetMsg<Object> remove(List<Long> idList) throws Exception{
        physicalRemoveBatchIds(idList);
        return RetMsg.success();
    }

    /**
     * Loads every department once and resolves each requested id from that map. Example: HQ (id 1,
     * no parent), Sales (id 2, parent 1) and East (id 5, parent 2) with input [5, 9] give ["HQ >
     * Sales > East", ""].
     */
    @Override
    public RetMsg<List<String>> getDeptLink(List<Long> idList) throws Exception {
        List<SysDepartment> deptList = list(new Where<SysDepartment>().select("id,dept_name,parent_dept_id"));
        Map<Long, SysDepartment> deptMap = Maps.newHashMap();
        for (SysDepartment sysDepartment : deptList) {
            deptMap.put(sysDepartment.getId(), sysDepartment);
        }

        List<String> linkList = Lists.newArrayList();
        for (Long deptId : idList) {
            SysDepartment dept = deptMap.get(deptId);
            if (dept == null) {
                // The empty placeholder keeps each result at the same index as its id in idList.
                linkList.add("");
                continue;
            }

            String temp = dept.getDeptName();
            // walk up the parent chain, at most 100 levels; it ends at a department whose parent
            // is not loaded
            for (int i=0; i<100; i++) {
                if (!deptMap.containsKey(dept.getParentDeptId()))
                    break;
                dept = deptMap.get(dept.getParentDeptId());
                // Each step puts the parent's name in front, so the path reads from the top
                // ancestor down.
                temp = dept.getDeptName() + " > " + temp;
            }

            linkList.add(temp);
        }

        return RetMsg.success(linkList);
    }
}
