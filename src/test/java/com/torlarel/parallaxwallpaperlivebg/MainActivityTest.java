/*
 * Checks that the main screen opens the wallpapers screen and starts the layer picker with the
 * type in "p1". When the picker's result names a type in "p1" and a file in "p2", that file is
 * decoded into the matching preview only.
 */
package com.torlarel.parallaxwallpaperlivebg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.torlarel.parallaxwallpaperlivebg.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class MainActivityTest extends AppTest {
    @Test
    public void opensTheScreensAndShowsEachReturnedLayerInItsPreview() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        click(activity, R.id.btnWallpapers);
        assertEquals(WallpaperActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(activity, R.id.btnMiddle);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("Middle", picker.getStringExtra("p1"));
        // A 10×10 green PNG written under baseDir is returned as the picked middle layer.
        File layer = save(bands(10, 10, Color.GREEN), new File(AppUtils.baseDir, "bg/layer.png"));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("p1", "Middle").putExtra("p2", layer.getPath()));
        ImageView middle = activity.findViewById(R.id.ivMiddle);
        // A green pixel at (5, 5) shows the file was decoded into the middle preview.
        assertEquals(Color.GREEN, ((BitmapDrawable) middle.getDrawable()).getBitmap().getPixel(5, 5));
        // The bottom preview stays empty, so a result goes only to the type it names.
        assertNull(((ImageView) activity.findViewById(R.id.ivBottom)).getDrawable());
    }
}
