// Stand-in for the Umeng social SDK (com.umeng.socialize.sso): a platform's single-sign-on handler. No sign-in app is ever
// started here, so there is no result for it to take.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
