// Stand-in for Cordova's CordovaPlugin (org.apache.cordova): a native service that the page calls
// through the bridge of CordovaWebView; listed in res/xml/config.xml.
package org.apache.cordova;

import org.json.JSONException;

public class CordovaPlugin {
    protected CordovaWebView webView;

    void initialize(CordovaWebView webView) {
        this.webView = webView;
    }

    /** Returns false for an action the plugin does not know. */
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext)
            throws JSONException {
        return false;
    }
}
