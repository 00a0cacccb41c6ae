/*
 * Sets createTime to the current time and isDelete to 0 whenever MyBatis-Plus inserts an entity.
 * It leaves updates untouched.
 */
package cn.bratavel.fastapi.dao.config;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;

import java.time.LocalDateTime;

import org.apache.ibatis.reflection.MetaObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 处理新增时自动填充值
 */
@Component
public class FastApiMetaObjectHandler implements MetaObjectHandler {

    private final static Logger log = LoggerFactory.getLogger(FastApiMetaObjectHandler.class);

    @Override
    // 新增时自动填充
    public void insertFill(MetaObject metaObject) {
        // setFieldValByName writes these values by property name, so they match entity properties
        // called createTime and isDelete.
        setFieldValByName("createTime", LocalDateTime.now(), metaObject);
        setFieldValByName("isDelete", 0, metaObject);
        log.info("新增自动填充：createTime、isDelete");
    }

    @Override
    // 修改时使用
    public void updateFill(MetaObject metaObject) {
    }

}
