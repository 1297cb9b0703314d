// Stand-in for the customised Cordova's CordovaWebView (org.apache.cordova), written from this
// project's call sites: a WebView that reports its loads to an OnLoadListener, lets an IWebClient
// take over links, and routes a page's exec(service, action, args) to the plugin that
// res/xml/config.xml names for the service. The page calls
// window.cordovaNative.exec(service, action, callbackId, argsJson), or cordova.exec(success, fail,
// service, action, args) once the page has loaded; answers come back through
// cordova.callbackFromNative(callbackId, ok, message).
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class CordovaWebView extends WebView {

    /** The stages of a page load. */
    public interface OnLoadListener {
        void onReceivedTitle(CordovaWebView view, String title);

        void onLoadstart(CordovaWebView view, String url);

        void onLoading(CordovaWebView view, int progress);

        void onLoadEnd(CordovaWebView view, String url);

        void onLoadError(CordovaWebView view, int errorCode);
    }

    private static final String BRIDGE_NAME = "cordovaNative";
    private static final String BRIDGE_SCRIPT = "(function(){var c=window.cordova=window.cordova||{};"
            + "if(c.exec)return;var n=0,cb={};"
            + "c.exec=function(ok,fail,service,action,args){var id=service+(n++);cb[id]=[ok,fail];"
            + BRIDGE_NAME + ".exec(service,action,id,JSON.stringify(args||[]));};"
            + "c.callbackFromNative=function(id,success,msg){var f=cb[id];delete cb[id];"
            + "if(f&&f[success?0:1])f[success?0:1](msg);};})();";

    private final Map<String, String> pluginClasses = new HashMap<String, String>();
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();
    private OnLoadListener onLoadListener;
    private CordovaWebViewClient.IWebClient iWebClient;

    public CordovaWebView(Context context) {
        super(context);
        setup();
    }

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new CordovaWebViewClient(this));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (onLoadListener != null) {
                    onLoadListener.onLoading(CordovaWebView.this, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (onLoadListener != null) {
                    onLoadListener.onReceivedTitle(CordovaWebView.this, title);
                }
            }
        });
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        readConfig();
    }

    /** Reads the feature entries of res/xml/config.xml: service name to plugin class. */
    private void readConfig() {
        Context ctx = getContext();
        int id = ctx.getResources().getIdentifier("config", "xml", ctx.getPackageName());
        if (id == 0) {
            return;
        }
        XmlResourceParser xml = ctx.getResources().getXml(id);
        try {
            String service = null;
            for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("feature".equals(xml.getName())) {
                    service = xml.getAttributeValue(null, "name");
                } else if ("param".equals(xml.getName()) && service != null
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    pluginClasses.put(service, xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad res/xml/config.xml", e);
        } finally {
            xml.close();
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    OnLoadListener getOnLoadListener() {
        return onLoadListener;
    }

    public void setIWebClientListener(CordovaWebViewClient.IWebClient client) {
        this.iWebClient = client;
    }

    CordovaWebViewClient.IWebClient getIWebClientListener() {
        return iWebClient;
    }

    /** Loads the url; a missing one is reported as a failed load. */
    public void loadUrlIntoView(String url) {
        if (url == null || url.length() == 0) {
            if (onLoadListener != null) {
                onLoadListener.onLoadError(this, CordovaWebViewClient.ERROR_BAD_URL);
                onLoadListener.onLoadEnd(this, url);
            }
            return;
        }
        loadUrl(url);
    }

    void injectBridgeScript() {
        evaluateJavascript(BRIDGE_SCRIPT, null);
    }

    /** Runs a plugin action on the main thread; an unknown service or action answers an error. */
    public void exec(String service, String action, String callbackId, String argsJson) {
        CallbackContext callback = new CallbackContext(callbackId, this);
        try {
            CordovaPlugin plugin = getPlugin(service);
            JSONArray args = new JSONArray(argsJson == null ? "[]" : argsJson);
            if (plugin == null || !plugin.execute(action, new CordovaArgs(args), callback)) {
                callback.error("no action " + service + "." + action);
            }
        } catch (JSONException e) {
            callback.error(e.getMessage());
        }
    }

    private CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        String className = pluginClasses.get(service);
        if (plugin == null && className != null) {
            try {
                plugin = (CordovaPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plugin " + className, e);
            }
            plugin.initialize(this);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    void sendPluginResult(final String callbackId, final boolean ok, final String payload) {
        final String js = "window.cordova&&cordova.callbackFromNative&&cordova.callbackFromNative("
                + JSONObject.quote(callbackId) + "," + ok + "," + payload + ");";
        post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(js, null);
            }
        });
    }

    public final class Bridge {
        @JavascriptInterface
        public void exec(final String service, final String action, final String callbackId,
                final String argsJson) {
            post(new Runnable() {
                @Override
                public void run() {
                    CordovaWebView.this.exec(service, action, callbackId, argsJson);
                }
            });
        }
    }
}
