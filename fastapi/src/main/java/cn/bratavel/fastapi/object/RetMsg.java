/*
 * Wraps an API response body with a numeric status code, a message, a window-close flag for the
 * front end and an optional typed payload. The static factories build each status by chaining
 * Lombok setters, which @Accessors(chain = true) makes return the same instance, and each pairs a
 * code constant with its matching message constant.
 */
package cn.bratavel.fastapi.object;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class RetMsg<T> {

    /**
     * Codes travel in the response body; 300 marks a business-rule failure and 204 an expired
     * session.
     */
    public static final Integer RET_SUCCESS = 200;
    public static final Integer RET_BIZ_ERROR = 300;
    public static final Integer RET_ERROR = 500;
    public static final Integer RET_SESSION_TIMEOUT = 204;
    public static final String RET_SUCCESS_MSG = "操作成功";
    public static final String RET_BIZ_ERROR_MSG = "业务异常";
    public static final String RET_ERROR_MSG = "程序异常";
    public static final String RET_SESSION_TIMEOUT_MSG = "session过期";

    @ApiModelProperty("当code等于500的时候death要设置成1，需要开发者介入处理")
    private Integer death = 0;
    @ApiModelProperty("返回码: 200-正常，300-业务异常，500-程序异常，204-session过期")
    private Integer code = RET_SUCCESS;
    @ApiModelProperty("返回消息")
    private String message = RET_SUCCESS_MSG;
    @ApiModelProperty("控制前端操作成功后是否关闭窗口")
    private Boolean isCloseMe = true;
    @ApiModelProperty("返回对象")
    private T object;

    /**
     * The payload stays null, and T is inferred from the target, e.g. RetMsg<User> r =
     * RetMsg.success().
     */
    public static <T> RetMsg<T> success() {
        return new RetMsg<T>().setCode(RET_SUCCESS).setMessage(RET_SUCCESS_MSG);
    }

    public static <T> RetMsg<T> success(T object){
        return new RetMsg<T>().setCode(RET_SUCCESS).setObject(object).setMessage(RET_SUCCESS_MSG);
    }

    public static <T> RetMsg<T> bizError() {
        return new RetMsg<T>().setCode(RET_BIZ_ERROR).setMessage(RET_BIZ_ERROR_MSG);
    }

    public static <T> RetMsg<T> bizError(T object) {
        return new RetMsg<T>().setCode(RET_BIZ_ERROR).setObject(object).setMessage(RET_BIZ_ERROR_MSG);
    }

    public static <T> RetMsg<T> error() {
        return new RetMsg<T>().setCode(RET_ERROR).setMessage(RET_ERROR_MSG);
    }

    public static <T> RetMsg<T> error(T object) {
        return new RetMsg<T>().setCode(RET_ERROR).setObject(object).setMessage(RET_ERROR_MSG);
    }

    public static <T> RetMsg<T> timeOut() {
        return new RetMsg<T>().setCode(RET_SESSION_TIMEOUT).setMessage(RET_SESSION_TIMEOUT_MSG);
    }

    public static <T> RetMsg<T> timeOut(T object) {
        return new RetMsg<T>().setCode(RET_SESSION_TIMEOUT).setObject(object).setMessage(RET_SESSION_TIMEOUT_MSG);
    }


}
