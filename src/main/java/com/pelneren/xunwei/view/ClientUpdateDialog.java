/*
 * Builds the update prompt dialog. The Builder stores the message, version, description and two
 * optional listeners, and create() reads them once to inflate and fill the layout, size the
 * description area and show only the buttons that have listeners. ClientUpdate.addUpdateLog is
 * called with code 0 when the dialog is built and with 1 when update is tapped. All setters must
 * be called before create().
 */
package com.pelneren.xunwei.view;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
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
    public ClientUpdateDialog(Context context, int theme){
        super(context, theme);
    }

    public ClientUpdateDialog(Context context){
        super(context);
    }

    public static class Builder {
        private Context context;
        private String message;
        private View.OnClickListener updateButtonClickListener, ignoreButtonClickListener;

        private String description, version;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setDescription(String des) {
            description = des;
            return this;
        }

        public Builder setVersion(String ver) {
            version = ver;
            return this;
        }

        public Builder setUpdateButtonOnClicklistener(View.OnClickListener l) {
            updateButtonClickListener = l;
            return this;
        }

        public Builder setIgnoreButtonOnClicklistener(View.OnClickListener l) {
            ignoreButtonClickListener = l;
            return this;
        }

        public ClientUpdateDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final ClientUpdateDialog dialog = new ClientUpdateDialog(context, R.style.Dialog2);
            View layout = inflater.inflate(R.layout.dialog_client_update, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) layout.findViewById(R.id.client_update_msg)).setText(message);
            
            // The label prefix is six characters long (four characters, a colon and a space), so
            // the span from index 6 colors only the version. A null version is concatenated as the
            // text null.
            SpannableString sp = new SpannableString("最新版本: " + version);
            // SPAN_EXCLUSIVE_INCLUSIVE also extends the color to any text inserted at the end of
            // the span.
            sp.setSpan(new ForegroundColorSpan(0xFF21A1F2), 6, sp.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ((TextView) layout.findViewById(R.id.client_update_version)).setText(sp);
            ScrollView sv = (ScrollView) layout.findViewById(R.id.client_update_scroll);
            if(description != null && description.length()>0){
                // A fresh StringTest is used for each count because its counter is kept in the
                // instance.
                int enterKeyNum = new StringTest().countStr(description, "\n");
                // short descriptions wrap their content, longer ones get a fixed scroll height
                if(description.length() < 80 && enterKeyNum < 3) {
                    ViewGroup.LayoutParams params = sv.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    sv.setLayoutParams(params);
                }
                else {
                    ViewGroup.LayoutParams params = sv.getLayoutParams();
                    params.height = PhoneHelper.dip2px(context, 110);
                    sv.setLayoutParams(params);
                }
                ((TextView) layout.findViewById(R.id.client_update_des)).setText(description);
            }
            else{
                // With no description, both the scroll area and its title are hidden.
                sv.setVisibility(View.GONE);
                layout.findViewById(R.id.client_update_des_title).setVisibility(View.GONE);
            }

            Button updateBtn = ((Button) layout.findViewById(R.id.client_btn_update));
            Button ignoreBtn = ((Button) layout.findViewById(R.id.client_btn_ignore));
            // Each button is shown only when a listener was set for it.
            if (ignoreButtonClickListener != null) {
                ignoreBtn.setOnClickListener(ignoreButtonClickListener);
                ignoreBtn.setVisibility(View.VISIBLE);
            }
            else {
                ignoreBtn.setVisibility(View.GONE);
            }

            if(updateButtonClickListener != null) {
                updateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap is logged with code 1 before the caller's listener runs.
                        ClientUpdate.addUpdateLog(context, 1, version);
                        updateButtonClickListener.onClick(v);
                    }
                });
                updateBtn.setVisibility(View.VISIBLE);
            }
            else {
                updateBtn.setVisibility(View.GONE);
            }

            dialog.getWindow().setWindowAnimations(com.pelneren.qkad.R.style.dialog_anim_style);
            dialog.setCanceledOnTouchOutside(false);
            // This log call runs on every create() call, whether or not the dialog is later shown.
            ClientUpdate.addUpdateLog(context, 0, version);

            return dialog;
        }

        /**
         * countStr counts non-overlapping matches by recursing on the text after each match; the
         * recursion depth equals the number of matches. Trace with a\nb\nc: the outer call raises
         * counter to 1 and the inner call raises it to 2. The innermost call finds no match and
         * returns 0, and both outer calls then return counter, which is 2.
         */
        class StringTest{
            int counter = 0;

            public int countStr(String str, String key) {

                int index = 0;
                if((str.indexOf(key) != -1) && (str.indexOf(key) != -1)) {
                    counter++;
                    countStr(str.substring(str.indexOf(key) + key.length()), key);
                    index = counter;
                }
                return index;
            }
        }

    }
}
