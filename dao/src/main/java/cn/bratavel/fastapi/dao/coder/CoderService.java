/*
 * Generates MyBatis-Plus code (entities, mappers, services and controllers, plus VO, FO and mapper
 * XML files) for database tables, but only when the FastApiConfig switch is on. It asks the
 * connected database's catalog for its tables, either all of them or the one named table. The
 * catalog query is chosen by whether the Druid pool's URL contains mysql, oracle or sqlserver. The
 * lower-cased table names are grouped by their text before the first underscore. One AutoGenerator
 * run follows for each group, with that prefix as the module name, and all files are written under
 * the JVM working directory.
 */
package cn.bratavel.fastapi.dao.coder;

import cn.bratavel.fastapi.config.FastApiConfig;
import cn.bratavel.fastapi.dao.util.DB;

import com.alibaba.druid.pool.DruidDataSource;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.generator.AutoGenerator;
import com.baomidou.mybatisplus.generator.InjectionConfig;
import com.baomidou.mybatisplus.generator.config.DataSourceConfig;
import com.baomidou.mybatisplus.generator.config.FileOutConfig;
import com.baomidou.mybatisplus.generator.config.GlobalConfig;
import com.baomidou.mybatisplus.generator.config.PackageConfig;
import com.baomidou.mybatisplus.generator.config.StrategyConfig;
import com.baomidou.mybatisplus.generator.config.TemplateConfig;
import com.baomidou.mybatisplus.generator.config.po.TableInfo;
import com.baomidou.mybatisplus.generator.config.rules.NamingStrategy;
import com.baomidou.mybatisplus.generator.engine.VelocityTemplateEngine;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class CoderService {

    @Resource
    private FastApiConfig config;

    @Resource
    private DataSource dataSource;

    @Value("${spring.datasource.druid.database-name}")
    private String databaseName;

    /**
     * An empty or null tbName generates code for every table found. The type argument becomes a
     * package segment of the controller base class. Example: table sys_user with parentPackage
     * cn.x.api gives module sys and entity SysUser.
     */
    public void autoGeneratorCode(String tbName, String parentPackage, String type) throws Exception {
        // When generation is disabled, this returns before any query runs or any file is written.
        if (!config.getIsAutoGeneratorCode()) {
            return;
        }

        DruidDataSource dds = (DruidDataSource) dataSource;
        // 转义单引号，防止表名拼接进SQL时被注入
        String safeTbName = tbName == null ? null : tbName.replace("'", "''");
        String tableSql = "";
        boolean isOracle = false;
        if (dds.getUrl().contains("mysql")) {
            // The configured database-name property restricts the listing to that one schema.
            tableSql = "select table_name from information_schema.tables where table_schema='" + databaseName + "'";
            if (StringUtils.isNotEmpty(tbName)) {
                tableSql += " and table_name='" + safeTbName + "'";
            }
        } else if (dds.getUrl().contains("oracle")) {
            // Each branch exposes the name column as table_name, which is the key read when the
            // rows are grouped below.
            tableSql = "select table_name as table_name from all_tables";
            // Without a table name every table of the owner is listed. Oracle stores names in upper
            // case, hence toUpperCase.
            tableSql += " where owner='" + dds.getUsername() + "'";
            if (StringUtils.isNotEmpty(tbName)) {
                tableSql += " and table_name='" + safeTbName.toUpperCase() + "'";
            }
            isOracle = true;
        } else if (dds.getUrl().contains("sqlserver")) {
            // xtype='U' limits sysobjects to user tables.
            tableSql = "select name as table_name from sysobjects where xtype='U'";
            if (StringUtils.isNotEmpty(tbName)) {
                tableSql += " and name='" + safeTbName + "'";
            }
        }
        List<Map<String, Object>> mapList = DB.queryForList(dds, tableSql);
        Map<String, List<String>> moduleNameTableMap = Maps.newHashMap();
        for (Map<String, Object> map : mapList) {
            // Lower-casing lets Oracle's upper-case names group and split like the others, e.g.
            // SYS_USER becomes sys_user, which goes to module sys.
            String tableName = map.get("table_name").toString().toLowerCase();
            String[] tableNameArr = tableName.split("_");
            // Grouping ends before any generation starts, so a single name without an underscore
            // aborts the whole call and no files are written.
            if (tableNameArr.length < 2) {
                throw new Exception("表名[" + tableName + "]格式错误");
            }
            if (moduleNameTableMap.get(tableNameArr[0]) == null) {
                List<String> temp = Lists.newArrayList();
                temp.add(tableName);
                moduleNameTableMap.put(tableNameArr[0], temp);
            } else {
                moduleNameTableMap.get(tableNameArr[0]).add(tableName);
            }
        }

        // Each run's include list holds only one module's tables, so every module gets its own
        // package.
        for (Map.Entry<String, List<String>> entry : moduleNameTableMap.entrySet()) {
            String moduleName = entry.getKey();
            List<String> tableList = entry.getValue();
            String[] tableArr = new String[tableList.size()];
            tableList.toArray(tableArr);

            // 代码自动生成工具
            AutoGenerator mpg = new AutoGenerator();
            // 第1步：全局配置
            GlobalConfig gc = new GlobalConfig();
            // Output paths are relative to the process working directory, so running from another
            // directory writes the files somewhere else.
            String projectPath = System.getProperty("user.dir");
            gc.setOutputDir(projectPath + "/src/main/java");
            gc.setAuthor("codegen");
            gc.setOpen(false);
            // 关闭 activeRecord 模式
            gc.setActiveRecord(false);
            // XML ResultMap
            gc.setBaseResultMap(true);
            // XML columList
            gc.setBaseColumnList(true);
            // 不需要ISerivce前缀
            gc.setServiceName("%sService");
            gc.setSwagger2(true);
            mpg.setGlobalConfig(gc);

            // 第2步：数据源配置
            DataSourceConfig dsc = new DataSourceConfig();
            // The generator opens its own connection using the pool's URL, driver and credentials.
            dsc.setUrl(dds.getUrl());
            dsc.setDriverName(dds.getDriverClassName());
            dsc.setUsername(dds.getUsername());
            dsc.setPassword(dds.getPassword());
            mpg.setDataSource(dsc);

            // 第3步：包配置
            PackageConfig pc = new PackageConfig();
            // MyBatis-Plus joins the parent and the module, e.g. cn.x.api and sys give the package
            // cn.x.api.sys.
            pc.setModuleName(moduleName);
            pc.setParent(parentPackage);
            mpg.setPackageInfo(pc);

            // 第4步：自定义模板配置
            // InjectionConfig
            InjectionConfig cfg = new InjectionConfig() {
                @Override
                public void initMap() {
                }
            };

            // VO输出路径
            String voTemplatePath = "/templates/vo.java.vm";
            List<FileOutConfig> focList = Lists.newArrayList();
            // Example path: parentPackage cn.x.api, module sys and entity SysUser give
            // src/main/java/cn/x/api/sys/vo/SysUserVO.java.
            focList.add(new FileOutConfig(voTemplatePath) {
                @Override
                public String outputFile(TableInfo tableInfo) {
                    return projectPath + "/src/main/java/"
                            + parentPackage.replaceAll("\\.", "/")
                            + "/" + pc.getModuleName()
                            + "/vo/" + tableInfo.getEntityName() + "VO"
                            + ".java";
                }
            });
            // FO输出路径
            String foTemplatePath = "/templates/fo.java.vm";
            focList.add(new FileOutConfig(foTemplatePath) {
                @Override
                public String outputFile(TableInfo tableInfo) {
                    return projectPath + "/src/main/java/"
                            + parentPackage.replaceAll("\\.", "/")
                            + "/" + pc.getModuleName()
                            + "/fo/" + tableInfo.getEntityName() + "FO"
                            + ".java";
                }
            });
            // XML输出路径
            String xmlTemplatePath = "/templates/mapper.xml.vm";
            // The mapper XML goes under src/main/resources in a path that mirrors the package,
            // next to the Java packages.
            focList.add(new FileOutConfig(xmlTemplatePath) {
                @Override
                public String outputFile(TableInfo tableInfo) {
                    return projectPath + "/src/main/resources/"
                            + parentPackage.replaceAll("\\.", "/")
                            + "/" + pc.getModuleName()
                            + "/mapper/xml/" + tableInfo.getEntityName() + "Mapper"
                            + ".xml";
                }
            });
            // The custom VO, FO and XML outputs only run if this injection config is attached to
            // the generator.
            cfg.setFileOutConfigList(focList);
            mpg.setCfg(cfg);

            // 配置模板
            TemplateConfig templateConfig = new TemplateConfig();

            // 不生成xml
            templateConfig.setXml(null);
            // The default XML output is turned off so that only the resources copy written above
            // is produced.
            mpg.setTemplate(templateConfig);

            // 策略配置
            StrategyConfig strategy = new StrategyConfig();
            // 命名
            strategy.setNaming(NamingStrategy.underline_to_camel);
            strategy.setColumnNaming(NamingStrategy.underline_to_camel);
            // 不生成字段注解
            strategy.setEntityTableFieldAnnotationEnable(false);
            // 是否生成字段构造器方法
            strategy.setEntityBuilderModel(true);
            // 指定父类
            strategy.setSuperEntityClass("cn.bratavel.fastapi.dao.entity.BaseEntity");
            strategy.setEntityLombokModel(true);
            strategy.setRestControllerStyle(true);
            // The type argument picks the controller package, e.g. "api" gives
            // cn.bratavel.fastapi.api.controller.BaseController.
            strategy.setSuperControllerClass("cn.bratavel.fastapi." + type + ".controller.BaseController");
            // 表名生成策略
            String[] tableArr2 = new String[tableArr.length];
            // The catalog stores Oracle names in upper case, so the lower-cased names are restored
            // to upper case here; otherwise the include filter would match no tables.
            if (isOracle) {
                for (int i = 0; i < tableArr.length; i++) {
                    tableArr2[i] = tableArr[i].toUpperCase();
                }
            } else {
                tableArr2 = tableArr;
            }
            strategy.setInclude(tableArr2);
            // 指定父类字段
            strategy.setSuperEntityColumns("id", "create_time", "is_delete");
            // Mappings use hyphens instead of camel case, e.g. sysUser becomes sys-user.
            strategy.setControllerMappingHyphenStyle(true);
            strategy.setSuperMapperClass("cn.bratavel.fastapi.dao.config.FastApiMapper");
            strategy.setSuperServiceClass("cn.bratavel.fastapi.dao.config.FastApiService");
            strategy.setSuperServiceImplClass("cn.bratavel.fastapi.dao.config.FastApiServiceImpl");
            mpg.setStrategy(strategy);
            // 使用 Velocity 模板引擎
            mpg.setTemplateEngine(new VelocityTemplateEngine());
            // Writes the files for this module's tables before the loop moves on to the next
            // module.
            mpg.execute();
        }
    }


}
