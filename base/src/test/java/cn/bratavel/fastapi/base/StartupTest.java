/*
 * Checks against the database-backed service that startup seeding has run. Each built-in account
 * and each listed parameter must exist exactly once, and the named cache entries must be filled.
 * The LocalDate configuration classes are also called directly without Spring. The ReadyEvent
 * handler is then replayed against the running context after the admin row has been logically
 * deleted.
 */
package cn.bratavel.fastapi.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDate;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.jackson.JacksonProperties;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import cn.bratavel.fastapi.base.config.LocalDateConverterConfig;
import cn.bratavel.fastapi.base.config.LocalDateJacksonConfiguration;
import cn.bratavel.fastapi.base.event.ReadyEvent;
import cn.bratavel.fastapi.base.object.BaseConstant;
import cn.bratavel.fastapi.base.sys.entity.SysParam;
import cn.bratavel.fastapi.base.sys.entity.SysUser;
import cn.bratavel.fastapi.base.sys.service.SysParamService;
import cn.bratavel.fastapi.dao.config.Where;
import cn.bratavel.fastapi.util.service.CacheService;

/**
 * 服务在MariaDB上启动，ReadyEvent执行完毕后种子数据与缓存都已存在
 */
public class StartupTest extends ApiTest {

    @Resource
    SysParamService sysParamService;
    @Resource
    CacheService cacheService;
    @Resource
    JdbcTemplate jdbc;
    @Resource
    ConfigurableApplicationContext context;

    @Test
    public void startupSeedsUsersParamsAndCache() {
        for (String account : new String[] { "sadmin", "admin" }) {
            // The count must be exactly 1, so a seeding pass that inserted a duplicate account
            // would fail here.
            assertEquals(1, sysUserService.count(new Where<SysUser>().eq("login_account", account)));
        }
        for (String key : new String[] { "SYSTEM_START_TIME", "SYSTEM_INIT_KEY", "SYSTEM_INIT_DATE", "SYSTEM_AUTH_CODE",
                "SYSTEM_WHITE_IP", "SYSTEM_BLACK_IP", "SADMIN_WHITE_IP", "WEB_API_NEED_SIGN", "APP_API_NEED_SIGN",
                "WEB_SYSTEM_LOGIN_TYPE" }) {
            assertEquals(1, sysParamService.count(new Where<SysParam>().eq("param_key", key)), key);
        }
        // MEUN_FUNC_JSON and OPEN_URL_MAP are checked only as cache entries. SYSTEM_START_TIME,
        // SYSTEM_INIT_KEY, SYSTEM_INIT_DATE and WEB_SYSTEM_LOGIN_TYPE are checked only as
        // parameter rows.
        for (String key : new String[] { "MEUN_FUNC_JSON", "OPEN_URL_MAP", "SYSTEM_AUTH_CODE", "SYSTEM_WHITE_IP",
                "SYSTEM_BLACK_IP", "SADMIN_WHITE_IP", "WEB_API_NEED_SIGN", "APP_API_NEED_SIGN" }) {
            assertNotNull(cacheService.get(key), key);
        }
    }

    /** 没有jackson日期格式时也能启动；日期参数接受一位的月和日，非法日期报错 */
    @Test
    public void localDateFormatAndParameters() {
        // A default JacksonProperties has no date format set, so this checks that the module is
        // still built.
        assertNotNull(new LocalDateJacksonConfiguration().localDateSerializationModule(new JacksonProperties()));
        // "2024-1-5" shows that a single-digit month and day are accepted, giving 5 January 2024.
        assertEquals(LocalDate.of(2024, 1, 5), new LocalDateConverterConfig().convert("2024-1-5"));
        // Month 13 must be rejected with IllegalArgumentException rather than rolled over into the
        // next year.
        assertThrows(IllegalArgumentException.class, () -> new LocalDateConverterConfig().convert("2024-13-05"));
    }

    /** 已逻辑删除的admin不会被重新插入，启动步骤执行到最后（之后的缓存都已设置） */
    @Test
    public void restartAfterAdminDeleted() throws Exception {
        // BaseEntity's @TableLogic makes removeById a logical delete, so the row stays in place
        // with is_delete set.
        sysUserService.removeById(BaseConstant.ADMIN_ID);
        try {
            // With OPEN_URL_MAP removed before the replay, the tokenless captcha call below checks
            // that the handler ran far enough to set the caches again.
            cacheService.del("OPEN_URL_MAP");
            // The handler is invoked directly with a fresh event that wraps the live context,
            // instead of restarting the application.
            new ReadyEvent().onApplicationEvent(new ApplicationReadyEvent(new SpringApplication(), new String[0], context));
            assertEquals(200, post("/sys/sys-user/createValidateCodeImg", null, "uid", "u1").getIntValue("code"));
            // Plain JDBC reads the column without the logical-delete filter. A value of 1 means
            // the admin row was neither re-inserted nor restored.
            assertEquals(1, jdbc.queryForObject("select is_delete from sys_user where id = ?", Integer.class, BaseConstant.ADMIN_ID));
        } finally {
            // The admin row is restored in finally, so later tests sharing this database still
            // find the admin user.
            jdbc.update("update sys_user set is_delete = 0 where id = ?", BaseConstant.ADMIN_ID);
        }
    }
}
