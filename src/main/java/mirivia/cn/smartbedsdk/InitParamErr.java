/*
 * Checked exception that carries a message and, through the second constructor, an underlying
 * cause.
 */
package mirivia.cn.smartbedsdk;

// Exception for invalid init parameters
public class InitParamErr extends Exception {

    public InitParamErr(String detailMessage) {
        super(detailMessage);
    }

    public InitParamErr(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
