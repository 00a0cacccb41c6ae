/*
 * Keeps system parameter rows (key, value, description, active and show flags) and copies a fixed
 * set of access-control keys into CacheService, where the rest of the program reads them. On
 * start-up, setParamWhenStart inserts default rows for those keys when they are missing, and
 * setOtherAuthCache then loads them into the cache. After that, update rewrites the same cache
 * entry whenever one of those rows is saved. The cache rules in update and setOtherAuthCache are
 * written twice, so a change to one must be made to the other. delete refuses to remove the
 * protected keys, but remove does not check them.
 */
package cn.bratavel.fastapi.base.sys.service.impl;

import cn.bratavel.fastapi.base.interceptor.OpenUrlMap;
import cn.bratavel.fastapi.base.object.BaseConstant;
import cn.bratavel.fastapi.base.sys.entity.SysParam;
import cn.bratavel.fastapi.base.sys.fo.SysParamFO;
import cn.bratavel.fastapi.base.sys.mapper.SysParamMapper;
import cn.bratavel.fastapi.base.sys.service.SysParamService;
import cn.bratavel.fastapi.base.sys.vo.SysParamVO;
import cn.bratavel.fastapi.config.FastApiConfig;
import cn.bratavel.fastapi.dao.config.FastApiServiceImpl;
import cn.bratavel.fastapi.dao.config.Where;
import cn.bratavel.fastapi.dao.entity.PageBean;
import cn.bratavel.fastapi.object.FastApiException;
import cn.bratavel.fastapi.object.RetMsg;
import cn.bratavel.fastapi.util.BaseUtil;
import cn.bratavel.fastapi.util.service.CacheService;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.collect.Lists;

import java.io.File;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 参数表 服务实现类
 * </p>
 */
@Service
public class SysParamServiceImpl extends FastApiServiceImpl<SysParamMapper, SysParam> implements SysParamService {

    @Resource
    private SysParamMapper mapper;

    @Resource
    private FastApiConfig config;

    @Value("${server.servlet.session.timeout}")
    private Integer timeout;

    /**
     * Holds values keyed by parameter key: the three IP keys map to lists of strings, and the sign
     * and login-type keys map to plain strings.
     */
    @Resource
    private CacheService cacheService;

    @Override
    public IPage<? extends SysParam> list(PageBean pb, SysParamFO fo) throws Exception {
        // Each filter is added only when its form field is non-empty (the like filters) or
        // non-null (is_active), so an empty form lists every visible row.
        QueryWrapper<SysParam> query = new QueryWrapper<>();
        query.like(StringUtils.isNotEmpty(fo.getParamKey()), "param_key", fo.getParamKey());
        query.like(StringUtils.isNotEmpty(fo.getParamValue()), "param_value", fo.getParamValue());
        query.like(StringUtils.isNotEmpty(fo.getParamDesc()), "param_desc", fo.getParamDesc());
        query.eq(fo.getIsActive() != null, "is_active", fo.getIsActive());
        //查询用户可查看的参数
        query.eq("is_show", 1);
        // Only these columns are read, so any other VO property, including is_show, stays null in
        // the result.
        query.select("id,create_time,param_key,param_value,param_desc,is_active");
        query.orderByDesc("create_time");
        IPage<SysParam> page = pageList(pb, query);
        IPage<SysParamVO> retPage = new Page<>();
        // Copies the paging data (total, size, current) and the entity record list into retPage;
        // the records are then swapped for VOs below.
        BeanUtils.copyProperties(page, retPage);

        List<SysParamVO> list = Lists.newArrayList();
        // At this point retPage.getRecords() still holds the SysParam entities copied over from
        // page, and each one becomes a VO.
        for (SysParam obj : retPage.getRecords()) {
            SysParamVO vo = new SysParamVO();
            BeanUtils.copyProperties(obj, vo);
            list.add(vo);
        }
        retPage.setRecords(list);
        return retPage;
    }

    @Override
    @Transactional
    public RetMsg<Object> add(SysParamFO fo) throws Exception {
        SysParam object = new SysParam();
        // Form fields are copied by matching property name, and nothing here checks whether
        // param_key already exists, so the same key can be saved twice.
        BeanUtils.copyProperties(fo, object);
        save(object);
        return RetMsg.success();
    }

    /**
     * Returns a SysParamVO cast to T, so callers must expect the VO type; a missing id gives null.
     */
    @Override
    public <T extends SysParam> T getOne(Long id) throws Exception {
        //查询基础数据
        SysParam object = getById(id);
        if (object == null) {
            return null;
        }
        SysParamVO vo = new SysParamVO();
        BeanUtils.copyProperties(object, vo);
        return (T) vo;
    }

