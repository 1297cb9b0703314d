/*
 * Shows one step of a task list item: a reward line and a description in an undone panel, with a
 * separate completed panel. setState switches panels and text styles among the idle, doing and
 * completed states, and startAnimation plays the move from the undone panel to the completed one.
 * The texts come from points, idle_des and doing_des, which setState reads at call time, so they
 * are set first.
 */
package com.pelneren.qkmedia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.pelneren.base.BaseView;
import com.pelneren.base.ViewInject;
import com.pelneren.qkmedia.R;

public class AppTaskItemStep extends BaseView {
    /**
     * State codes accepted by setState; any other value leaves the views unchanged.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_DOING = 1;
    public static final int STATUS_COMPLETED = 2;
    @ViewInject(id = R.id.app_task_list_item_step_awards)
    TextView awards;
    @ViewInject(id = R.id.app_task_list_item_step_des)
    public TextView des;
    @ViewInject(id = R.id.app_task_list_item_step_no_completed)
    View doingTaskView;
    @ViewInject(id = R.id.app_task_list_item_step_completed)
    View completedView;
    String doing_des, idle_des;
    int points;
    int curState = STATUS_IDLE;
    LayoutInflater inflater;
    Context context;

    public AppTaskItemStep(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.app_task_list_item_step);
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public String getDoing_des() {
        return doing_des;
    }

    public String getIdle_des() {
        return idle_des;
    }

    public int getPoints() {
        return points;
    }

    public void setDoing_des(String doing_des) {
        this.doing_des = doing_des;
    }

    public void setIdle_des(String idle_des) {
        this.idle_des = idle_des;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    /**
     * Idle gives a light grey panel with dark text and idle_des; doing gives the selector
     * background with white text and doing_des.
     */
    public void setState(int state) {
        switch (state) {
        case STATUS_IDLE:
            doingTaskView.setBackgroundColor(getResources().getColor(
                    R.color.color_f8f8f8));
            doingTaskView.setVisibility(View.VISIBLE);
            completedView.setVisibility(View.GONE);
            awards.setTextColor(context.getResources().getColor(
                    R.color.color_5c5e64));
            // Every X in the award string resource is replaced by points, e.g. points 20 turns X
            // into 20.
            awards.setText(getResources().getString(R.string.get_points_item_awards)
                    .replace("X", points + ""));
            des.setTextColor(context.getResources().getColor(
                    R.color.color_5c5e64));
            des.setText(idle_des);
            break;
        case STATUS_DOING:
            doingTaskView.setBackgroundResource(R.drawable.task_step_bg_selector);
            doingTaskView.setVisibility(View.VISIBLE);
            awards.setTextColor(context.getResources().getColor(
                    R.color.color_ffffff));
            awards.setText(getResources().getString(R.string.get_points_item_awards)
                    .replace("X", points + ""));
            des.setTextColor(context.getResources().getColor(
                    R.color.color_ffffff));
            des.setText(doing_des);
            completedView.setVisibility(View.GONE);
            break;
        // Completed only swaps the panels; award and description text keep whatever the last state
        // set.
        case STATUS_COMPLETED:
            doingTaskView.setVisibility(View.GONE);
            completedView.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    /**
     * The undone panel slides up by its own height over 500 ms while the completed panel slides in
     * from one height below. With fill-after off both return to their layout positions afterward;
     * hiding the undone panel when its slide ends keeps that jump back from showing.
     */
    public void startAnimation() {
        TranslateAnimation up = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.f);
        up.setFillAfter(false);
        up.setDuration(500);
        up.setInterpolator(new LinearInterpolator());
        up.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                doingTaskView.setVisibility(View.GONE);
            }
        });
        TranslateAnimation down = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.f);
        down.setFillAfter(false);
        down.setDuration(500);
        down.setInterpolator(new LinearInterpolator());
        doingTaskView.startAnimation(up);
        // The completed panel is made visible before its animation starts so the slide-in is
        // drawn.
        completedView.setVisibility(View.VISIBLE);
        completedView.startAnimation(down);

    }
}
