// Stand-in for Cordova's CallbackContext (org.apache.cordova): sends a plugin's answer back to the
// page's callback (see CordovaWebView's bridge).
package org.apache.cordova;

import org.json.JSONObject;

public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public boolean isFinished() {
        return finished;
    }

    public void success() {
        send(true, "null");
    }

    public void success(JSONObject message) {
        send(true, message == null ? "null" : message.toString());
    }

    public void error(String message) {
        send(false, JSONObject.quote(message));
    }

    private void send(boolean ok, String payload) {
        if (finished) {
            return;
        }
        finished = true;
        webView.sendPluginResult(callbackId, ok, payload);
    }
}