    @Override
    @Transactional
    public RetMsg<Object> update(SysParamFO fo) throws Exception {
        SysParam object = new SysParam();
        BeanUtils.copyProperties(fo, object);
        // The row is written first and the cache second; the form must carry paramKey, or the key
        // comparisons below throw NullPointerException after the update has run.
        updateById(object);

        //更新参数缓存
        if (object.getParamKey().equals("SYSTEM_WHITE_IP")
                || object.getParamKey().equals("SYSTEM_BLACK_IP")
                || object.getParamKey().equals("SADMIN_WHITE_IP")) {
            if (object.getIsActive() == 0 || "0.0.0.0".equals(object.getParamValue())) {
                cacheService.set(object.getParamKey(), new ArrayList<>());
            } else {
                cacheService.set(object.getParamKey(), BaseUtil.strToStrList(object.getParamValue(), ","));
            }
        } else if (object.getParamKey().equals("WEB_API_NEED_SIGN")
                || object.getParamKey().equals("APP_API_NEED_SIGN")) {
            // Only an active row caches its own value; an inactive row caches "0" whatever value
            // it stores.
            if (object.getIsActive() == 1) {
                cacheService.set(object.getParamKey(), object.getParamValue());
            } else {
                cacheService.set(object.getParamKey(), "0");
            }
        } else if (object.getParamKey().equals("WEB_SYSTEM_LOGIN_TYPE")) {
            // The login type is cached as it is, whatever its is_active value.
            cacheService.set(object.getParamKey(), object.getParamValue());
        }

        return RetMsg.success();
    }

    @Override
    @Transactional
    public RetMsg<Object> delete(List<Long> idList) throws Exception {
        // These keys cannot be deleted through this method; the list has to match the key checks
        // in update and the error text below.
        List<String> keyList = Lists.newArrayList();
        keyList.add("SYSTEM_WHITE_IP");
        keyList.add("SYSTEM_BLACK_IP");
        keyList.add("SADMIN_WHITE_IP");
        keyList.add("WEB_API_NEED_SIGN");
        keyList.add("APP_API_NEED_SIGN");
        keyList.add("WEB_SYSTEM_LOGIN_TYPE");
        //查询参数
        List<SysParam> pl = list(new Where<SysParam>().in("id", idList).select("param_key"));
        // If any selected id belongs to a protected key, the whole batch is rejected before
        // anything is removed, so no partial delete happens.
        for (SysParam sysParam : pl) {
            if (keyList.contains(sysParam.getParamKey())) {
                throw new FastApiException("含不允许删除的系统参数[SYSTEM_WHITE_IP,SYSTEM_BLACK_IP," +
                        "SADMIN_WHITE_IP,WEB_API_NEED_SIGN,APP_API_NEED_SIGN,WEB_SYSTEM_LOGIN_TYPE]");
            }
        }
        removeByIds(idList);
        return RetMsg.success();
    }

    @Override
    @Transactional
    public RetMsg<Object> remove(List<Long> idList) throws Exception {
        // Deletes the rows physically and, unlike delete, skips the protected-key check, so cached
        // keys can lose their rows this way.
        physicalRemoveBatchIds(idList);
        return RetMsg.success();
    }

    @Override
    public RetMsg<Object> setSysAuthCache(String sysAuthCode) throws Exception {
        // A non-empty argument is cached as given. An empty or null one is read from the
        // SYSTEM_AUTH_CODE row, and if that row does not exist it is first created with the value
        // "3" and hidden from list through is_show 0.
        if (StringUtils.isEmpty(sysAuthCode)) {
            SysParam sysParam = getOne(new QueryWrapper<SysParam>()
                    .eq("param_key", "SYSTEM_AUTH_CODE").select("param_value"));
            if (sysParam == null) {
                SysParamFO fo = new SysParamFO();
                fo.setParamKey("SYSTEM_AUTH_CODE");
                fo.setParamValue("3");
                fo.setParamDesc("系统权限码");
                fo.setIsActive(1);
                fo.setIsShow(0);
                add(fo);
                sysAuthCode = fo.getParamValue();
            } else {
                sysAuthCode = sysParam.getParamValue();
            }
        }
        // The value is cached even when it came straight from the argument without touching the
        // database.
        cacheService.set("SYSTEM_AUTH_CODE", sysAuthCode);
        return RetMsg.success();
    }

