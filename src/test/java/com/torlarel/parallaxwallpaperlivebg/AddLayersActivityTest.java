/*
 * Tests the screen that lists layers of one type, named by the "p1" extra, and returns the chosen
 * file's path in the "p2" result extra. Layers already on disk are listed before server URLs, and
 * server layers are downloaded before being returned. Depending on the type, a pick also passes
 * through adjust, crop, free-hand and erase screens. Each chained screen is built with startNext.
 * Results are then handed back innermost first with returnResult, and only after that does this
 * screen finish. The server from AppTest serves the sample folder, so the listing and every
 * download come from it.
 */
package com.torlarel.parallaxwallpaperlivebg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.torlarel.parallaxwallpaperlivebg.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.nio.file.Files;

/**
 * With ShadowMedia in place, the gallery tests get the pixels of the file actually picked. A
 * missing file then fails to decode, as it would on a device.
 */
@Config(shadows = AddLayersActivityTest.ShadowMedia.class)
public class AddLayersActivityTest extends AppTest {
    /** Robolectric's MediaStore shadow makes up a blank bitmap; this one runs Android's own code. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
            // The reflector's Direct method runs the framework's own body rather than re-entering
            // this shadow, which would recurse forever.
            return reflector(MediaReflector.class).getBitmap(resolver, uri);
        }
    }

    /**
     * ForType binds the interface to MediaStore.Images.Media, Static marks the call as static, and
     * Direct bypasses shadows.
     */
    @ForType(MediaStore.Images.Media.class)
    interface MediaReflector {
        @Static
        @Direct
        Bitmap getBitmap(ContentResolver resolver, Uri uri);
    }

    /**
     * Granted before gallery picks; in the rationale test it is the permission reported as denied.
     */
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** The layer screen for a type, with bottom_1.png downloaded already. */
    static AddLayersActivity open(String type) throws Exception {
        // Copying before the activity starts makes bottom_1.png show up as downloaded. Files.copy
        // without a replace option throws if the file exists, so open runs once per test.
        File bottom1 = new File(AppUtils.baseDir, "p1/bottom_1.png");
        Files.copy(new File(SAMPLE, "bottom/bottom_1.png").toPath(), bottom1.toPath());
        AddLayersActivity activity = Robolectric.buildActivity(AddLayersActivity.class,
                new Intent().putExtra("p1", type)).setup().get();
        // The adapter is set only once the listing has loaded; waitFor keeps idling the main
        // looper until then.
        waitFor(() -> activity.layersList.getAdapter() != null);
        return activity;
    }

    /** The path the screen returned, once it has finished. */
    static String returnedPath(AddLayersActivity activity) throws Exception {
        // The screen finishes only after its save or download completes, so the result is read
        // after this wait.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("p2");
    }

    /** Picks the image from the gallery through the add popup, with the permission held. */
    static void pickFromGallery(AddLayersActivity activity, Uri image) {
        // With storage already granted, the gallery tap goes straight to the pick request instead
        // of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        click(activity, R.id.ivAddImg);
        ShadowDialog.getLatestDialog().findViewById(R.id.ivGallery).performClick();
        // getNextStartedActivityForResult removes the recorded request, and its Intent is what
        // receiveResult must be given to match it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
    }

    @Test
    public void listsDownloadedAndServerLayersOfTheType() throws Exception {
        // Index 0 is the copied local file and index 1 a URL on port 8089, so local layers come
        // first.
        AddLayersActivity activity = open("Bottom");
        assertEquals("Bottom Layers", activity.titleText.getText().toString());
        assertEquals(new File(AppUtils.baseDir, "p1/bottom_1.png").getPath(), activity.layers.get(0));
        assertEquals("http://localhost:8089/files/bottom/bottom_2.png", activity.layers.get(1));
    }

    @Test
    public void applyOnADownloadedBottomLayerReturnsItsPath() throws Exception {
        AddLayersActivity activity = open("Bottom");
        // Applying a downloaded bottom layer needs no download and returns the same path as
        // listed.
        cell(activity.layersList, 0, R.id.ivB).performClick();
        assertEquals(activity.layers.get(0), returnedPath(activity));
    }

    @Test
    public void downloadWritesTheLayerAndReturnsItsPath() throws Exception {
        AddLayersActivity activity = open("Bottom");
        // Cell 1 is server-only; comparing lengths with the sample shows the whole file was
        // written.
        cell(activity.layersList, 1, R.id.ivDownload).performClick();
        File bottom2 = new File(AppUtils.baseDir, "p1/bottom_2.png");
        assertEquals(bottom2.getPath(), returnedPath(activity));
        assertEquals(new File(SAMPLE, "bottom/bottom_2.png").length(), bottom2.length());
    }

    @Test
    public void noNetworkStartsNoDownload() throws Exception {
        AddLayersActivity activity = open("Bottom");
        // A null active network fails the screen's connectivity check, so the tap shows a toast
        // and writes nothing.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        cell(activity.layersList, 1, R.id.ivB).performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AppUtils.baseDir, "p1/bottom_2.png").exists());
    }

