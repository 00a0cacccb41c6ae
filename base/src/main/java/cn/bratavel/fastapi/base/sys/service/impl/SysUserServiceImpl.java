/*
 * Manages system user accounts on top of a generic paged CRUD base service, keeping three link
 * tables (user-role, user-department, user-position) in step with each user row. Create and full
 * update read comma-separated id strings from the form object; update compares the stored links
 * with the requested ones and deletes or inserts only the difference. Passwords are hashed as
 * 16-char MD5 of the numeric user id followed by the plain password, so the row must exist (with
 * its id) before the hash is written. WeChat login and the auth-code lookup both merge the user's
 * own auth code with those of their roles, and login stores the resulting user in the session
 * under a fresh token.
 */
package cn.bratavel.fastapi.base.sys.service.impl;

import cn.bratavel.fastapi.base.object.BaseConstant;
import cn.bratavel.fastapi.base.object.SelectObject;
import cn.bratavel.fastapi.base.object.User;
import cn.bratavel.fastapi.base.sys.entity.SysDepartment;
import cn.bratavel.fastapi.base.sys.entity.SysPosition;
import cn.bratavel.fastapi.base.sys.entity.SysRole;
import cn.bratavel.fastapi.base.sys.entity.SysUser;
import cn.bratavel.fastapi.base.sys.entity.SysUserDepartment;
import cn.bratavel.fastapi.base.sys.entity.SysUserPosition;
import cn.bratavel.fastapi.base.sys.entity.SysUserRole;
import cn.bratavel.fastapi.base.sys.fo.SysUserFO;
import cn.bratavel.fastapi.base.sys.mapper.SysUserMapper;
import cn.bratavel.fastapi.base.sys.service.SysDepartmentService;
import cn.bratavel.fastapi.base.sys.service.SysPositionService;
import cn.bratavel.fastapi.base.sys.service.SysRoleService;
import cn.bratavel.fastapi.base.sys.service.SysUserDepartmentService;
import cn.bratavel.fastapi.base.sys.service.SysUserPositionService;
import cn.bratavel.fastapi.base.sys.service.SysUserRoleService;
import cn.bratavel.fastapi.base.sys.service.SysUserService;
import cn.bratavel.fastapi.base.sys.vo.SysUserVO;
import cn.bratavel.fastapi.dao.config.FastApiServiceImpl;
import cn.bratavel.fastapi.dao.config.Where;
import cn.bratavel.fastapi.dao.entity.PageBean;
import cn.bratavel.fastapi.object.FastApiException;
import cn.bratavel.fastapi.object.RetMsg;
import cn.bratavel.fastapi.util.BaseUtil;
import cn.bratavel.fastapi.util.service.CacheService;
import cn.bratavel.fastapi.util.service.SessionService;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 用户表 服务实现类
 * </p>
 * 注  SysUser 表示一个用户的具体信息
 *
 */
@Service
public class SysUserServiceImpl extends FastApiServiceImpl<SysUserMapper, SysUser> implements SysUserService {

    /**
     * Used directly only for the two custom queries: the super-admin/admin lookup in initUser and
     * the account lookup in getUserByAccount.
     */
    @Autowired
    private SysUserMapper mapper;

    @Resource
    private SysUserRoleService sysUserRoleService;

    @Resource
    private SysUserDepartmentService sysUserDepartmentService;

    @Resource
    private SysRoleService sysRoleService;

    @Resource
    private SysPositionService sysPositionService;

    @Resource
    private SysDepartmentService sysDepartmentService;

    @Resource
    private SysUserPositionService sysUserPositionService;

    /**
     * Written only by wxLogin, which stores the logged-in user under its token.
     */
    @Resource
    private SessionService sessionService;

    /**
     * Read only by getUserAuthCode, for the super admin's cached auth code.
     */
    @Resource
    private CacheService cacheService;

