/*
 * Shows a guide layout whose button closes the screen. On Honeycomb and later, a touch outside the
 * window does not close it.
 */
package com.baidu.androidstore.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.baidu.androidstore.R;

@SuppressLint("NewApi")
public class AutoInstallGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_install_guide_view);
        // setFinishOnTouchOutside exists only from API 11, so the call is guarded by this version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }
        findViewById(R.id.btn_auto_install_guide).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
