/*
 * Shows the app's about screen: the title joins two string resources, and the phone, company and
 * version labels are filled once in onCreate. The version text comes from the installed package's
 * version name, put into a format string resource. Tapping the description label opens
 * PlayerActivity, and the left title button closes the screen.
 */
package com.pelneren.xunwei.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelneren.base.BaseActivity;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.view.FontTextView;

@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {
	@ResInject(id = com.pelneren.qkmedia.R.string.app_name, type = ResType.String)
	String appName;
	@ResInject(id = R.string.str_title_about, type = ResType.String)
	String about;
	@ResInject(id = R.string.str_version, type = ResType.String)
	String versionStr;
	@ResInject(id = R.string.str_phone, type = ResType.String)
	String phoneStr;
	@ResInject(id = R.string.str_company, type = ResType.String)
	String companyStr;
	@ViewInject(R.id.id_about_company)
	FontTextView company;
	@ViewInject(R.id.id_about_phone)
	FontTextView phone;
	@ViewInject(R.id.id_about_version)
	FontTextView version;
	@ViewInject(R.id.id_about_logo)
	ImageView logo;
	@ViewInject(R.id.id_about_des)
	FontTextView desbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The about text comes first, then the app name, with no separator between them.
		setTitle(about + appName);
		initView();
	}

	@Override
	protected void onClickLeftBtn(View btn) {
		finish();
	}

	private void initView() {
		// If the lookup throws, an empty PackageInfo takes its place so the format below still
		// runs, with a null version name.
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		if (packageInfo == null)
			packageInfo = new PackageInfo();
		// versionStr is a format pattern from resources, and the version name fills its
		// placeholder.
		String versionString = String.format(versionStr,
				packageInfo.versionName);
		phone.setText(phoneStr);
		version.setText(versionString);
		company.setText(companyStr);
	}
	
	@OnClick(R.id.id_about_des)
	private void onClickDesBtn(View view){
		Intent intent = new Intent(this,PlayerActivity.class);
		startActivity(intent);
	}

}