    @Override
    public IPage<? extends SysUser> list(PageBean pb, SysUserFO fo) throws Exception {
        // Each optional filter is added only when its value is present, so an empty form object
        // returns every user except the super admin.
        Where<SysUser> query = new Where<>();
        query.like(StringUtils.isNotEmpty(fo.getLoginAccount()), "login_account", fo.getLoginAccount());
        query.like(StringUtils.isNotEmpty(fo.getUserName()), "user_name", fo.getUserName());
        query.eq(fo.getIsActive() != null, "is_active", fo.getIsActive());
        query.eq(fo.getUserSex() != null, "user_sex", fo.getUserSex());
        query.ne("id", BaseConstant.SUPER_ADMIN_ID); // 排除超级管理员
        // Not every column is selected, so the returned records carry no auth code or open id.
        query.select("id,create_time,login_account,login_password,user_name,is_active,user_sex,phone_number,user_mail,position,remarks");
        query.orderByDesc("create_time");
        IPage<SysUser> page = pageList(pb, query);
        IPage<SysUserVO> retPage = new Page<>();
        // This copies the paging fields and also the raw SysUser record list; the records are then
        // replaced below with the view objects.
        BeanUtils.copyProperties(page, retPage);
        List<SysUserVO> list = Lists.newArrayList();
        // The list typed as SysUserVO still holds the SysUser rows copied in above, which works
        // because generics are erased at runtime and the loop reads each entry as SysUser.
        for (SysUser obj : retPage.getRecords()) {
            SysUserVO vo = new SysUserVO();
            BeanUtils.copyProperties(obj, vo);
            // Any active value other than 1 is shown as disabled; sex 0 is unknown, 1 is male and
            // any other value is female.
            vo.setActiveStatus(obj.getIsActive() == 1 ? "启用" : "禁用");
            vo.setUserSexStatus(obj.getUserSex() == 0 ? "不详" : obj.getUserSex() == 1 ? "男" : "女");
            list.add(vo);
        }
        retPage.setRecords(list);
        return retPage;
    }

    @Transactional
    @Override
    public RetMsg<Object> add(SysUserFO fo) throws Exception {
        // Checked before anything is written, so a duplicate account throws with no rows saved.
        SysUser ou = getUserByAccount(fo.getLoginAccount());
        if (ou != null) {
            throw new FastApiException("账号[" + fo.getLoginAccount() + "]已经存在，不能重复添加");
        }
        SysUser object = new SysUser();
        BeanUtils.copyProperties(fo, object);
        // Every new user starts with this fixed personal auth code, which login and
        // getUserAuthCode later merge with the codes of the user's roles.
        object.setAuthCode("3");
        // The save must come first because the hash below needs the generated id; e.g. id 42 with
        // password "abc" is stored as encrypt16MD5("42abc"), so equal passwords of different users
        // give different hashes.
        save(object);
        object.setLoginPassword(BaseUtil.encrypt16MD5(object.getId().toString() + object.getLoginPassword())); // 加密用户密码并更新
        updateById(object);
        // 处理用户-角色关系
        List<SysUserRole> userRoleList = Lists.newArrayList();
        if (StringUtils.isNotEmpty(fo.getRoleId())) {
            // Ids are split on commas and parsed as longs; an empty segment such as in "1,,2"
            // makes parseLong throw, and that runtime exception rolls back the whole transaction,
            // including the user row.
            String[] roleIdArr = fo.getRoleId().split(",");
            for (String roleId : roleIdArr) {
                SysUserRole userRole = new SysUserRole();
                userRole.setRoleId(Long.parseLong(roleId));
                userRole.setUserId(object.getId());
                userRoleList.add(userRole);
            }
        }
        // Link rows are batch-saved only when at least one id was given, so a null or empty roleId
        // simply leaves the user without roles.
        if (userRoleList.size() > 0) {
            sysUserRoleService.saveBatch(userRoleList);
        }

        // 处理用户-部门关系
        List<SysUserDepartment> userDeptList = Lists.newArrayList();
        // Same comma-separated parsing and batch save as the role links, applied to departments.
        if (StringUtils.isNotEmpty(fo.getDeptId())) {
            String[] deptIdArr = fo.getDeptId().split(",");
            for (String deptId : deptIdArr) {
                SysUserDepartment userDept = new SysUserDepartment();
                userDept.setDeptId(Long.parseLong(deptId));
                userDept.setUserId(object.getId());
                userDeptList.add(userDept);
            }
        }
        if (userDeptList.size() > 0) {
            sysUserDepartmentService.saveBatch(userDeptList);
        }

        // 处理用户-岗位关系

        List<SysUserPosition> userPositionList = Lists.newArrayList();
        // Same pattern again for positions; all three link sets share the user id assigned by the
        // earlier save.
        if (StringUtils.isNotEmpty(fo.getPositionId())) {
            String[] postIdArr = fo.getPositionId().split(",");
            for (String postId : postIdArr) {
                SysUserPosition userPost = new SysUserPosition();
                userPost.setPositionId(Long.parseLong(postId));
                userPost.setUserId(object.getId());
                userPositionList.add(userPost);
            }
        }
        if (userPositionList.size() > 0) {
            sysUserPositionService.saveBatch(userPositionList);
        }
        return RetMsg.success();
    }

