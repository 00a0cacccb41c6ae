/*
 * A checked exception that carries only a message, so callers must declare it or catch it.
 */
package cn.bratavel.fastapi.object;

/**
 * 业务异常，ControllerExceptionHandleAdvice将其转换为RetMsg.bizError()
 */
public class FastApiException extends Exception {

    private static final long serialVersionUID = 1L;

    public FastApiException(String message) {
        super(message);
    }
}
