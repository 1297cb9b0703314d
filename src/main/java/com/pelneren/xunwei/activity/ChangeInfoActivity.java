/*
 * Edits one text value (address, nickname or profile) and returns it to the caller as the "result"
 * extra with RESULT_OK. The integer "type" extra is mapped to a mode in getChangeType, and only if
 * it is present does initView set the label, title, length limit and a live character counter for
 * that mode. The EXTRA_HINT value, if given, prefills the field selected so typing replaces it.
 */
package com.pelneren.xunwei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelneren.base.BaseActivity;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.view.FontEditView;
import com.pelneren.xunwei.view.FontTextView;
import com.pelneren.xunwei.view.MyToast;

@ContentView(R.layout.activity_change_info)
public class ChangeInfoActivity extends BaseActivity {
	@ViewInject(R.id.activity_change_info_edit)
	FontEditView nameEdit;
	@ViewInject(R.id.activity_change_info_tv)
	FontTextView infoTv;
	@ViewInject(R.id.activity_change_name_sub)
	FontTextView submit;
	@ViewInject(R.id.activity_change_info_text_count)
	FontTextView textCount;
	/**
	 * Intent key for the current value, used to prefill the field and the counter.
	 */
	public static final String EXTRA_HINT = "extra_hint";
	private final int Max_NICK_STRING_LENGHT = 15;
	private final int Max_PROFILE_STRING_LENGHT = 50;
	/**
	 * Stays -1 until getChangeType maps the type extra; an unmapped value leaves it -1.
	 */
	int initMode = -1;
	private static final int INIT_MODE_ADDRESS = 1;
	private static final int INIT_MODE_NAME = 2;
	private static final int INIT_MODE_PROFILE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a type extra the views are left unconfigured, though the screen still shows.
		if (getChangeType())
			initView();
	}

	private void initView() {
		Logger.i(TAG, "init", "");
		Intent intent = this.getIntent();
		String hint = null;
		if (intent != null) {
			hint = intent.getStringExtra(EXTRA_HINT);
		}
		switch (initMode) {
		// Address mode sets only the label: no title, length filter, counter or watcher.
		case INIT_MODE_ADDRESS:
			infoTv.setText("地址");
			break;
		case INIT_MODE_NAME:
			infoTv.setText("昵称");
			this.setTitle("修改昵称");
			nameEdit.setHint("新的昵称");
			// The LengthFilter stops input at 15 characters, so the counter never exceeds "15/15".
			nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Max_NICK_STRING_LENGHT)});
			if(!TextUtils.isEmpty(hint)){
				nameEdit.setText(hint);
				// Selecting all lets the first keystroke replace the prefilled value.
				nameEdit.selectAll();
				// For example, a hint of "Tom" shows "3/15".
				textCount.setText(hint.length()+"/"+Max_NICK_STRING_LENGHT);
			}else{
				textCount.setText("0"+"/"+Max_NICK_STRING_LENGHT);
			}
			// Keeps the counter in step with each edit, including deletions.
			nameEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					textCount.setText(s.length()+"/"+Max_NICK_STRING_LENGHT);
				}
			});
			break;
		case INIT_MODE_PROFILE:
			infoTv.setText("简介");
			this.setTitle("简介");
			nameEdit.setHint("新的简介");
			// Same setup as the nickname mode, with a 50-character cap.
			nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Max_PROFILE_STRING_LENGHT)});
			if(!TextUtils.isEmpty(hint)){
				nameEdit.setText(hint);
				nameEdit.selectAll();
				textCount.setText(hint.length()+"/"+Max_PROFILE_STRING_LENGHT);
			}else{
				textCount.setText("0"+"/"+Max_PROFILE_STRING_LENGHT);
			}
			nameEdit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					textCount.setText(s.length()+"/"+Max_PROFILE_STRING_LENGHT);
				}
			});
			break;
		}
	}

	@OnClick(R.id.activity_change_name_sub)
	public void onclick(View view) {
		Logger.i(TAG, "init", "");
		switch (view.getId()) {
		case R.id.activity_change_name_sub:
			submitChange();
			break;
		default:
			break;
		}
	}

	private boolean getChangeType() {
		Logger.i(TAG, "change_info", "");
		// -1 is the default when the extra is missing. Any other value returns true, even one
		// outside 200/300/400, which leaves initMode at -1 so no branch in initView matches.
		int type = this.getIntent().getIntExtra("type", -1);
		if (type == -1) {
			Logger.e(TAG, "init", "type Error");
			return false;
		} else {
			// menu codes sent by the caller: 300 address, 200 nickname, 400 profile
			if (type == 300) {
				initMode = INIT_MODE_ADDRESS;
				Logger.i(TAG, "init", "initMode=ADDRESS");
			} else if (type == 200) {
				initMode = INIT_MODE_NAME;
				Logger.i(TAG, "init", "initMode=NAME");
			} else if (type == 400) {
				initMode = INIT_MODE_PROFILE;
				Logger.i(TAG, "init", "initMode=PROFILE");
			}
			return true;
		}
	}

	/**
	 * An empty field only warns in the nickname and profile modes, so in address mode an empty
	 * submit does nothing visible.
	 */
	private void submitChange() {
		Logger.i(TAG, "submit", "");
		if (TextUtils.isEmpty(nameEdit.getText())) {
			if (initMode == INIT_MODE_NAME) {
				this.showToast("请输入昵称", MyToast.ToastType.warn);
			} else if (initMode == INIT_MODE_PROFILE) {
				this.showToast("请输入简介", MyToast.ToastType.warn);
			}
		} else {
			Intent result = new Intent();
			// The caller reads the edited text from the "result" extra.
			result.putExtra("result", String.valueOf(nameEdit.getText()));
			this.setResult(RESULT_OK, result);
			this.finish();
		}
	}

	/**
	 * Finishing without setResult reports RESULT_CANCELED, so the caller keeps the old value.
	 */
	@Override
	protected void onClickLeftBtn(View leftBtn) {
		finish();
	}
}
