// Stand-in for appcompat-v7's ActionBarActivity (android.support.v7.app), which no registry serves
// as a jar. On support-v4's FragmentActivity it lays the window out as the action bar above a
// frame that holds whatever setContentView is given.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ActionBarActivity extends FragmentActivity {
    private ActionBar actionBar;
    private FrameLayout content;

    public ActionBar getSupportActionBar() {
        ensureLayout();
        return actionBar;
    }

    private void ensureLayout() {
        if (actionBar != null) {
            return;
        }
        LinearLayout frame = new LinearLayout(this);
        frame.setOrientation(LinearLayout.VERTICAL);
        FrameLayout bar = new FrameLayout(this);
        frame.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        content = new FrameLayout(this);
        frame.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(frame);
        actionBar = new ActionBar(bar);
    }

    @Override
    public void setContentView(int layoutResID) {
        ensureLayout();
        content.removeAllViews();
        getLayoutInflater().inflate(layoutResID, content);
        onContentChanged();
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ensureLayout();
        content.removeAllViews();
        content.addView(view, params);
        onContentChanged();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        ensureLayout();
        content.addView(view, params);
        onContentChanged();
    }
}
