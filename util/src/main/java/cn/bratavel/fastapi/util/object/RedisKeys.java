package cn.bratavel.fastapi.util.object;

//封装redis key
public class RedisKeys {
    //主键key
    public static final String WF_PK_KEY = "pk_fastapi_z2x1sqawmju";
    //主键自增长lock
    public static final String WF_PK_LOCK = "pkl_fastapi_z2x1sqawmju";
    //自定义自增长key
    public static final String WF_PK_INCREMENT = "pk_increment_z2x1sqawmju";
    //自定义自增长lock
    public static final String WF_PK_INCREMENT_LOCK = "pkl_increment_z2x1sqawmju";

}
