// Stand-in for LiteAsync's SimpleTask (com.litesuits.android.async): an AsyncTask whose
// doInBackground takes no arguments. Not generic, so a raw subclass keeps get()'s Response type.
package com.litesuits.android.async;

import com.litesuits.http.response.Response;

public abstract class SimpleTask extends AsyncTask<Object, Object, Response> {

    @Override
    protected final Response doInBackground(Object... params) {
        return doInBackground();
    }

    protected abstract Response doInBackground();
}
