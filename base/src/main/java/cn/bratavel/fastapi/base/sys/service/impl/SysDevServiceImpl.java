/*
 * Loads the menu-function tree from a JSON file on the classpath into the cache. It then has the
 * parameter service rebuild its open-URL cache and reports success.
 */
package cn.bratavel.fastapi.base.sys.service.impl;

import cn.bratavel.fastapi.base.object.BaseConstant;
import cn.bratavel.fastapi.base.sys.service.SysDevService;
import cn.bratavel.fastapi.base.sys.service.SysParamService;
import cn.bratavel.fastapi.object.RetMsg;
import cn.bratavel.fastapi.util.service.CacheService;

import com.alibaba.fastjson.JSONArray;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.util.StreamUtils;

/**
 * 系统开发：把菜单功能和开放路径放入缓存
 */
@Service
public class SysDevServiceImpl implements SysDevService {

    /**
     * 菜单功能数据文件（三级：code、name、path、icon、noCache、affix、children）
     */
    private static final String MEUN_FUNC_FILE = "/data/meun-func.json";

    @Resource
    private CacheService cacheService;

    @Resource
    private SysParamService sysParamService;

    @Override
    public RetMsg<Object> setSysCache() throws Exception {
        // Try-with-resources closes the stream even when parsing fails. A read or parse error
        // propagates before either cache is touched.
        try (InputStream in = SysDevServiceImpl.class.getResourceAsStream(MEUN_FUNC_FILE)) {
            String json = StreamUtils.copyToString(in, StandardCharsets.UTF_8);
            cacheService.set(BaseConstant.MEUN_FUNC_JSON, JSONArray.parseArray(json));
        }
        // Runs only after the menu cache write has returned normally.
        sysParamService.setOpenUrlCache();
        return RetMsg.success();
    }
}
