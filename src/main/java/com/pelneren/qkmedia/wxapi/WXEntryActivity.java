/*
 * Activity that inherits all behaviour from Umeng's WXCallbackActivity.
 */
package com.pelneren.qkmedia.wxapi;

import com.umeng.socialize.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    
}
