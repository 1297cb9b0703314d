/*
 * Keeps a single static toast with a custom view. Each getToast call cancels the previous toast
 * and creates a new one, so only the latest text shows.
 */
package com.pelneren.qkmedia.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelneren.qkmedia.R;

public class MyToast {
	
	private static Toast toast = null;
	
	public static Toast getToast(Context context, String text){
		if (toast != null) {
			toast.cancel();
			toast = createToast(context, text);
		}else{
			toast = createToast(context, text);
		}
		return toast;
	}
	
	/**
	 * The inflated toast_view layout must contain toast_text. The toast is shown here, placed
	 * 180px below the centre, so callers get an already visible toast.
	 */
	static Toast createToast(Context context ,String text){
		View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
	    ((TextView) toastRoot.findViewById(R.id.toast_text)).setText(text);
	    Toast toast = new Toast(context);
	    toast.setGravity(Gravity.CENTER, 0, 180);
	    toast.setDuration(Toast.LENGTH_SHORT);
	    toast.setView(toastRoot);
	    toast.show();
	    return toast;
	}
}
