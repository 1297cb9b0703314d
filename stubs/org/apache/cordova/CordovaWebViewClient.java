// Stand-in for the customised Cordova's CordovaWebViewClient (org.apache.cordova): reports the
// page's load to the web view's OnLoadListener (an error is followed by the end of the load) and
// lets an IWebClient take over a link.
package org.apache.cordova;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {

    /** Takes over a link the page opens: true when it handled the link itself. */
    public interface IWebClient {
        boolean shouldOverrideUrlLoading(WebView view, String url);
    }

    private final CordovaWebView appView;

    public CordovaWebViewClient(CordovaWebView appView) {
        this.appView = appView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        IWebClient client = appView.getIWebClientListener();
        return client != null && client.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        CordovaWebView.OnLoadListener l = appView.getOnLoadListener();
        if (l != null) {
            l.onLoadstart(appView, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        CordovaWebView.OnLoadListener l = appView.getOnLoadListener();
        if (l != null) {
            l.onLoadError(appView, errorCode);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        appView.injectBridgeScript();
        CordovaWebView.OnLoadListener l = appView.getOnLoadListener();
        if (l != null) {
            l.onLoadEnd(appView, url);
        }
    }
}
