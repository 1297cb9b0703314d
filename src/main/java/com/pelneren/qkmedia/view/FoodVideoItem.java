/*
 * A list item view whose click opens VideoInfoActivity for its FoodVideo when the network check
 * allows it, and otherwise shows a toast. setVideo must be called for the item to respond, because
 * the click listener is attached only there.
 */
package com.pelneren.qkmedia.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.pelneren.base.BaseView;
import com.pelneren.base.ViewInject;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.VideoInfoActivity;
import com.pelneren.qkmedia.data.FoodVideo;
import com.pelneren.qkmedia.system.ClientManager;
import com.pelneren.qkmedia.system.NetworkManager;

public class FoodVideoItem extends BaseView {

	@ViewInject(id = R.id.food_video_item_video_image)
	ImageView videoImage;

	@ViewInject(id = R.id.food_video_item_buy)
	ImageView buyImage;

	public FoodVideoItem(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.food_video_item);
	}

	public void setVideo(final FoodVideo video) {
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled on the first tap to stop repeat launches; enabled again when the
				// toast path is taken.
				FoodVideoItem.this.setClickable(false);
				// Opening is allowed when isDifiNetwork reports true, or whenever ClientManager's
				// isAnyNetVideo returns true.
				if (NetworkManager.getInstance().isDifiNetwork()
						|| ClientManager.getInstance().isAnyNetVideo()) {
					Intent it = new Intent(getContext(), VideoInfoActivity.class);
					it.putExtra("video", video);
					it.putExtra("from", "video_page");
					getContext().startActivity(it);
				} else {
					MyToast.getToast(getContext(),
							getContext().getString(R.string.video_play_no_difi));
					FoodVideoItem.this.setClickable(true);
				}
			}
		});
	}
}