    @Override
    public RetMsg<Object> doSystemCheck() throws Exception {
        //检测文件存放本地根目录并建立
        String uploadLocalPath = config.getUploadLocalPath();
        // Both paths must be configured, otherwise an exception is thrown; when the upload path is
        // missing, the temp path is never checked.
        if (StringUtils.isEmpty(uploadLocalPath)) {
            throw new FastApiException("请配置服务器本地上传文件根目录");
        }
        // mkdirs creates the directory along with any missing parent directories.
        File basePath = new File(uploadLocalPath);
        if (!basePath.exists()) {
            basePath.mkdirs();
        }

        //检测临时文件夹并建立
        String tempFolder = config.getTempFolder();
        if (StringUtils.isEmpty(tempFolder)) {
            throw new FastApiException("请配置服务器临时文件夹（该文件夹里面的内容可以删除）");
        }
        File tempPath = new File(tempFolder);
        if (!tempPath.exists()) {
            tempPath.mkdirs();
        }
        return RetMsg.success();
    }

    /**
     * Only SYSTEM_START_TIME is overwritten on every call; every other key is inserted only when
     * absent, so values edited at runtime survive a restart. No cache is written here, so
     * setOtherAuthCache must run afterwards for these rows to reach the cache.
     */
    @Override
    public RetMsg<Object> setParamWhenStart() throws Exception {
        //写入项目启动时间
        SysParam sysParam = getOne(new QueryWrapper<SysParam>()
                .eq("param_key", "SYSTEM_START_TIME"));
        if (sysParam == null) {
            sysParam = new SysParam();
            sysParam.setParamKey("SYSTEM_START_TIME");
            // The value is formatted from LocalDateTime here and from Date for SYSTEM_INIT_DATE
            // below, through two separate BaseUtil.datetime2str calls.
            sysParam.setParamValue(BaseUtil.datetime2str(LocalDateTime.now()));
            sysParam.setParamDesc("系统启动时间");
            sysParam.setIsActive(1);
            sysParam.setIsShow(0);
            save(sysParam);
        } else {
            sysParam.setParamValue(BaseUtil.datetime2str(LocalDateTime.now()));
            updateById(sysParam);
        }
        //写入系统初始化key
        SysParam sysParam2 = getOne(new QueryWrapper<SysParam>()
                .eq("param_key", "SYSTEM_INIT_KEY"));
        if (sysParam2 == null) {
            sysParam2 = new SysParam();
            sysParam2.setParamKey("SYSTEM_INIT_KEY");
            // A fresh UUID is stored only on the first start; later starts keep the existing key.
            sysParam2.setParamValue(BaseUtil.getUUID());
            sysParam2.setParamDesc("系统初始化KEY(使用后会自动改变)");
            sysParam2.setIsActive(1);
            sysParam2.setIsShow(0);
            save(sysParam2);
        }
        //写入系统初始化时间
        SysParam sysParam3 = getOne(new QueryWrapper<SysParam>()
                .eq("param_key", "SYSTEM_INIT_DATE"));
        if (sysParam3 == null) {
            sysParam3 = new SysParam();
            sysParam3.setParamKey("SYSTEM_INIT_DATE");
            sysParam3.setParamValue(BaseUtil.datetime2str(new Date()));
            sysParam3.setParamDesc("系统初始化时间");
            sysParam3.setIsActive(1);
            sysParam3.setIsShow(0);
            save(sysParam3);
        }
        //写入ip白名单(不可删除，可更改值)
        SysParam sysParam4 = getOne(new QueryWrapper<SysParam>()
                .eq("param_key", "SYSTEM_WHITE_IP"));
        if (sysParam4 == null) {
            sysParam4 = new SysParam();
            sysParam4.setParamKey("SYSTEM_WHITE_IP");
            sysParam4.setParamValue("0.0.0.0");
            sysParam4.setParamDesc("后台ip白名单(优先级高),多个逗号分割(0.0.0.0-不设置)");
            sysParam4.setIsActive(1);
            // is_show 1 makes the row visible in list; the rows above use 0 and stay hidden.
            sysParam4.setIsShow(1);
            save(sysParam4);
        }

        //写入ip黑名单(不可删除，可更改值)
        SysParam sysParam5 = getOne(new QueryWrapper<SysParam>()
                .eq("param_key", "SYSTEM_BLACK_IP"));
        if (sysParam5 == null) {
            sysParam5 = new SysParam();
            sysParam5.setParamKey("SYSTEM_BLACK_IP");
            sysParam5.setParamValue("0.0.0.0");
            sysParam5.setParamDesc("后台ip黑名单(优先级低),多个逗号分割(0.0.0.0-不设置)");
            sysParam5.setIsActive(1);
            sysParam5.setIsShow(1);
            save(sysParam5);
        }

        //写入超级管理员ip白名单(不可删除，可更改值)
        SysParam sysParam6 = getOne(new QueryWrapper<SysParam>()
                .eq("param_key", "SADMIN_WHITE_IP"));
        if (sysParam6 == null) {
            sysParam6 = new SysParam();
            sysParam6.setParamKey("SADMIN_WHITE_IP");
            sysParam6.setParamValue("0.0.0.0");
            sysParam6.setParamDesc("后台超级管理员ip白名单(优先级高),多个逗号分割(0.0.0.0-不设置)");
            sysParam6.setIsActive(1);
            sysParam6.setIsShow(1);
            save(sysParam6);
        }

        //写入APP接口是否签名验证(不可删除，可更改值)
        SysParam sysParam7 = getOne(new QueryWrapper<SysParam>()
                .eq("param_key", "APP_API_NEED_SIGN"));
        if (sysParam7 == null) {
            sysParam7 = new SysParam();
            sysParam7.setParamKey("APP_API_NEED_SIGN");
            // "0" is the default value for the sign flags, the same string that is cached when a
            // sign row is inactive.
            sysParam7.setParamValue("0");
            sysParam7.setParamDesc("app接口是否开启签名验证：0-不开启，1-开启");
            sysParam7.setIsActive(1);
            sysParam7.setIsShow(1);
            save(sysParam7);
        }

        //写入WEB接口是否签名验证(不可删除，可更改值)
        SysParam sysParam8 = getOne(new QueryWrapper<SysParam>()
                .eq("param_key", "WEB_API_NEED_SIGN"));
        if (sysParam8 == null) {
            sysParam8 = new SysParam();
            sysParam8.setParamKey("WEB_API_NEED_SIGN");
            sysParam8.setParamValue("0");
            sysParam8.setParamDesc("web接口是否开启签名验证：0-不开启，1-开启");
            sysParam8.setIsActive(1);
            sysParam8.setIsShow(1);
            save(sysParam8);
        }

        //写入登录类型(不可删除，可更改值)
        SysParam sysParam9 = getOne(new QueryWrapper<SysParam>()
                .eq("param_key", "WEB_SYSTEM_LOGIN_TYPE"));
        if (sysParam9 == null) {
            sysParam9 = new SysParam();
            sysParam9.setParamKey("WEB_SYSTEM_LOGIN_TYPE");
            // The description lists the allowed values as 1, 2 and 3; "1" is the default.
            sysParam9.setParamValue("1");
            sysParam9.setParamDesc("web接口是否开启签名验证：1-账号登录，2-微信登录,3-可选择微信或账号登录");
            sysParam9.setIsActive(1);
            sysParam9.setIsShow(1);
            save(sysParam9);
        }
        return RetMsg.success();
    }

