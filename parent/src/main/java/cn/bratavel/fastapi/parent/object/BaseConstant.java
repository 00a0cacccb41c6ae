/*
 * Defines a single shared string constant whose value matches its name.
 */
package cn.bratavel.fastapi.parent.object;

public class BaseConstant {
    /**
     * Compile-time constant, so other classes inline it; recompile them after changing.
     */
    public final static String OPEN_URL_MAP = "OPEN_URL_MAP";
}
