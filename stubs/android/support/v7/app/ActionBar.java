// Stand-in for appcompat-v7's ActionBar (android.support.v7.app), which no registry serves as a
// jar: a bar above the activity's content that shows an inflated custom view.
package android.support.v7.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ActionBar {
    private final FrameLayout container;
    private View customView;
    private boolean showCustom;

    ActionBar(FrameLayout container) {
        this.container = container;
    }

    public void setCustomView(int resId) {
        setCustomView(LayoutInflater.from(container.getContext()).inflate(resId, container, false));
    }

    public void setCustomView(View view) {
        if (customView != null) {
            container.removeView(customView);
        }
        customView = view;
        if (view != null) {
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.setVisibility(showCustom ? View.VISIBLE : View.GONE);
            container.addView(view);
        }
    }

    public View getCustomView() {
        return customView;
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        this.showCustom = showCustom;
        if (customView != null) {
            customView.setVisibility(showCustom ? View.VISIBLE : View.GONE);
        }
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return container.getVisibility() == View.VISIBLE;
    }
}