    @Test
    public void aMiddleLayerGoesThroughAdjustAndComesBackAsAPng() throws Exception {
        // A middle layer opens AdjustLayerActivity before a path is returned.
        AddLayersActivity activity = open("Middle");
        cell(activity.layersList, 0, R.id.ivB).performClick();
        // The adjust request is started asynchronously, so the test waits until it is recorded
        // before building that screen.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        AdjustLayerActivity adjust = startNext(activity);
        click(adjust, R.id.ivDone);
        returnResult(activity, adjust);
        Bitmap page = BitmapFactory.decodeFile(returnedPath(activity));
        // The saved page takes the adjust view's width.
        assertEquals(adjust.layerView.getWidth(), page.getWidth());
        // middle_1.png: transparent above, green below
        assertEquals(0, Color.alpha(page.getPixel(page.getWidth() / 2, 2)));
        // The expected colour is read from the sample file at (45, 150) rather than written as a
        // constant; the bottom row of the page must match it.
        assertEquals(BitmapFactory.decodeFile(new File(SAMPLE, "middle/middle_1.png").getPath()).getPixel(45, 150),
                page.getPixel(page.getWidth() / 2, page.getHeight() - 2));
    }

    @Test
    public void aGalleryImageForBottomIsCroppedWhereTheFrameIsDragged() throws Exception {
        AddLayersActivity activity = open("Bottom");
        // bands gives each colour a third of the width, so x 0–69 is red, 70–139 green and 140–209
        // blue.
        File image = save(bands(210, 100, Color.RED, Color.GREEN, Color.BLUE), new File(AppUtils.baseDir, "pick.png"));
        pickFromGallery(activity, Uri.fromFile(image));
        CropLayerActivity crop = startNext(activity);
        // the frame, the screen's shape as high as the image, starts on the middle band
        drag(crop.cropView, 160, 200, 0, 200);
        // Dragging 160 pixels to the left moves the frame from the green band onto the red one.
        click(crop, R.id.ivDone);
        returnResult(activity, crop);
        Bitmap cropped = BitmapFactory.decodeFile(returnedPath(activity));
        // The expected width is the height of 100 scaled by 320/470, which integer division makes
        // 68. That is narrower than a 70-pixel band.
        assertEquals(100 * 320 / 470, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
        // The rightmost column, 67, is red, so the whole crop lies inside the red band.
        assertEquals(Color.RED, cropped.getPixel(cropped.getWidth() - 1, 50));
    }

    @Test
    public void aGalleryImageForTopGoesThroughFreeHandEraseAndAdjust() throws Exception {
        // A top layer goes through free-hand cut, then erase, then adjust.
        AddLayersActivity activity = open("Top");
        File image = save(bands(100, 100, Color.BLUE), new File(AppUtils.baseDir, "pick.png"));
        pickFromGallery(activity, Uri.fromFile(image));
        FreeHandCropActivity freeHand = startNext(activity);
        click(freeHand, R.id.ivDone);
        // Done with no outline drawn only shows a toast and keeps the free-hand screen open.
        assertEquals("Draw round the part to keep first", ShadowToast.getTextOfLatestToast());
        // the image fills the view's width: outline its left half
        float side = freeHand.outlineView.getWidth();
        float top = (freeHand.outlineView.getHeight() - side) / 2;
        // Four corners trace a rectangle over the left half. top is where the square image begins
        // when it is centred vertically.
        drag(freeHand.outlineView, 0, top, side / 2, top, side / 2, top + side, 0, top + side);
        click(freeHand, R.id.ivDone);
        // Keeping half of a 100-pixel-wide image leaves 50 pixels, handed to the erase screen
        // through its static field.
        assertEquals(50, EraseLayerActivity.sourceBitmap.getWidth());
        EraseLayerActivity erase = startNext(freeHand);
        click(erase, R.id.ivDone);
        // assertSame shows the erase result reaches the adjust screen as the same object, not a
        // copy.
        assertSame(erase.resultBitmap, AdjustLayerActivity.erasedBitmap);
        AdjustLayerActivity adjust = startNext(erase);
        click(adjust, R.id.ivDone);
        // Results go back innermost first, adjust to erase to free-hand to the layer screen,
        // because each screen returns only after the one it started.
        returnResult(erase, adjust);
        returnResult(freeHand, erase);
        returnResult(activity, freeHand);
        Bitmap page = BitmapFactory.decodeFile(returnedPath(activity));
        // the half image, upright and blue, centred on a transparent page
        assertEquals(Color.BLUE, page.getPixel(page.getWidth() / 2, page.getHeight() / 2));
        // Two pixels in from the left edge lies outside the centred half image, so it stays
        // transparent.
        assertEquals(0, Color.alpha(page.getPixel(2, page.getHeight() / 2)));
    }

    @Test
    public void aDeniedPermissionShowsTheRationaleAndRetryAsksAgain() throws Exception {
        AddLayersActivity activity = open("Bottom");
        click(activity, R.id.ivAddImg);
        // The camera button asks for storage with request code 202.
        ShadowDialog.getLatestDialog().findViewById(R.id.ivCamera).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(202, asked.requestCode);
        // With the rationale flag set, a denial shows the explaining dialog rather than stopping.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        // -1 is PackageManager.PERMISSION_DENIED.
        activity.onRequestPermissionsResult(202, new String[]{STORAGE}, new int[]{-1});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Without this permission the app is unable to open camera",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the positive button posted, including the new permission request.
        shadowOf(Looper.getMainLooper()).idle();
        // A different request object with the same code shows the permission was asked for a
        // second time.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertEquals(202, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void anUnreadablePickGivesInvalidImage() throws Exception {
        AddLayersActivity activity = open("Bottom");
        // The file does not exist, so the real decode in ShadowMedia fails; the screen shows
        // "Invalid image" and stays open.
        pickFromGallery(activity, Uri.fromFile(new File(AppUtils.baseDir, "missing.png")));
        assertEquals("Invalid image", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
