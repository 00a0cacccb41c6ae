/*
 * Serves role records and builds menu and route data from a function tree held in the cache. The
 * CRUD methods copy between the form object, the SysRole entity and SysRoleVO, leaving storage to
 * the inherited MyBatis-Plus service methods. The three menu methods read the same cached tree of
 * top-level, second-level and third-level functions. getMeunFunc flattens every function into
 * table rows, getUserMeunFunc builds the same rows but checks the user's rights at each level, and
 * getUserRouter turns the permitted functions into a nested route tree. The cache is only read
 * here, never written.
 */
package cn.bratavel.fastapi.base.sys.service.impl;

import cn.bratavel.fastapi.base.object.BaseConstant;
import cn.bratavel.fastapi.base.object.User;
import cn.bratavel.fastapi.base.sys.entity.SysRole;
import cn.bratavel.fastapi.base.sys.fo.SysRoleFO;
import cn.bratavel.fastapi.base.sys.mapper.SysRoleMapper;
import cn.bratavel.fastapi.base.sys.service.SysRoleService;
import cn.bratavel.fastapi.base.sys.vo.SysRoleVO;
import cn.bratavel.fastapi.dao.config.FastApiServiceImpl;
import cn.bratavel.fastapi.dao.entity.PageBean;
import cn.bratavel.fastapi.object.RetMsg;
import cn.bratavel.fastapi.util.BaseUtil;
import cn.bratavel.fastapi.util.service.CacheService;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SysRoleServiceImpl extends FastApiServiceImpl<SysRoleMapper, SysRole> implements SysRoleService {

    @Resource
    private SysRoleMapper mapper;

    /**
     * Holds the menu tree and the system auth code. The menu methods expect both to be present
     * before they are called.
     */
    @Resource
    private CacheService cacheService;

    /**
     * Pages roles newest first. It filters by a substring of the role name only when the form
     * gives a non-empty name, and it reads just the four listed columns, so other VO fields stay
     * unset.
     */
    @Override
    public IPage<? extends SysRole> list(PageBean pb, SysRoleFO fo) throws Exception {
        QueryWrapper<SysRole> query = new QueryWrapper<>();
        query.like(StringUtils.isNotEmpty(fo.getRoleName()), "role_name", fo.getRoleName());
        query.select("id,create_time,role_name,role_desc");
        query.orderByDesc("create_time");

        // pageList applies the paging in pb to the built query.
        IPage<SysRole> page = this.pageList(pb, query);

        // Property copy carries the paging fields and the record list over from page. The loop
        // then rebuilds each record as a SysRoleVO, so the caller gets VOs rather than entities.
        IPage<SysRoleVO> retPage = new Page<>();
        BeanUtils.copyProperties(page, retPage);
        List<SysRoleVO> list = Lists.newArrayList();
        for (SysRole obj : retPage.getRecords()) {
            SysRoleVO vo = new SysRoleVO();
            BeanUtils.copyProperties(obj, vo);
            list.add(vo);
        }
        retPage.setRecords(list);
        return retPage;
    }

    @Override
    @Transactional
    public RetMsg<Object> add(SysRoleFO fo) throws Exception {
        SysRole object = new SysRole();
        BeanUtils.copyProperties(fo, object);
        // The auth code is set after the copy, so any value in the form is replaced and each new
        // role starts with "3".
        object.setAuthCode("3");

        this.save(object);
        return RetMsg.success();
    }

    @Override
    public <T extends SysRole> T getOne(Long id) throws Exception {
        // A missing id gives null here, and null is returned.
        SysRole object = this.getById(id);
        if (object == null) {
            return null;
        }

        // The VO comes back through an unchecked cast, so callers get a SysRoleVO whatever T they
        // ask for.
        SysRoleVO vo = new SysRoleVO();
        BeanUtils.copyProperties(object, vo);
        return (T) vo;
    }

    @Override
    @Transactional
    public RetMsg<Object> update(SysRoleFO fo) throws Exception {
        SysRole object = new SysRole();
        BeanUtils.copyProperties(fo, object);

        // updateById finds the row by the primary key copied from the form, so fo must carry the
        // id of an existing role.
        this.updateById(object);

        return RetMsg.success();
    }

    @Override
    @Transactional
    public RetMsg<Object> delete(List<Long> idList) throws Exception {
        // removeByIds is the MyBatis-Plus batch removal, whose effect follows the entity's
        // mapping. remove below goes through the base class's physicalRemoveBatchIds instead.
        this.removeByIds(idList);

        return RetMsg.success();
    }

    @Override
    @Transactional
    public RetMsg<Object> remove(List<Long> idList) throws Exception {
        this.physicalRemoveBatchIds(idList);

        return RetMsg.success();
    }

    /**
     * Flattens the whole cached tree into rows. Each top-level function gives one row per
     * second-level child, holding m1 (code and name), m2, the child's third-level list as f3, and
     * c, the number of rows the m1 cell spans. Example: a top-level function with children A
     * (third-level a1, a2, a3) and B gives two rows. The first has c 2 and an f3 of three items,
     * the second has c 0, and m1.children ends as A, B, a1, a2, a3.
     */
    @Override
    public JSONArray getMeunFunc() throws Exception {
        // ja is read without a null check, so the tree must already be cached under this key.
        JSONArray ja = (JSONArray) cacheService.get(BaseConstant.MEUN_FUNC_JSON);
        JSONArray result = new JSONArray();
        for (int i = 0; i < ja.size(); i++) {
            JSONObject jo = (JSONObject) ja.get(i);
            JSONObject m1 = new JSONObject();
            m1.put("code", jo.get("code"));
            m1.put("name", jo.get("name"));
            // Only a null children array takes the single-row branch. An empty array enters this
            // branch and adds no rows for the function.
            if (jo.getJSONArray("children") != null) {
                JSONArray ja2 = jo.getJSONArray("children");
                // The JSON round trip makes a deep copy. Stripping children below changes only the
                // copy, so the cached tree keeps the third-level lists that ja2 reads later.
                JSONArray tempArr = JSONArray.parseArray(JSONArray.toJSONString(ja2));
                // 只保留二级和三级功能
                for (int j = 0; j < tempArr.size(); j++) {
                    tempArr.getJSONObject(j).remove("children");
                }
                for (int j = 0; j < ja2.size(); j++) {
                    JSONObject temp = new JSONObject();// 每次生成新对象
                    // All rows of one top-level function share the same m1 object, so the children
                    // set on it at j == 0 shows in every row.
                    temp.put("m1", m1);
                    JSONObject jo2 = (JSONObject) ja2.get(j);
                    JSONObject m2 = new JSONObject();
                    m2.put("code", jo2.get("code"));
                    m2.put("name", jo2.get("name"));
                    temp.put("m2", m2);
                    // 如果上有3级功能列表
                    if (jo2.getJSONArray("children") != null) {
                        temp.put("f3", jo2.getJSONArray("children"));
                        // tempArr keeps growing after it is attached to m1, so m1.children ends
                        // with the second-level functions followed by all third-level ones.
                        tempArr.addAll(jo2.getJSONArray("children"));
                    }
                    // 如果是一级功能第一次展示就展示所有的数据 展示所有的二级功能
                    if (j == 0) {
                        // Only the first row carries the span, equal to the number of second-level
                        // children. The rest get 0.
                        temp.put("c", ja2.size());
                        m1.put("children", tempArr);
                    } else {
                        temp.put("c", 0);
                    }
                    result.add(temp);
                }
            } else {
                // 该1级功能没有任何数据
                JSONObject temp = new JSONObject();
                // A top-level function with no children still gets one row, spanning 1 and without
                // m2.
                temp.put("m1", m1);
                temp.put("c", 1);
                result.add(temp);
            }
        }
        return result;
    }

    /**
     * 获得登录用户的功能菜单
     *
     * @param user 用户对象
     */
    @Override
    public JSONArray getUserMeunFunc(User user) throws Exception {
        // This system code goes into every checkAuth call, together with the user's auth code and
        // the function's numeric code.
        String sysBinary36 = (String) cacheService.get("SYSTEM_AUTH_CODE");
        JSONArray ja = (JSONArray) cacheService.get(BaseConstant.MEUN_FUNC_JSON);
        JSONArray result = new JSONArray();
        for (int i = 0; i < ja.size(); i++) {
            JSONObject jo = (JSONObject) ja.get(i);
            JSONObject m1 = new JSONObject();
            m1.put("code", jo.get("code"));
            m1.put("name", jo.get("name"));
            // 如果该功能是当前用户有的
            if (BaseConstant.SUPER_ADMIN_ACCOUNT.equals(user.getAccount()) || BaseUtil.checkAuth(user.getAuthCode(), Integer.parseInt(jo.get("code").toString()), sysBinary36)) {
                if (jo.getJSONArray("children") != null) {
                    JSONArray ja2 = jo.getJSONArray("children");
                    // As in getMeunFunc, tempArr starts as a stripped copy of the second-level
                    // list and then gains only the third-level items that pass.
                    JSONArray tempArr = JSONArray.parseArray(JSONArray.toJSONString(ja2));
                    // 只保留二级和三级功能
                    for (int j = 0; j < tempArr.size(); j++) {
                        tempArr.getJSONObject(j).remove("children");
                    }
                    int firstRow = result.size();// 该一级功能的第一行
                    // Rows are added only for second-level functions that pass, so the row count
                    // and span can be smaller than ja2.size().
                    for (int j = 0; j < ja2.size(); j++) {
                        JSONObject temp = new JSONObject();// 每次生成新对象
                        temp.put("m1", m1);
                        JSONObject jo2 = (JSONObject) ja2.get(j);
                        JSONObject m2 = new JSONObject();
                        m2.put("code", jo2.get("code"));
                        m2.put("name", jo2.get("name"));

                        // 如果是当前用户有的功能
                        if (BaseConstant.SUPER_ADMIN_ACCOUNT.equals(user.getAccount()) || BaseUtil.checkAuth(user.getAuthCode(), Integer.parseInt(jo2.get("code").toString()), sysBinary36)) {
                            temp.put("m2", m2);
                            // 如果上有3级功能列表
                            if (jo2.getJSONArray("children") != null) {
                                JSONArray f3a = jo2.getJSONArray("children");
                                JSONArray newF3a = new JSONArray();
                                for (int k = 0; k < f3a.size(); k++) {
                                    JSONObject funObj = f3a.getJSONObject(k);
                                    if (BaseConstant.SUPER_ADMIN_ACCOUNT.equals(user.getAccount()) || BaseUtil.checkAuth(user.getAuthCode(), Integer.parseInt(funObj.get("code").toString()), sysBinary36)) {
                                        // The kept third-level items are the cached objects
                                        // themselves, not copies.
                                        newF3a.add(funObj);
                                    }
                                }

                                temp.put("f3", newF3a);
                                tempArr.addAll(newF3a);
                            }
                            // 如果是一级功能第一次展示就展示所有的数据 展示所有的二级功能
                            if (result.size() == firstRow) {
                                m1.put("children", tempArr);
                            }
                            // Every row starts with span 0. The first is corrected after the loop,
                            // once the number of passing rows is known.
                            temp.put("c", 0);
                            result.add(temp);
                        }
                    }
                    // The first visible row spans all the rows the user can see.
                    if (result.size() > firstRow) {
                        // Example: with three second-level functions of which the user may use the
                        // first and third, two rows are added and the first gets c = 2. If none
                        // pass, no rows exist and nothing is set.
                        result.getJSONObject(firstRow).put("c", result.size() - firstRow);
                    }
                } else {
                    // 该1级功能没有任何数据
                    JSONObject temp = new JSONObject();
                    // A permitted top-level function whose children is null gets one row spanning
                    // 1.
                    temp.put("m1", m1);
                    temp.put("c", 1);

                    result.add(temp);
                }
            }
        }

        return result;
    }

    /**
     * 获得登录用户的可访问菜单构成的路由数据
     * @param user 用户对象
     */
    @Override
    public JSONArray getUserRouter(User user) throws Exception {
        // Unlike the two menu methods, this one has no super-admin shortcut, so every level must
        // pass checkAuth.
        String sysBinary36 = (String) cacheService.get("SYSTEM_AUTH_CODE");
        JSONArray ja = (JSONArray) cacheService.get(BaseConstant.MEUN_FUNC_JSON);
        JSONArray result = new JSONArray();
        for (int i = 0; i < ja.size(); i++) {
            JSONObject jo = (JSONObject) ja.get(i);
            // 过滤基础模块
            if (jo.getString("code").equals("1")) {
                // The top-level function with code "1" is always left out of the routes, before
                // any rights check.
                continue;
            }
            JSONObject m1 = new JSONObject();
            m1.put("code", jo.get("code"));
            m1.put("name", jo.get("name"));
            // path and icon are copied only when present, so absent keys stay absent on m1.
            if (jo.get("path") != null) {
                m1.put("path", jo.get("path"));
            }
            if (jo.get("icon") != null) {
                m1.put("icon", jo.get("icon"));
            }
            // 如果该功能是当前用户有的
            if (BaseUtil.checkAuth(user.getAuthCode(), Integer.parseInt(jo.get("code").toString()), sysBinary36)) {
                if (jo.getJSONArray("children") != null) {
                    JSONArray ja2 = jo.getJSONArray("children");
                    JSONArray tempArr = new JSONArray();
                    for (int j = 0; j < ja2.size(); j++) {
                        JSONObject jo2 = (JSONObject) ja2.get(j);
                        JSONObject m2 = new JSONObject();
                        // Second-level entries always get all five keys, with null values where
                        // the cached item lacks one.
                        m2.put("code", jo2.get("code"));
                        m2.put("name", jo2.get("name"));
                        m2.put("path", jo2.get("path"));
                        m2.put("noCache", jo2.get("noCache"));
                        m2.put("affix", jo2.get("affix"));

                        // 如果是当前用户有的功能
                        if (BaseUtil.checkAuth(user.getAuthCode(), Integer.parseInt(jo2.get("code").toString()), sysBinary36)) {
                            if (jo2.getJSONArray("children") != null) {
                                JSONArray f3a = jo2.getJSONArray("children");
                                JSONArray newF3a = new JSONArray();
                                for (int k = 0; k < f3a.size(); k++) {
                                    JSONObject funObj = f3a.getJSONObject(k);
                                    if (BaseUtil.checkAuth(user.getAuthCode(), Integer.parseInt(funObj.get("code").toString()), sysBinary36)) {
                                        newF3a.add(funObj);
                                    }
                                }
                                // Permitted third-level items are kept as whole cached objects
                                // under children, with every key they hold.
                                m2.put("children", newF3a);
                            }
                            tempArr.add(m2);
                        }
                    }
                    // A permitted top-level function with children always gets a children array,
                    // which is empty if none of its second-level functions pass.
                    m1.put("children", tempArr);
                }
                // m1 is added whenever the top level passes. It has no children key when the
                // cached item has none.
                result.add(m1);
            }
        }
        return result;
    }


}
