/*
 * Shows the full text of one file. onCreate reads the path and title from the intent extras and
 * binds the views, then a background thread reads the whole file and posts it to the text view
 * while hiding the progress bar.
 */
package com.pelneren.qkmedia.testHelper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelneren.qkmedia.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

public class TextViewActivity extends Activity {

    TextView mContentText;
    String content;

    void initData() {
        new Thread() {

            @Override
            public void run() {
                try {
                    // A null or unreadable path throws here and is caught below, which leaves the
                    // progress bar showing and the text empty.
                    FileInputStream ins = new FileInputStream(path);
                    ByteArrayOutputStream basos = new ByteArrayOutputStream();

                    byte[] b = new byte[4096];
                    int len = -1;
                    while ((len = ins.read(b, 0, b.length)) != -1) {
                        basos.write(b, 0, len);
                    }
                    // Decoded with the platform default charset.
                    content = basos.toString();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mContentText.setText(content);
                            mLoading.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

    void initView() {
        mContentText = (TextView) findViewById(R.id.text_content);
        mLoading = (ProgressBar) findViewById(R.id.progressBar1);
    }

    String path;

    ProgressBar mLoading;

    String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_test_show_text);

        path = getIntent().getStringExtra("path");
        name = getIntent().getStringExtra("file_name");

        setTitle(name);
        // initView has to run before initData, because the runnable that initData posts uses
        // mContentText and mLoading.
        initView();
        initData();

    }

}
