/*
 * Inflates the new-net-image layout through BaseView, whose four image views and text view are
 * bound to fields by @ViewInject ids; setText writes to that text view.
 */
package com.pelneren.qkmedia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneren.base.BaseView;
import com.pelneren.base.ViewInject;
import com.pelneren.qkmedia.R;

public class NewNetImageView extends BaseView{

	@ViewInject(id = R.id.id_net_image_1)
	ImageView netImage1;
	@ViewInject(id = R.id.id_net_image_2)
	ImageView netImage2;
	@ViewInject(id = R.id.id_net_image_3)
	ImageView netImage3;
	@ViewInject(id = R.id.id_net_image_4)
	ImageView netImage4;
	@ViewInject(id = R.id.id_net_image_text)
	TextView textView;
	Context context;
	public NewNetImageView(Context context) {
		this(context, null);
	}
	public NewNetImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public NewNetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		// Every constructor ends here, and the layout resource reaches BaseView from the
		// four-argument form.
		this(context, attrs, 0, 0);
	}
	public NewNetImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, R.layout.layout_new_net_imageview);
		this.context = context;
	}
	
	public void setText(CharSequence text) {
		// The text view must already have been injected when this is called.
		textView.setText(text);
	}
}
