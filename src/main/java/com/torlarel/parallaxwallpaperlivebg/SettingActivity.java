/*
 * Binds a seek bar to the stored parallax strength. The bar starts at the saved value, which is 50
 * by default. Every change is written straight to shared preferences, and LiveWallpaperService
 * reads that value again each time it draws a frame.
 */
package com.torlarel.parallaxwallpaperlivebg;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.torlarel.parallaxwallpaperlivebg.utils.AppUtils;

/** The live wallpaper's setting: how far its layers slide when the home screen scrolls. */
public class SettingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.ivSb).getLayoutParams().height = AppUtils.getStatusBarHeight(this);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SeekBar strengthSeekBar = findViewById(R.id.sbStrength);
        // The progress is restored before the listener is attached, so restoring it does not save
        // it back.
        strengthSeekBar.setProgress(AppUtils.getParallaxStrength());
        strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Saves on every step, whether it comes from the user or from code; apply writes
                // to disk in the background.
                AppUtils.saveParallaxStrength(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
