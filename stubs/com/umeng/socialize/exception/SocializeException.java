// Stand-in for the Umeng social SDK (com.umeng.socialize.exception): a failed sign-in, handed to UMAuthListener.onError.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {

    public SocializeException(String message) {
        super(message);
    }
}