    @Override
    public <T extends SysUser> T getOne(Long id) throws Exception {
        // Returns null when no row has this id; callers that use the result directly must expect
        // that.
        SysUser object = getById(id);
        if (object == null) {
            return null;
        }
        SysUserVO vo = new SysUserVO();
        BeanUtils.copyProperties(object, vo);
        // 获取用户-角色关系
        List<SysUserRole> userRoleList = sysUserRoleService.list(new QueryWrapper<SysUserRole>().eq("user_id", id).select("role_id"));
        // 获取用户-岗位关系
        List<SysUserPosition> userPositionList = sysUserPositionService.list(new QueryWrapper<SysUserPosition>().eq("user_id", id).select("position_id"));
        // 获取用户-部门关系
        List<SysUserDepartment> userDeptList = sysUserDepartmentService.list(new QueryWrapper<SysUserDepartment>().eq("user_id", id).select("dept_id"));

        // Ids are turned into strings, so the view holds e.g. ["3", "7"] for roles 3 and 7.
        List<String> roleId = userRoleList.stream().map(item -> item.getRoleId().toString()).collect(Collectors.toList());

        List<String> positionId = userPositionList.stream().map(item -> item.getPositionId().toString()).collect(Collectors.toList());

        List<String> deptId = userDeptList.stream().map(item -> item.getDeptId().toString()).collect(Collectors.toList());

        vo.setRoleId(roleId);
        vo.setPositionId(positionId);
        vo.setDeptId(deptId);

        // Unchecked cast: the object is always a SysUserVO, so the caller's inferred type must be
        // SysUser or SysUserVO.
        return (T) vo;
    }

