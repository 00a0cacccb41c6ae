-- 系统表（启动时执行，已存在则沿用）
CREATE TABLE IF NOT EXISTS sys_user (
    id BIGINT NOT NULL PRIMARY KEY,
    create_time DATETIME NULL,
    is_delete INT NOT NULL DEFAULT 0,
    login_account VARCHAR(50) NULL,
    login_password VARCHAR(64) NULL,
    user_name VARCHAR(50) NULL,
    is_active INT NULL,
    user_sex INT NULL,
    phone_number VARCHAR(20) NULL,
    user_mail VARCHAR(50) NULL,
    position VARCHAR(50) NULL,
    remarks VARCHAR(200) NULL,
    auth_code VARCHAR(255) NULL,
    user_icon VARCHAR(500) NULL,
    access_token VARCHAR(255) NULL,
    open_id VARCHAR(64) NULL,
    wx_info TEXT NULL
) DEFAULT CHARSET = utf8mb4 COMMENT = '系统用户';

CREATE TABLE IF NOT EXISTS sys_role (
    id BIGINT NOT NULL PRIMARY KEY,
    create_time DATETIME NULL,
    is_delete INT NOT NULL DEFAULT 0,
    role_name VARCHAR(50) NULL,
    role_desc VARCHAR(100) NULL,
    auth_code VARCHAR(255) NULL
) DEFAULT CHARSET = utf8mb4 COMMENT = '系统角色';

CREATE TABLE IF NOT EXISTS sys_department (
    id BIGINT NOT NULL PRIMARY KEY,
    create_time DATETIME NULL,
    is_delete INT NOT NULL DEFAULT 0,
    dept_name VARCHAR(50) NULL,
    parent_dept_id BIGINT NULL,
    rank INT NULL
) DEFAULT CHARSET = utf8mb4 COMMENT = '部门表';

CREATE TABLE IF NOT EXISTS sys_position (
    id BIGINT NOT NULL PRIMARY KEY,
    create_time DATETIME NULL,
    is_delete INT NOT NULL DEFAULT 0,
    dept_id BIGINT NULL,
    position_name VARCHAR(50) NULL,
    rank INT NULL
) DEFAULT CHARSET = utf8mb4 COMMENT = '职位/岗位';

CREATE TABLE IF NOT EXISTS sys_param (
    id BIGINT NOT NULL PRIMARY KEY,
    create_time DATETIME NULL,
    is_delete INT NOT NULL DEFAULT 0,
    param_key VARCHAR(50) NULL,
    param_value VARCHAR(1000) NULL,
    param_desc VARCHAR(200) NULL,
    is_active INT NULL,
    is_show INT NULL
) DEFAULT CHARSET = utf8mb4 COMMENT = '系统参数';

CREATE TABLE IF NOT EXISTS sys_user_role (
    id BIGINT NOT NULL PRIMARY KEY,
    create_time DATETIME NULL,
    is_delete INT NOT NULL DEFAULT 0,
    user_id BIGINT NULL,
    role_id BIGINT NULL
) DEFAULT CHARSET = utf8mb4 COMMENT = '用户角色';

CREATE TABLE IF NOT EXISTS sys_user_department (
    id BIGINT NOT NULL PRIMARY KEY,
    create_time DATETIME NULL,
    is_delete INT NOT NULL DEFAULT 0,
    user_id BIGINT NULL,
    dept_id BIGINT NULL
) DEFAULT CHARSET = utf8mb4 COMMENT = '用户部门';

CREATE TABLE IF NOT EXISTS sys_user_position (
    id BIGINT NOT NULL PRIMARY KEY,
    create_time DATETIME NULL,
    is_delete INT NOT NULL DEFAULT 0,
    user_id BIGINT NULL,
    position_id BIGINT NULL
) DEFAULT CHARSET = utf8mb4 COMMENT = '用户职位';
