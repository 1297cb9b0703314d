/*
 * Shows the installed version on the about screen and hides a test entry behind the logo. The
 * version name is read from the package manager, appended to a label and partly colored. Back
 * closes the screen. Five logo taps open a dialog asking for a passphrase, and a matching entry
 * starts TestHelper.
 */
package com.pelneren.qkmedia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneren.qkmedia.base.BaseActivity;
import com.pelneren.base.ViewInject;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.testHelper.TestHelper;
import com.pelneren.qkmedia.view.MyToast;

public class AboutActivity extends BaseActivity implements View.OnClickListener
{
	@ViewInject(id=R.id.about_ver)
	TextView version;
	@ViewInject(id=R.id.about_back, click="onClick")
	ImageView back;
	@ViewInject(id=R.id.about_logo, click="onClick")
	ImageView logo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);
		// Kept if the package lookup fails, so the label still shows a version.
		String versionCode = "1.0.0";
		PackageManager pm = getPackageManager();
		try
		{
			PackageInfo pinfo = pm.getPackageInfo(getPackageName(), 0);
			versionCode = pinfo.versionName;
		} catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		SpannableString ss = new SpannableString(getString(R.string.client_update_cur_version)+ versionCode);
		// Colors from index 6 to the end. With a label of at most six characters, the whole
		// appended version, e.g. the five characters of 1.2.3, falls inside the span.
		ss.setSpan(new ForegroundColorSpan(0xff2c9bd5), 6, ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		version.setText(ss);
	}
	@Override
	public void onClick(View v)
	{
		// Only back and logo get this listener through ViewInject, so any other view reaching here
		// is the logo.
		if(v == back)
		    finish();
		else
		{
			// Counts logo taps. The fifth tap resets the count to 0 and opens the dialog, so taps
			// 6 to 10 open it again.
			imgClickNum++;
			if(imgClickNum >= 5)
			{
				imgClickNum = 0;
				showEditDialog();
			}
		}
	}
	
	int imgClickNum = 0;

	void showEditDialog()
	{
		final EditText input = new EditText(this);
		input.setHint("输入暗号");
		android.app.AlertDialog.Builder builder  = new android.app.AlertDialog.Builder(this);
		builder.setTitle("神奇功能需要对暗号").setIcon(android.R.drawable.ic_dialog_info)
				.setView(input).setNegativeButton("取消", null);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Only the end of the typed text is compared, so extra text before the phrase
				// still passes.
				if(input.getText().toString().endsWith("你妹"))
				{
					Intent intent = new Intent(AboutActivity.this,
							TestHelper.class);
					startActivity(intent);
				}else
					MyToast.getToast(AboutActivity.this, "想蒙混过关，没门。。");
			}
		});
		builder.setCancelable(true);
		builder.show();
	}
}
