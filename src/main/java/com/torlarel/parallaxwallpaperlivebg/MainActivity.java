/*
 * Launcher screen that starts the wallpapers list or a layer editor and shows each returned layer.
 * The layer buttons start AddLayersActivity with request code 100 and the layer name in extra
 * "p1". A RESULT_OK reply is read for the same "p1" name and an image location in "p2", which
 * Glide loads into the matching preview.
 */
package com.torlarel.parallaxwallpaperlivebg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * The launcher: opens the wallpapers screen, or a layer screen for each layer type, and shows the
 * layer image each one returns, the three stacked bottom to top.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Kept as fields so the single shared listener can tell the buttons apart by identity.
     */
    View wallpapersButton, bottomButton, middleButton, topButton;
    ImageView bottomPreview, middlePreview, topPreview;

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == wallpapersButton) {
                    startActivity(new Intent(MainActivity.this, WallpaperActivity.class));
                } else {
                    // Anything that is not the wallpapers, bottom or middle button is sent as Top;
                    // among the wired buttons only topButton reaches that case.
                    String type = v == bottomButton ? "Bottom" : v == middleButton ? "Middle" : "Top";
                    Intent intent = new Intent(MainActivity.this, AddLayersActivity.class);
                    intent.putExtra("p1", type);
                    startActivityForResult(intent, 100);
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String type = data.getStringExtra("p1");
            // A name other than Bottom or Middle, a missing one included, selects the top preview.
            ImageView preview = "Bottom".equals(type) ? bottomPreview : "Middle".equals(type) ? middlePreview : topPreview;
            // Glide loads the p2 string as its source and ties the request to this activity's
            // lifecycle.
            Glide.with(this).load(data.getStringExtra("p2")).into(preview);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        wallpapersButton = findViewById(R.id.btnWallpapers);
        bottomButton = findViewById(R.id.btnBottom);
        middleButton = findViewById(R.id.btnMiddle);
        topButton = findViewById(R.id.btnTop);
        bottomPreview = findViewById(R.id.ivBottom);
        middlePreview = findViewById(R.id.ivMiddle);
        topPreview = findViewById(R.id.ivTop);
        View.OnClickListener clickListener = createClickListener();
        wallpapersButton.setOnClickListener(clickListener);
        bottomButton.setOnClickListener(clickListener);
        middleButton.setOnClickListener(clickListener);
        topButton.setOnClickListener(clickListener);
    }
}
