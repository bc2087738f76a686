/*
 * Tests the wallpapers screen. It lists folders downloaded under AppUtils.rootDir/wallpaper
 * together with server entries and downloads the missing ones. It applies a wallpaper's layers a
 * to d in one of two ways. If this app's live wallpaper is already active, it goes through
 * SetAsWallpaperActivity. Otherwise it goes through the system live wallpaper picker, and the
 * layers are saved once the picker returns with this app active. The tests check the saved layers
 * through AppUtils getters, the "settings" preferences and LiveWallpaperState.
 */
package com.torlarel.parallaxwallpaperlivebg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;

import com.torlarel.parallaxwallpaperlivebg.utils.AppUtils;
import com.torlarel.parallaxwallpaperlivebg.wallpaper.LiveWallpaperService;
import com.torlarel.parallaxwallpaperlivebg.wallpaper.LiveWallpaperState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class WallpaperActivityTest extends AppTest {
    File folder01;

    /** Wallpaper 01 is downloaded already; 02 is only on the server. */
    WallpaperActivity open() throws Exception {
        // Wallpaper 01 is copied from the sample before the activity starts, so it is listed as
        // downloaded. Files.copy throws on existing files, so open runs once per test.
        folder01 = new File(AppUtils.rootDir, "wallpaper/01");
        folder01.mkdirs();
        for (File file : new File(SAMPLE, "wallpaper/01").listFiles()) {
            Files.copy(file.toPath(), new File(folder01, file.getName()).toPath());
        }
        WallpaperActivity activity = Robolectric.setupActivity(WallpaperActivity.class);
        // The adapter is set only after the listing loads, so the test waits for it.
        waitFor(() -> activity.recyclerView.getAdapter() != null);
        return activity;
    }

    static void activateLiveWallpaper() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // setWallpaperComponent needs SET_WALLPAPER_COMPONENT. Setting it makes
        // LiveWallpaperService the active wallpaper, which decides which path a set takes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, LiveWallpaperService.class));
    }

    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    @Test
    public void listsDownloadedAndServerWallpapersInFolderOrder() throws Exception {
        WallpaperActivity activity = open();
        // Two entries in folder order: the local 01 with a file path for layer A, then 02.
        assertEquals(2, activity.wallpapers.size());
        assertEquals("01", activity.wallpapers.get(0).getFolderName());
        assertEquals(new File(folder01, "a.webp").getPath(), activity.wallpapers.get(0).getLayerA());
        assertEquals("02", activity.wallpapers.get(1).getFolderName());
        // Only the server-only entry shows the download icon.
        assertEquals(View.GONE, cell(activity.recyclerView, 0, R.id.ivDownload).getVisibility());
        assertEquals(View.VISIBLE, cell(activity.recyclerView, 1, R.id.ivDownload).getVisibility());
    }

    @Test
    public void serverDownShowsTheDefaultList() throws Exception {
        // The server is stopped before the screen opens, so the listing request fails. The two
        // entries shown then come from the default list, with a thumb URL ending in the 02 path.
        server.stop(0);
        WallpaperActivity activity = open();
        assertEquals(2, activity.wallpapers.size());
        assertTrue(activity.wallpapers.get(1).getThumb().endsWith("/wallpaper/02/thumb.webp"));
    }

    @Test
    public void downloadWritesTheFilesHidesTheIconAndOpensThePicker() throws Exception {
        WallpaperActivity activity = open();
        cell(activity.recyclerView, 1, R.id.ivDownload).performClick();
        // The picker is started only after the download finishes, so its request shows the files
        // are written.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        File folder02 = new File(AppUtils.rootDir, "wallpaper/02");
        for (String name : new String[]{"thumb.webp", "a.webp", "b.webp", "c.webp", "d.webp"}) {
            // Each of the five files must be non-empty. The entry's layer D then points at the
            // local file, not the URL.
            assertTrue(name, new File(folder02, name).length() > 0);
        }
        assertEquals(new File(folder02, "d.webp").getPath(), activity.wallpapers.get(1).getLayerD());
        assertEquals(View.GONE, cell(activity.recyclerView, 1, R.id.ivDownload).getVisibility());
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void noNetworkRefusesTheDownload() throws Exception {
        WallpaperActivity activity = open();
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        cell(activity.recyclerView, 1, R.id.ivDownload).performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AppUtils.rootDir, "wallpaper/02").exists());
    }

    @Test
    public void setWithThisAppsWallpaperActiveGoesThroughSetAsWallpaper() throws Exception {
        // The live wallpaper is active before the screen opens, so a set goes through the preview
        // screen rather than the picker.
        activateLiveWallpaper();
        WallpaperActivity activity = open();
        cell(activity.recyclerView, 0, R.id.ivB).performClick();
        SetAsWallpaperActivity preview = startNext(activity);
        click(preview, R.id.ivSet);
        assertTrue(preview.isFinishing());
        returnResult(activity, preview);
        // Type 0 is saved; the default of -1 would show nothing was written.
        assertEquals(0, settings().getInt("wallpaper_type", -1));
        assertEquals(new File(folder01, "a.webp").getPath(), AppUtils.getLayerA());
        assertEquals(new File(folder01, "d.webp").getPath(), AppUtils.getLayerD());
        assertEquals("Set as live wallpaper success", ShadowToast.getTextOfLatestToast());
        // needReload tells LiveWallpaperService to read the new layers from settings.
        assertTrue(LiveWallpaperState.needReload);
    }

    @Test
    public void setWithAnotherWallpaperSendsThePickerAndSavesOnceActive() throws Exception {
        WallpaperActivity activity = open();
        cell(activity.recyclerView, 0, R.id.ivB).performClick();
        // Without this app active, the set sends the system picker with LiveWallpaperService as
        // the suggested component.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName(activity, LiveWallpaperService.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // Activating before the result acts as the user choosing this wallpaper in the picker,
        // after which the held layers are saved.
        activateLiveWallpaper();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, null);
        assertEquals(new File(folder01, "b.webp").getPath(), AppUtils.getLayerB());
        // The layers handed over for the picker are cleared once saved.
        assertNull(LiveWallpaperState.layerA);
    }

    @Test
    public void settingsOpensTheSettingsScreenAndBackCloses() throws Exception {
        WallpaperActivity activity = open();
        click(activity, R.id.ivSetting);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Back finishes the screen.
        click(activity, R.id.ivBack);
        assertTrue(activity.isFinishing());
    }
}
