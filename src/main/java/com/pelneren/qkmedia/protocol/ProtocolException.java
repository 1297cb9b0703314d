/*
 * Request failure carrying a RequestErrorCode. The constructor maps the code to one of the fixed
 * message constants, and getMessage returns that text rather than any message passed to super.
 */
package com.pelneren.qkmedia.protocol;

public class ProtocolException extends Exception {

    public final static String EXCEPTION_NO_SERVER = "获取不到服务器地址";

    public final static String EXCEPTION_REQUEST_CANCEL = "请求取消";

    public final static String EXCEPTION_TIME_OUT = "网络请求超时";

    public final static String EXCEPTION_PARAMS_ERROR = "参数错误";

    public final static String EXCEPTION_DATA_ERROR = "协议数据错误";

    public final static String EXCEPTION_NETWORK_ERROR = "网络错误";

    public final static String EXCEPTION_UNKNOWN_ERROR = "未知错误";

    private static final long serialVersionUID = 1L;

    private RequestErrorCode errorCode;
    private String message = EXCEPTION_UNKNOWN_ERROR;

    public ProtocolException(RequestErrorCode errorCode) {
        super();

        this.errorCode = errorCode;

        // REQUEST_ERROR_NO_ERROE, REQUEST_ERROR_UNKNOWN and a null code all fall through to the
        // unknown-error text; because the comparisons use ==, a null code raises no exception
        // here.
        if (errorCode == RequestErrorCode.REQUEST_ERROR_NO_SERVER) {
            message = EXCEPTION_NO_SERVER;
        } else if (errorCode == RequestErrorCode.REQUEST_ERROR_TIME_OUT) {
            message = EXCEPTION_TIME_OUT;
        } else if (errorCode == RequestErrorCode.REQUEST_ERROR_PARAMS_ERROR) {
            message = EXCEPTION_PARAMS_ERROR;
        } else if (errorCode == RequestErrorCode.REQUEST_ERROR_DATA_ERROR) {
            message = EXCEPTION_DATA_ERROR;
        } else if (errorCode == RequestErrorCode.REQUEST_ERROR_NETWORK_ERROR) {
            message = EXCEPTION_NETWORK_ERROR;
        } else if (errorCode == RequestErrorCode.REQUEST_ERROR_CANCEL) {
            message = EXCEPTION_REQUEST_CANCEL;
        } else {
            message = EXCEPTION_UNKNOWN_ERROR;
        }
    }

    public RequestErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * Throwable.toString already includes getLocalizedMessage, which returns the overridden
     * getMessage, so a timeout yields the class name, the timeout text and then "Error
     * Code:REQUEST_ERROR_TIME_OUT".
     */
    @Override
    public String toString() {
        return super.toString() + " Error Code:" + errorCode;
    }

}