    @Override
    public RetMsg<Object> setOpenUrlCache() throws Exception {
        // Stores the static OpenUrlMap under the BaseConstant key so the cache holds that shared
        // map.
        cacheService.set(BaseConstant.OPEN_URL_MAP, OpenUrlMap.OPEN_URL_MAP);
        return RetMsg.success();
    }

    @Override
    public void setOtherAuthCache() {
        // WEB_SYSTEM_LOGIN_TYPE is not in this list, so this method never caches it; only update
        // does.
        List<String> keyList = Lists.newArrayList();
        keyList.add("SYSTEM_WHITE_IP");
        keyList.add("SYSTEM_BLACK_IP");
        keyList.add("SADMIN_WHITE_IP");
        keyList.add("WEB_API_NEED_SIGN");
        keyList.add("APP_API_NEED_SIGN");
        // Reads just the three columns the branches below need. A key with no row gets no cache
        // entry.
        List<SysParam> sysParamList = list(new QueryWrapper<SysParam>()
                .in("param_key", keyList)
                .select("param_value,param_key,is_active"));
        for (SysParam sysParam : sysParamList) {
            if ("SYSTEM_WHITE_IP".equals(sysParam.getParamKey())
                    || "SYSTEM_BLACK_IP".equals(sysParam.getParamKey())
                    || "SADMIN_WHITE_IP".equals(sysParam.getParamKey())) {
                if (sysParam.getIsActive() == 0 || "0.0.0.0".equals(sysParam.getParamValue())) {
                    cacheService.set(sysParam.getParamKey(), new ArrayList<>());
                } else {
                    cacheService.set(sysParam.getParamKey(), BaseUtil.strToStrList(sysParam.getParamValue(), ","));
                }
            } else if ("WEB_API_NEED_SIGN".equals(sysParam.getParamKey())
                    || "APP_API_NEED_SIGN".equals(sysParam.getParamKey())) {
                // Follows the same rule as update: an active row caches its value, and an inactive
                // one caches "0".
                if (sysParam.getIsActive() == 1) {
                    cacheService.set(sysParam.getParamKey(), sysParam.getParamValue());
                } else {
                    cacheService.set(sysParam.getParamKey(), "0");
                }
            }
        }
    }
}
