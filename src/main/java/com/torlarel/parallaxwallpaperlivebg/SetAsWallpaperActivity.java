/*
 * Previews the four layer sources held in SetAsWallpaperState, each loaded with Glide into its own
 * image view in the layout. The screen changes no state itself. The Set button reports the choice
 * through RESULT_OK and leaves acting on it to the caller.
 */
package com.torlarel.parallaxwallpaperlivebg;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.torlarel.parallaxwallpaperlivebg.utils.AppUtils;
import com.torlarel.parallaxwallpaperlivebg.wallpaper.SetAsWallpaperState;

/**
 * Shows the layers in SetAsWallpaperState stacked, A at the bottom. Set returns RESULT_OK; back
 * closes with no result.
 */
public class SetAsWallpaperActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_as_wallpaper);
        // The spacer ivSb takes the status bar's pixel height, or 0 when the system dimension is
        // not found.
        findViewById(R.id.ivSb).getLayoutParams().height = AppUtils.getStatusBarHeight(this);

        Glide.with(this).load(SetAsWallpaperState.layerA).into(findViewById(R.id.ivLayerA));
        Glide.with(this).load(SetAsWallpaperState.layerB).into(findViewById(R.id.ivLayerB));
        Glide.with(this).load(SetAsWallpaperState.layerC).into(findViewById(R.id.ivLayerC));
        Glide.with(this).load(SetAsWallpaperState.layerD).into(findViewById(R.id.ivLayerD));

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ivSet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button sets a result; back, whether the toolbar one or the system one,
                // leaves the default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
