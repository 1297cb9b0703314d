// Stand-in for Cordova's CordovaArgs (org.apache.cordova): the arguments a page passes to a plugin.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaArgs {
    private final JSONArray baseArgs;

    public CordovaArgs(JSONArray args) {
        this.baseArgs = args;
    }

    public String getString(int index) throws JSONException {
        return baseArgs.getString(index);
    }
}
