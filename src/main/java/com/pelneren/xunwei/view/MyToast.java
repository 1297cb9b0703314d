/*
 * Shows a custom toast with an icon and a message, centred and offset 180 pixels down. Only the
 * latest toast is kept: getToast cancels the previous one before creating and showing a new one.
 */
package com.pelneren.xunwei.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelneren.qkmedia.R;

public class MyToast {

	private static Toast toast =null;
	
	/**
	 * Indexed by ToastType.ordinal(), so its order must match the enum: success, wrong, warn,
	 * neterror.
	 */
	public static int[] icon = { R.drawable.toast_success, R.drawable.toast_wrong,R.drawable.toast_warn,R.drawable.toast_wifi };
	
	public static enum ToastType{
		success,wrong,warn,neterror;
	}
	
	public static Toast getToast(Context context,String hint,ToastType type) {

		if (toast != null) {
			toast.cancel();
			toast = createToast(context, hint, type);
		}else {
			toast = createToast(context, hint, type);
		}
		return toast;
	}
	
	
	static Toast createToast(Context context,String hint,ToastType type){
		View layout = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
		TextView title = (TextView)layout.findViewById(R.id.toast_text);
		ImageView toastImage = (ImageView)layout.findViewById(R.id.toast_image);
		toastImage.setImageResource(icon[type.ordinal()]);
		title.setText(hint);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 180);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		// The toast is already showing when it is returned to the caller.
		toast.show();	
		return toast;
	}
}
