/*
 * Provides ESCAPE as a MyBatis-Plus SQL segment, so wrappers can append it like built-in keywords.
 */
package cn.bratavel.fastapi.dao.config;

import com.baomidou.mybatisplus.core.conditions.ISqlSegment;

/**
 * 自定义SQL关键字
 */
public enum FastApiSqlKeyword implements ISqlSegment {

    ESCAPE("ESCAPE");

    private final String keyword;

    FastApiSqlKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public String getSqlSegment() {
        return this.keyword;
    }
}