    @Transactional
    @Override
    public RetMsg<Object> update(SysUserFO fo) throws Exception {
        // Counting by id rejects an update for a user whose row is gone before any link table is
        // touched.
        if (count(new QueryWrapper<SysUser>().eq("id", fo.getId())) == 0) {
            throw new FastApiException("该用户已被删除");
        }
        SysUser object = new SysUser();
        BeanUtils.copyProperties(fo, object);
        // Only the user row is written here; the password is not rehashed on this path, unlike add
        // and updatePersonPwd.
        updateById(object);
        // 处理用户-角色关系
        List<SysUserRole> userRoleList = Lists.newArrayList();
        if (StringUtils.isNotEmpty(fo.getRoleId())) {
            String[] roleIdArr = fo.getRoleId().split(",");
            for (String roleId : roleIdArr) {
                SysUserRole userRole = new SysUserRole();
                userRole.setRoleId(Long.parseLong(roleId));
                userRole.setUserId(object.getId());
                userRoleList.add(userRole);
            }
        }

        // Loads every current role link of this user, including the primary key of each link row,
        // which the delete step needs.
        List<SysUserRole> orgnlUserRoleList = sysUserRoleService.list(new QueryWrapper<SysUserRole>().eq("user_id", object.getId()));
        // A stored link is kept when its userId+roleId string also occurs among the requested
        // links; since the user id is the same on both sides, this in effect compares role ids.
        List<SysUserRole> sameUserRoleList = orgnlUserRoleList.stream().filter(item1 ->
                userRoleList.stream().map(item2 ->
                        item2.getUserId().toString() + item2.getRoleId().toString()
                ).collect(Collectors.toList())
                        .contains(item1.getUserId().toString() + item1.getRoleId().toString())
        ).collect(Collectors.toList());
        List<Long> sameUserRoleIdList = sameUserRoleList.stream().map(item -> item.getId()).collect(Collectors.toList());
        List<String> sameTwoIdsList = sameUserRoleList.stream().map(item ->
                item.getUserId().toString() + item.getRoleId().toString()
        ).collect(Collectors.toList());

        // Any stored link not kept is deleted; e.g. stored roles 2 and 5 with request "5,7" keep
        // 5, delete 2 and, below, insert 7.
        List<Long> delIdList = Lists.newArrayList(); // 需要删除的id
        for (SysUserRole oldObj : orgnlUserRoleList) {
            if (!sameUserRoleIdList.contains(oldObj.getId())) {
                delIdList.add(oldObj.getId());
            }
        }
        if (delIdList.size() > 0) {
            // Link rows are deleted physically, so no soft-deleted link remains to match the same
            // role later.
            sysUserRoleService.physicalRemove(new QueryWrapper<SysUserRole>().in("id", delIdList));
        }
        List<SysUserRole> addUserRoleList = Lists.newArrayList();
        // Requested links whose key is not among the kept ones are inserted; a repeated id such as
        // "7,7" is not already stored, so it is inserted twice.
        for (SysUserRole newObj : userRoleList) {
            if (!sameTwoIdsList.contains(newObj.getUserId().toString() + newObj.getRoleId().toString())) {
                addUserRoleList.add(newObj);
            }
        }
        if (addUserRoleList.size() > 0) {
            sysUserRoleService.saveBatch(addUserRoleList);
        }
        // 处理用户-部门关系
        List<SysUserDepartment> userDeptList = Lists.newArrayList();

        // An empty deptId gives an empty requested set, so every stored department link is deleted
        // below.
        if (StringUtils.isNotEmpty(fo.getDeptId())) {
            String[] deptIdArr = fo.getDeptId().split(",");
            for (String deptId : deptIdArr) {
                SysUserDepartment userDept = new SysUserDepartment();
                userDept.setDeptId(Long.parseLong(deptId));
                userDept.setUserId(object.getId());
                userDeptList.add(userDept);
            }
        }

        List<SysUserDepartment> orgnlUserDeptList = sysUserDepartmentService.list(new QueryWrapper<SysUserDepartment>().eq("user_id", object.getId()));

        // Same keep, delete and insert diff as for roles, keyed on userId+deptId.
        List<SysUserDepartment> sameUserDeptList = orgnlUserDeptList.stream().filter(item1 ->
                userDeptList.stream().map(item2 ->
                        item2.getUserId().toString() + item2.getDeptId().toString()
                ).collect(Collectors.toList())
                        .contains(item1.getUserId().toString() + item1.getDeptId().toString())
        ).collect(Collectors.toList());
        List<Long> sameUserDeptIdList = sameUserDeptList.stream().map(item -> item.getId()).collect(Collectors.toList());
        List<String> sameTwoIdsList2 = sameUserDeptList.stream().map(item ->
                item.getUserId().toString() + item.getDeptId().toString()
        ).collect(Collectors.toList());
        List<Long> delIdList2 = Lists.newArrayList(); // 需要删除的id
        for (SysUserDepartment oldObj : orgnlUserDeptList) {
            if (!sameUserDeptIdList.contains(oldObj.getId())) {
                delIdList2.add(oldObj.getId());
            }
        }
        if (delIdList2.size() > 0) {
            sysUserDepartmentService.physicalRemove(new QueryWrapper<SysUserDepartment>().in("id", delIdList2));
        }

        List<SysUserDepartment> addUserDeptList = Lists.newArrayList();
        for (SysUserDepartment newObj : userDeptList) {
            if (!sameTwoIdsList2.contains(newObj.getUserId().toString() + newObj.getDeptId().toString())) {
                addUserDeptList.add(newObj);
            }
        }
        if (addUserDeptList.size() > 0) {
            sysUserDepartmentService.saveBatch(addUserDeptList);
        }

        // 处理用户-岗位关系
        List<SysUserPosition> userPositionList = Lists.newArrayList();
        // An empty positionId likewise removes all stored position links.
        if (StringUtils.isNotEmpty(fo.getPositionId())) {
            String[] postIdArr = fo.getPositionId().split(",");
            for (String postId : postIdArr) {
                SysUserPosition userPosition = new SysUserPosition();
                userPosition.setPositionId(Long.parseLong(postId));
                userPosition.setUserId(object.getId());
                userPositionList.add(userPosition);
            }
        }

        List<SysUserPosition> orgnlUserPostList = sysUserPositionService.list(new QueryWrapper<SysUserPosition>().eq("user_id", object.getId()));
        // Same diff once more, keyed on userId+positionId.
        List<SysUserPosition> sameUserPostList = orgnlUserPostList.stream().filter(item1 ->
                userPositionList.stream().map(item2 ->
                        item2.getUserId().toString() + item2.getPositionId().toString()
                ).collect(Collectors.toList())
                        .contains(item1.getUserId().toString() + item1.getPositionId().toString())
        ).collect(Collectors.toList());
        List<Long> sameUserPostIdList = sameUserPostList.stream().map(item -> item.getId()).collect(Collectors.toList());
        List<String> sameTwoIdsList3 = sameUserPostList.stream().map(item ->
                item.getUserId().toString() + item.getPositionId().toString()
        ).collect(Collectors.toList());
        List<Long> delIdList3 = Lists.newArrayList(); // 需要删除的id
        for (SysUserPosition oldObj : orgnlUserPostList) {
            if (!sameUserPostIdList.contains(oldObj.getId())) {
                delIdList3.add(oldObj.getId());
            }
        }
        if (delIdList3.size() > 0) {
            sysUserPositionService.physicalRemove(new QueryWrapper<SysUserPosition>().in("id", delIdList3));
        }

        List<SysUserPosition> addUserPostList = Lists.newArrayList();
        for (SysUserPosition newObj : userPositionList) {
            if (!sameTwoIdsList3.contains(newObj.getUserId().toString() + newObj.getPositionId().toString())) {
                addUserPostList.add(newObj);
            }
        }
        if (addUserPostList.size() > 0) {
            sysUserPositionService.saveBatch(addUserPostList);
        }
        return RetMsg.success();
    }

