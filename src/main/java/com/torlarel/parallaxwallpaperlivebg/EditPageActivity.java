/*
 * Supplies the shared layout for the crop and adjust screens. showPage inflates it, sizes the
 * status-bar spacer, adds the subclass's page view and wires the two buttons. Done goes to the
 * subclass's onDone and back calls finish.
 */
package com.torlarel.parallaxwallpaperlivebg;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.torlarel.parallaxwallpaperlivebg.utils.AppUtils;

/** The crop and adjust screens: one page view under a top bar whose back closes with no result. */
abstract class EditPageActivity extends AppCompatActivity {
    void showPage(View page) {
        setContentView(R.layout.activity_edit_page);
        findViewById(R.id.ivSb).getLayoutParams().height = AppUtils.getStatusBarHeight(this);
        ((FrameLayout) findViewById(R.id.flPage)).addView(page);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ivDone and ivBack share this listener, so any id other than ivDone is the
                // back button.
                if (v.getId() == R.id.ivDone) {
                    onDone();
                } else {
                    finish();
                }
            }
        };
        findViewById(R.id.ivBack).setOnClickListener(clickListener);
        findViewById(R.id.ivDone).setOnClickListener(clickListener);
    }

    abstract void onDone();
}
