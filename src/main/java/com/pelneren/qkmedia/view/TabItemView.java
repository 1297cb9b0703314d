/*
 * One tab with an icon, a badge, a title and an underline. setSelected passes the selected state
 * to these subviews and the root. Clicks on the root are forwarded with this item as the source,
 * so TabBar can read getIndex. isShowed records that the badge has already been shown once.
 */
package com.pelneren.qkmedia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneren.base.BaseView;
import com.pelneren.base.ViewInject;
import com.pelneren.qkmedia.R;

public class TabItemView extends BaseView implements View.OnClickListener {

	@ViewInject(id = R.id.tab_root)
	private View mRoot;

	@ViewInject(id = R.id.tab_line)
	private TextView mLine;
	
	@ViewInject(id = R.id.tab_image)
	private ImageView mImage;

	@ViewInject(id = R.id.tab_image_tag)
	private ImageView mImageTag;

	@ViewInject(id = R.id.tab_title)
	private TextView mTitle;

	private int index;

	private boolean isShowed;

	/**
	 * Read by TabBar.setItemSelected; false stops this tab from becoming the selected one.
	 */
	public boolean isCanSelected=true;
	public void setTabImageDrawable(Drawable drawable) {
		if (drawable != null) {
			mImage.setImageDrawable(drawable);
		}
	}

	/**
	 * A null or recycled bitmap is skipped and the current image is kept.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			mImage.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		// Passes this item, not mRoot, so the receiver can cast it to TabItemView.
		if (v == mRoot && onClickListener != null) {
			onClickListener.onClick(this);
		}
	}

	public TabItemView(Context context, int index) {
		super(context, null, R.layout.tab_view);
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public boolean isShowed() {
		return isShowed;
	}

	/**
	 * The badge appears only while isShowed is false. Any later call hides it, even with a
	 * drawable, until setShowed(false) is called. A null drawable always hides it.
	 */
	public void setImageTagDrawable(Drawable drawable) {
		if (drawable != null && !isShowed()) {
			mImageTag.setVisibility(View.VISIBLE);
			mImageTag.setImageDrawable(drawable);
			setShowed(true);
		} else {
			mImageTag.setVisibility(View.GONE);
		}
	}

	/**
	 * Only mRoot receives the click listener, so clicks are caught on the root and relayed through
	 * onClick above.
	 */
	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
		mRoot.setOnClickListener(this);
	}

	@Override
	public void setSelected(boolean selected) {
		mImage.setSelected(selected);
		mTitle.setSelected(selected);
		mRoot.setSelected(selected);
		mLine.setSelected(selected);
	}
	
	public void setSelector(Drawable selectedDrawable){
		mImage.setImageDrawable(selectedDrawable);
	}

	public void setShowed(boolean isShowed) {
		this.isShowed = isShowed;
	}

	public void setTabImageResource(int img) {
		mImage.setImageResource(img);
	}

	public void setTitle(int id) {
		mTitle.setText(id);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	OnClickListener onClickListener;
}