    @Transactional
    @Override
    public RetMsg<Object> delete(List<Long> idList) throws Exception {
        // Users and their link rows for every given id are removed in one transaction, so a
        // runtime failure undoes all four removals together.
        removeByIds(idList);

        // These use remove, not the physicalRemove used in update.
        sysUserRoleService.remove(new Where<SysUserRole>().in("user_id", idList));
        sysUserDepartmentService.remove(new Where<SysUserDepartment>().in("user_id", idList));
        sysUserPositionService.remove(new Where<SysUserPosition>().in("user_id", idList));
        return RetMsg.success();
    }

    @Transactional
    @Override
    public RetMsg<Object> remove(List<Long> idList) throws Exception {
        // Only the user rows are deleted physically; link rows for these ids are left as they are.
        physicalRemoveBatchIds(idList);
        return RetMsg.success();
    }

    @Transactional
    @Override
    public void initUser() throws Exception {
        // Runs the mapper's custom lookup for the fixed super-admin id and creates the account
        // only when it returns nothing, so repeated calls are idempotent.
        SysUser sadmin = mapper.getUserByIdWithDeleted(BaseConstant.SUPER_ADMIN_ID);
        if (sadmin == null) {
            sadmin = new SysUser();
            sadmin.setId(BaseConstant.SUPER_ADMIN_ID);
            sadmin.setLoginAccount(BaseConstant.SUPER_ADMIN_ACCOUNT);
            // This value is stored as given; it is not passed through the id-prefixed hashing used
            // by add.
            sadmin.setLoginPassword("E1ABD029DEB9F48A");
            sadmin.setUserName("超级管理员");
            sadmin.setIsActive(1);
            sadmin.setUserSex(1);
            sadmin.setPhoneNumber("10000000001");
            sadmin.setUserMail("sadmin@mail.example");
            sadmin.setPosition("超级管理员");
            sadmin.setRemarks("超级管理员具有一切权限（是开发者使用的账号）");
            this.save(sadmin);
        }
        // Same create-if-absent step for the fixed admin id, independent of whether the super
        // admin already existed.
        SysUser admin = mapper.getUserByIdWithDeleted(BaseConstant.ADMIN_ID);
        if (admin == null) {
            admin = new SysUser();
            admin.setId(BaseConstant.ADMIN_ID);
            admin.setLoginAccount(BaseConstant.ADMIN_ACCOUNT);
            admin.setLoginPassword("A3DE190F0BB2DE16");
            admin.setUserName("系统管理员");
            admin.setIsActive(1);
            admin.setUserSex(1);
            admin.setPhoneNumber("10000000002");
            admin.setUserMail("admin@mail.example");
            admin.setPosition("系统管理员");
            admin.setRemarks("系统管理员是业务系统的第一个用户");
            this.save(admin);
        }
    }

