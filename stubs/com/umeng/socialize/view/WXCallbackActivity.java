// Stand-in for the Umeng social SDK (com.umeng.socialize.view): the activity WeChat returns to after a share or sign-in. Nothing
// is ever sent to WeChat here, so it only closes.
package com.umeng.socialize.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
