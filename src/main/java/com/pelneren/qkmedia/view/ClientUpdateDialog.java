/*
 * Builds the app-update dialog: Builder collects a message, version, description and two click
 * handlers, and create() inflates the layout into a themed dialog and fills it. The version is
 * drawn in a highlight color, the description area wraps or gets a fixed height by its length, and
 * each button appears only when its handler is set. create() and the update button each write an
 * entry through ClientUpdate.addUpdateLog with the version, and StringTest counts line breaks for
 * the height rule.
 */
package com.pelneren.qkmedia.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.update.ClientUpdate;
import com.pelneren.util.PhoneHelper;

public class ClientUpdateDialog extends Dialog {
    public ClientUpdateDialog(Context context) {
        super(context);
    }

    public ClientUpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each setter returns the builder for chaining; values left unset stay null.
     */
    public static class Builder {
        private Context context;
        private String message;
        private String version;
        private String description;
        private View.OnClickListener updateButtonClickListener;
        private View.OnClickListener ignoreButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setUpdateButtonOnClicklistener(
                View.OnClickListener listener) {
            this.updateButtonClickListener = listener;
            return this;
        }

        public Builder setIgnoreButtonOnClicklistener(
                View.OnClickListener listener) {
            this.ignoreButtonClickListener = listener;
            return this;
        }

        /**
         * Every call builds a new dialog and writes a log entry, whether or not the dialog is then
         * shown.
         */
        public ClientUpdateDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom theme
            final ClientUpdateDialog dialog = new ClientUpdateDialog(context,
                    R.style.Dialog2);
            View layout = inflater.inflate(R.layout.dialog_client_update, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the message
            TextView client_update_msg = (TextView) layout
                    .findViewById(R.id.client_update_msg);
            client_update_msg.setText(message);
            // The span starts at index 6, just after the six-character prefix, so only the version
            // text gets the highlight color; exclusive-inclusive lets text added at the end share
            // it.
            SpannableString sp = new SpannableString("最新版本: " + version);
            sp.setSpan(new ForegroundColorSpan(0xff21a1f2), 6, sp.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            TextView client_update_version = (TextView) layout
                    .findViewById(R.id.client_update_version);
            client_update_version.setText(sp);
            
            ScrollView client_update_scroll = (ScrollView) layout
            .findViewById(R.id.client_update_scroll);
            if (description != null && description.length() > 0) {
            	StringTest st=dialog.new StringTest();
            	// count is the number of newline characters in the description.
            	int count=st.countStr(description, "\n");       
            	// short descriptions wrap, longer ones get a fixed scroll height
            	if(description.length()<80&&count<3){
            		ViewGroup.LayoutParams empty_feedback_up_params = client_update_scroll.getLayoutParams();
                    empty_feedback_up_params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    client_update_scroll.setLayoutParams(empty_feedback_up_params);
            	}else{
            		ViewGroup.LayoutParams empty_feedback_up_params = client_update_scroll.getLayoutParams();
                    empty_feedback_up_params.height = PhoneHelper.dip2px(context, 110);
                    client_update_scroll.setLayoutParams(empty_feedback_up_params);
            	}
                TextView client_update_des = (TextView) layout
                        .findViewById(R.id.client_update_des);
                client_update_des.setText(description);
            } else {
                // With no description both the scroll area and its title are hidden.
                client_update_scroll.setVisibility(View.GONE);
                TextView client_update_des = (TextView) layout
                        .findViewById(R.id.client_update_des_title);
                client_update_des.setVisibility(View.GONE);
            }
            Button updateBtn = (Button) layout
                    .findViewById(R.id.client_btn_update);
            Button ignoreBtn = (Button) layout
                    .findViewById(R.id.client_btn_ignore);

            // A button without a handler is hidden; this code does not dismiss the dialog on
            // either click, so callers handle that.
            if (ignoreButtonClickListener != null) {
            	ignoreBtn.setOnClickListener(ignoreButtonClickListener);
                ignoreBtn.setVisibility(View.VISIBLE);
            } else {
                ignoreBtn.setVisibility(View.GONE);
            }

            if (updateButtonClickListener != null) {
                // The supplied handler runs only after the update log entry is written.
                updateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClientUpdate.addUpdateLog(context,
                                1, version);
                        updateButtonClickListener.onClick(v);
                    }
                });
                updateBtn.setVisibility(View.VISIBLE);
            } else {
                updateBtn.setVisibility(View.GONE);
            }

            dialog.getWindow().setWindowAnimations(R.style.dialog_anim_style);
            // Touches outside the dialog do not close it.
            dialog.setCanceledOnTouchOutside(false);
            ClientUpdate.addUpdateLog(context,
                    0, version);
            return dialog;
        }
    }
    /**
     * An inner class, so it is created through a dialog instance as create() does; counter lives
     * on the instance, so each count needs a fresh StringTest.
     */
    class StringTest{
    	int counter=0;
    	/**
    	 * Counts recursively: each hit adds one to counter and recurses on the text after it. For
    	 * a, b and c separated by two newlines, the first call counts 1, the second 2, the third
    	 * finds none and returns 0, and the first call returns counter, 2; no match returns 0.
    	 */
    	public int countStr(String target,String str) {
        	
    		  if(target.indexOf(str)!=-1){
    			  if(target.indexOf(str)!=-1)
    			   {
    			    counter++;
    			   countStr(target.substring(target.indexOf(str)+str.length()),str);
    			   return counter;
    			  }else
    			  {
    			   return counter;
    			  }
    		  }
    		  return 0;
    		 }
    	}
}