    /**
     * Not transactional and updates only the user row; the role, department and position links are
     * left unchanged.
     */
    @Override
    public RetMsg<Object> updatePersonInfo(SysUserFO fo) throws Exception {
        if (count(new QueryWrapper<SysUser>().eq("id", fo.getId())) == 0) {
            throw new FastApiException("该用户已被删除");
        }
        SysUser object = new SysUser();
        BeanUtils.copyProperties(fo, object);
        updateById(object);
        return RetMsg.success();
    }

    @Override
    public RetMsg<Object> updatePersonPwd(SysUserFO fo) throws Exception {
        if (count(new QueryWrapper<SysUser>().eq("id", fo.getId())) == 0) {
            throw new FastApiException("该用户已被删除");
        }
        SysUser object = new SysUser();
        BeanUtils.copyProperties(fo, object);
        // Uses the same id-prefixed hash as add, so a password set here is stored exactly like one
        // given at creation.
        object.setLoginPassword(BaseUtil.encrypt16MD5(object.getId().toString() + object.getLoginPassword()));
        updateById(object);
        return RetMsg.success();
    }

    @Override
    public List<SelectObject> userTree2(String selectIds) throws Exception {
        List<Long> userIdList = Lists.newArrayList();
        if (StringUtils.isNotEmpty(selectIds)) {
            // Ids are parsed to a list of Long, so the contains check below compares Long with
            // Long; e.g. "3,8" marks users 3 and 8.
            userIdList = BaseUtil.strToLongList(selectIds, ",");
        }
        List<SelectObject> retList = Lists.newArrayList();
        // Unlike list, no filter is applied here, so the super admin is included among the
        // options.
        List<SysUser> userList = list(new QueryWrapper<SysUser>().select("id,user_name"));
        for (SysUser sysUser : userList) {
            SelectObject so = new SelectObject();
            so.setName(sysUser.getUserName());
            so.setValue(sysUser.getId().toString());
            if (userIdList.contains(sysUser.getId())) {
                // Only matched entries get the "selected" marker; all others leave it unset.
                so.setSelected("selected");
            }
            retList.add(so);
        }
        return retList;
    }


