/*
 * Tile view that BaseView builds from a layout, the main-item layout by default. The constructor
 * reads the MainItem styleable attributes and applies the title, description, icons, text sizes,
 * colours and root background straight to the injected child views. It then loads the press and
 * release animations, falling back to built-in ones. onTouchEvent plays those animations on the
 * root layout while the item is clickable, and still passes every event to the platform handler.
 * The title is hidden when no title text was given, and setDesText replaces the description later.
 */
package com.pelneren.qkmedia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneren.base.BaseView;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;

public class MainItem extends BaseView {
	private static final String TAG = "MainItem";

	/**
	 * 15sp converted to pixels with the current display metrics; at a scaled density of 2 this
	 * gives 30.
	 */
	int defualtTitleSize = (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
	int defualtDesSize = (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());

	@ViewInject(id = R.id.id_mainitem_title)
	TextView title;
	@ViewInject(id = R.id.id_mainitem_upperright_icon)
	ImageView upperRightIcon;
	@ViewInject(id = R.id.id_mainitem_center_icon)
	ImageView centerIcon;
	@ViewInject(id = R.id.id_mainitem_des)
	TextView des;
	@ViewInject(id = R.id.id_mainitem_root)
	RelativeLayout root;
	String desText;
	float desTextSize;
	int desTextColor;
	String titleText;
	float titleTextSize;
	int titleTextColor;
	int centerIconResource;
	Drawable backgroud;
	Animation animationClickDown;
	Animation animationClickUp;

	Context context;

	public MainItem(Context context) {
		this(context, null);
	}

	public MainItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MainItem(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, R.layout.item_of_main_view);
	}

	public MainItem(Context context, AttributeSet attrs, int defStyle, int resId) {
		super(context, attrs, defStyle, resId);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MainItem);
		int attA = -1;
		// indices into R.styleable.MainItem
		for (int i = 0; i < a.getIndexCount(); i++) {
			// getIndex returns the styleable position of an attribute that was actually set, so
			// only attributes present in XML are applied and the others keep the layout's values.
			attA = a.getIndex(i);
			switch (attA) {
			case 0:
				// A resource reference wins; a literal string is the fallback, and it is null when
				// neither is given.
				int tresId = a.getResourceId(0, 0);
				if (tresId > 0) {
					titleText = context.getString(tresId);
				} else {
					titleText = a.getString(0);
				}
				title.setText(titleText);
				break;
			case 4:
				int rresId = a.getResourceId(4, 0);
				if (rresId > 0) {
					// getDimension already returns pixels, which is why setTextSize below uses
					// COMPLEX_UNIT_PX; passing SP there would scale the size a second time.
					titleTextSize = context.getResources().getDimension(rresId);
				} else {
					titleTextSize = a.getDimension(4, 0);
				}
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
				break;
			case 6:
				titleTextColor = a.getColor(6, 0);
				title.setTextColor(titleTextColor);
				break;

			case 2:
				centerIconResource = a.getResourceId(2, 0);
				centerIcon.setImageResource(centerIconResource);
				break;
			case 3:
				int lresId = a.getResourceId(3, 0);
				if (lresId > 0) {
					desText = context.getString(lresId);
				} else {
					desText = a.getString(3);
				}
				des.setText(desText);
				break;
			case 5:
				int mresId = a.getResourceId(5, 0);
				if (mresId > 0) {
					desTextSize = context.getResources().getDimension(mresId);
				} else {
					desTextSize = a.getDimension(5, 0);
				}
				des.setTextSize(TypedValue.COMPLEX_UNIT_PX, desTextSize);
				break;
			case 7:
				desTextColor = a.getColor(7, 0);
				des.setTextColor(desTextColor);
				break;
			case 8:
				Drawable drawable = a.getDrawable(8);

				backgroud = drawable;
				// The background goes on the inner root layout, the same view the click animations
				// move.
				root.setBackgroundDrawable(backgroud);
				break;
			case 1:
				// With no icon attribute the icon keeps whatever the layout gave it.
				int riconId = a.getResourceId(1, 0);
				if (riconId > 0) {
					upperRightIcon.setImageResource(riconId);
				}
				break;
			}
		}


		// Indices 9 and 10 are read outside the loop, so the default animations load even when the
		// XML sets neither attribute.
		int animResId=0;
		animResId=a.getResourceId(9, 0);
		if(animResId!=0)
		{
			animationClickDown=AnimationUtils.loadAnimation(context, animResId);
		}else
		{
			animationClickDown=AnimationUtils.loadAnimation(context, R.anim.anim_main_item_click);
		}

		animResId=a.getResourceId(10, 0);
		if(animResId!=0)
		{
			animationClickUp=AnimationUtils.loadAnimation(context, animResId);
		}else{
			animationClickUp=AnimationUtils.loadAnimation(context, R.anim.anim_main_item_click_up);
		}
		// An empty title string also hides the title, so the description can take its place.
		if(TextUtils.isEmpty(titleText))
		{
			title.setVisibility(View.GONE);
		}

		// Recycled only after the animation reads, because the TypedArray must not be used once it
		// is returned.
		a.recycle();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Logger.d(TAG, TAG, "event={}",event.getAction());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only the root layout animates, not this view itself, so the touch area stays still
			// while the content shrinks.
			if(animationClickDown!=null&&animationClickUp!=null&&isClickable())
			root.startAnimation(animationClickDown);
			break;
		case MotionEvent.ACTION_CANCEL:
		// CANCEL is handled like UP so that a drag off the item still plays the release animation
		// and restores the item.
		case MotionEvent.ACTION_UP:
			if(animationClickDown!=null&&animationClickUp!=null&&isClickable())
				root.startAnimation(animationClickUp);
			break;
		default:
			break;
		}
		// Returning the platform result keeps normal click and long-click handling.
		return super.onTouchEvent(event);
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
	}
	
	public void setDesText(CharSequence test)
	{
		des.setText(test);
	}

}