    @Override
    public RetMsg<Object> wxLogin(String openId) throws Exception {
        RetMsg<Object> retMsg = RetMsg.success();

        //此处查询的时候带上is_active=1实际可以省略is_active判断了
        SysUser sysUser = getOne(new QueryWrapper<SysUser>().eq("open_id", openId).eq("is_active", 1));
        // A user is found only for this open id with active flag 1; otherwise the else branch
        // returns a business-error code instead of throwing.
        if (sysUser != null) {
            List<String> authCodeList = Lists.newArrayList();
            User user = new User(); // 保存在缓存中的用户信息
            user.setId(sysUser.getId());
            user.setAccount(sysUser.getLoginAccount());
            user.setUserName(sysUser.getUserName());

            // A new random token is made on every login and later used as the session key.
            String token = BaseUtil.getUUID();
            user.setToken(token);

            // The user's own code is added only when non-empty, and each role's code is added
            // under the same check before mergeAuth combines them.
            if (StringUtils.isNotEmpty(sysUser.getAuthCode())) {
                authCodeList.add(sysUser.getAuthCode());
            }
            // 获取用户的角色权限和角色名称
            List<SysUserRole> userRoleList = sysUserRoleService.list(new QueryWrapper<SysUserRole>().eq("user_id", sysUser.getId()).select("role_id"));

            List<Long> roleIdList = Lists.newArrayList();
            for (SysUserRole sysUserRole : userRoleList) {
                roleIdList.add(sysUserRole.getRoleId());
            }

            List<String> roleNameList = Lists.newArrayList();
            if (roleIdList.size() > 0) {
                List<SysRole> roleList = sysRoleService.list(new QueryWrapper<SysRole>().in("id", roleIdList).select("auth_code,role_name"));
                for (SysRole sysRole : roleList) {
                    if (StringUtils.isNotEmpty(sysRole.getAuthCode())) {
                        authCodeList.add(sysRole.getAuthCode());
                    }
                    roleNameList.add(sysRole.getRoleName());
                }
            }
            // 合并最终的权限id
            user.setAuthCode(BaseUtil.mergeAuth(authCodeList));
            // 生成Secret
            user.setSecret(BaseUtil.encrypt16MD5(new StringBuffer(BaseUtil.encrypt16MD5(token)).reverse().toString()));

            // 获取用户的部门名称
            List<SysUserDepartment> userDeptList = sysUserDepartmentService.list(new Where<SysUserDepartment>().eq("user_id", sysUser.getId()).select("dept_id"));

            List<Long> deptIdList = Lists.newArrayList();
            for (SysUserDepartment sysUserDepartment : userDeptList) {
                deptIdList.add(sysUserDepartment.getDeptId());
            }

            List<String> deptNameList = Lists.newArrayList();
            if (deptIdList.size() > 0) {
                List<SysDepartment> deptList = sysDepartmentService.list(new QueryWrapper<SysDepartment>().in("id", deptIdList).select("dept_name"));
                for (SysDepartment dept : deptList) {
                    deptNameList.add(dept.getDeptName());
                }
            }

            // 获取用户的岗位ID和岗位名称
            List<Long> postIdList = Lists.newArrayList();
            List<String> postNameList = Lists.newArrayList();
            List<SysUserPosition> userPositionList = sysUserPositionService.list(new Where<SysUserPosition>().eq("user_id", sysUser.getId()).select("position_id"));
            List<Long> pIdList = userPositionList.stream().map(item -> item.getPositionId()).collect(Collectors.toList());
            if (pIdList.size() > 0) {
                List<SysPosition> postList = sysPositionService.list(new Where<SysPosition>().in("id", pIdList).select("id,position_name"));
                postList.forEach(i -> {
                    postIdList.add(i.getId());
                    postNameList.add(i.getPositionName());
                });
            }
            // The session entry is keyed by the token, so the client must send this token back to
            // be recognised.
            sessionService.set(token, user); // 将user存入会话
            retMsg.setObject(user);
            retMsg.setMessage("登录成功");
        } else {
            retMsg.setMessage("登录异常");
            retMsg.setCode(RetMsg.RET_BIZ_ERROR);
        }

        return retMsg;
    }

    @Override
    public String getUserAuthCode(Long userId) throws Exception {

        List<String> authCodeList = Lists.newArrayList();
        // For the super admin this returns the cached system-wide code at once and skips all
        // database reads.
        if (userId.longValue() == BaseConstant.SUPER_ADMIN_ID.longValue()) {
            return (String) cacheService.get("SYSTEM_AUTH_CODE");
        }
        // For other users the user's own code is added without the emptiness check applied to the
        // role codes below.
        SysUserVO vo = getOne(userId); // 用户
        authCodeList.add(vo.getAuthCode());

        // 获取用户的角色权限
        List<SysUserRole> userRoleList = sysUserRoleService.list(new QueryWrapper<SysUserRole>().eq("user_id", vo.getId()).select("role_id"));

        List<Long> roleIdList = Lists.newArrayList();
        for (SysUserRole sysUserRole : userRoleList) {
            roleIdList.add(sysUserRole.getRoleId());
        }

        if (roleIdList.size() > 0) {
            // Only auth_code is selected, since role names are not needed here.
            List<SysRole> roleList = sysRoleService.list(new QueryWrapper<SysRole>().in("id", roleIdList).select("auth_code"));
            for (SysRole sysRole : roleList) {
                if (StringUtils.isNotEmpty(sysRole.getAuthCode())) {
                    authCodeList.add(sysRole.getAuthCode());
                }
            }
        }

        // 合并最终的权限
        return BaseUtil.mergeAuth(authCodeList);
    }

    @Override
    public SysUser getUserByAccount(String loginAccount) throws Exception {
        // Used by add for its duplicate-account check; the query itself belongs to the mapper.
        return mapper.getUserByAccount(loginAccount);
    }
}
