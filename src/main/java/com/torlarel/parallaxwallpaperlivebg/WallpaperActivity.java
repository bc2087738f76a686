/*
 * Shows a two-column grid of layered parallax wallpapers. It merges folders already stored under
 * the app's wallpaper directory with entries from a remote list, or from a built-in default list
 * when the request fails or returns no body. A remote entry is downloaded on demand by a
 * background task into its own subfolder; the item's URLs are then replaced with local file paths
 * and its cell is refreshed. Applying a wallpaper puts its layer paths into one of two static
 * state holders and opens either the system live wallpaper chooser or SetAsWallpaperActivity;
 * onActivityResult saves the chosen layers, clears both holders and flags a reload. Banner and
 * interstitial ads are loaded in onCreate, and the interstitial is shown after back and settings
 * taps.
 */
package com.torlarel.parallaxwallpaperlivebg;

import android.annotation.SuppressLint;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.torlarel.parallaxwallpaperlivebg.utils.ApiClient;
import com.torlarel.parallaxwallpaperlivebg.utils.ApiService;
import com.torlarel.parallaxwallpaperlivebg.utils.AppUtils;
import com.torlarel.parallaxwallpaperlivebg.utils.WallpaperItem;
import com.torlarel.parallaxwallpaperlivebg.wallpaper.LiveWallpaperService;
import com.torlarel.parallaxwallpaperlivebg.wallpaper.LiveWallpaperState;
import com.torlarel.parallaxwallpaperlivebg.wallpaper.SetAsWallpaperState;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperActivity extends AppCompatActivity {
    /**
     * Time of the last accepted tap in the grid, taken from SystemClock.elapsedRealtime, so it
     * counts time since boot and is not affected by wall-clock changes.
     */
    private long lastClickTime = 0;
    /**
     * Set by every accepted grid tap and cleared only when the set button forwards to the download
     * button. Together with lastClickTime it drops taps that come less than one second after the
     * previous accepted one.
     */
    private boolean clicking = false;
    /**
     * Subfolder of AppUtils.rootDir that holds one folder per wallpaper; loading, parsing,
     * downloading and binding all build their paths from it.
     */
    private String folderName = "wallpaper";
    ImageView backButton;
    ImageView settingButton;
    RecyclerView recyclerView;
    /**
     * Filled from disk by loadWallpapers, extended and sorted by parseWallpapers, and read by
     * position in the adapter; a finished download replaces its entry in place.
     */
    ArrayList<WallpaperItem> wallpapers;
    private AdView adView;

    /**
     * Shared between the phases of a single download: set in onPreExecute, read in doInBackground
     * and onPostExecute, then reset to null at the end.
     */
    File downloadDir ;

    /**
     * Shown after back and settings taps when an ad is loaded, and requested again each time one
     * is closed.
     */
    InterstitialAd interstitialAd;

    @SuppressLint("StaticFieldLeak")
    private void downloadWallpaper(int position,DownloadCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            // The same object as wallpapers.get(position), so the setters in onPostExecute also
            // change the list entry that the adapter reads.
            WallpaperItem item;

            File thumbFile;
            File layerAFile;
            File layerBFile;
            File layerCFile;
            File layerDFile;

            @Override
            protected Void doInBackground(Void... voids) {
                // Every target file must resolve to a path inside downloadDir; optional layers are
                // checked only when their file was created. If any check fails, nothing is
                // fetched, and onPostExecute then finds files missing and removes the folder.
                if (!isInsideDir(downloadDir, thumbFile) || !isInsideDir(downloadDir, layerAFile)
                        || !isInsideDir(downloadDir, layerBFile)
                        || (layerCFile != null && !isInsideDir(downloadDir, layerCFile))
                        || (layerDFile != null && !isInsideDir(downloadDir, layerDFile))) {
                    return null;
                }

                // The whole file is read into memory and written in one go, so a read that fails
                // writes no file. A failure in one block is only logged, and the next block still
                // runs.
                try (InputStream inputStream = new BufferedInputStream(new URL(item.getThumb()).openStream())) {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int n;
                    while (-1 != (n = inputStream.read(buffer))) {
                        output.write(buffer, 0, n);
                    }
                    output.close();
                    byte[] response = output.toByteArray();

                    try (FileOutputStream fos = new FileOutputStream(thumbFile)) {
                        fos.write(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try (InputStream inputStream = new BufferedInputStream(new URL(item.getLayerA()).openStream())) {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int n;
                    while (-1 != (n = inputStream.read(buffer))) {
                        output.write(buffer, 0, n);
                    }
                    output.close();
                    byte[] response = output.toByteArray();

                    try (FileOutputStream fos = new FileOutputStream(layerAFile)) {
                        fos.write(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try (InputStream inputStream = new BufferedInputStream(new URL(item.getLayerB()).openStream())) {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int n;
                    while (-1 != (n = inputStream.read(buffer))) {
                        output.write(buffer, 0, n);
                    }
                    output.close();
                    byte[] response = output.toByteArray();

                    try (FileOutputStream fos = new FileOutputStream(layerBFile)) {
                        fos.write(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Also runs when the item has no third layer; the null URL or target makes this
                // step throw inside the try, the catch absorbs it, and nothing is written.
                try (InputStream inputStream = new BufferedInputStream(new URL(item.getLayerC()).openStream())) {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int n;
                    while (-1 != (n = inputStream.read(buffer))) {
                        output.write(buffer, 0, n);
                    }
                    output.close();
                    byte[] response = output.toByteArray();

                    try (FileOutputStream fos = new FileOutputStream(layerCFile)) {
                        fos.write(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try (InputStream inputStream = new BufferedInputStream(new URL(item.getLayerD()).openStream())) {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int n;
                    while (-1 != (n = inputStream.read(buffer))) {
                        output.write(buffer, 0, n);
                    }
                    output.close();
                    byte[] response = output.toByteArray();

                    try (FileOutputStream fos = new FileOutputStream(layerDFile)) {
                        fos.write(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress dialog opened here is closed in onPostExecute, after the callback
                // has run.
                AppUtils.showProgress(WallpaperActivity.this, "Please wait, downloading.");

                item = wallpapers.get(position);

                // One folder per item, named after its folder name; mkdirs also creates the
                // wallpaper directory itself if it is missing.
                downloadDir = new File(AppUtils.rootDir, folderName + "/" + item.getFolderName());
                downloadDir.mkdirs();

                // Target names come from the URLs through AppUtils.getFileName, the same helper
                // parseWallpapers used to sort URLs into thumb and layer roles.
                thumbFile = new File(downloadDir + "/" + AppUtils.getFileName(item.getThumb()));
                layerAFile = new File(downloadDir + "/" + AppUtils.getFileName(item.getLayerA()));
                layerBFile = new File(downloadDir + "/" + AppUtils.getFileName(item.getLayerB()));

                // The third and fourth layers are optional. layerCFile and layerDFile stay null when
                // the item lacks them, and the background checks and onPostExecute test for that
                // null.
                if (item.getLayerC() != null) {
                    layerCFile = new File(downloadDir + "/" + AppUtils.getFileName(item.getLayerC()));
                }
                if (item.getLayerD() != null) {
                    layerDFile = new File(downloadDir + "/" + AppUtils.getFileName(item.getLayerD()));
                }
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);

                // the optional layers only count when the item has them
                boolean success = thumbFile.exists() && layerAFile.exists() && layerBFile.exists();
                if (item.getLayerC() != null && !layerCFile.exists()) {
                    success = false;
                }
                if (item.getLayerD() != null && !layerDFile.exists()) {
                    success = false;
                }

                if (success) {
                    // From here on the item points at absolute local paths, so both Glide and the
                    // wallpaper state read the files from disk.
                    item.setThumb(thumbFile.getAbsolutePath());
                    item.setLayerA(layerAFile.getAbsolutePath());
                    item.setLayerB(layerBFile.getAbsolutePath());

                    if (layerCFile != null) {
                        item.setLayerC(layerCFile.getAbsolutePath());
                    }
                    if (layerDFile != null) {
                        item.setLayerD(layerDFile.getAbsolutePath());
                    }
                    wallpapers.set(position, item);

                    // Rebinding the cell hides its download button, because the item's folder now
                    // exists.
                    recyclerView.getAdapter().notifyItemChanged(position);
                } else {
                    // remove partly downloaded files so the folder itself can be deleted
                    File[] partFiles = downloadDir.listFiles();
                    if (partFiles != null) {
                        for (File partFile : partFiles) {
                            partFile.delete();
                        }
                    }
                    downloadDir.delete();
                }

                // Runs after success and failure alike, so the caller goes on with whatever paths
                // the item holds at this point.
                callback.onComplete();
                AppUtils.hideProgress();
                // Cleared so that the next download does not start from this item's folder.
                downloadDir = null;
            }
        }.execute();
    }

    /**
     * Lets the click handling continue into applying the wallpaper once the background download
     * has finished.
     */
    private interface DownloadCallback {
        void onComplete();
    }

    /**
     * True only when the canonical path of file lies strictly below that of dir. Example: with dir
     * /r/wallpaper, the file /r/wallpaper/x/a.webp gives true; /r/wallpaper/../x/a.webp resolves
     * to /r/x/a.webp and gives false; /r/wallpaperX/a.webp is rejected by the appended separator;
     * dir itself also gives false. An IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Expects a JSON array of objects, each with folder_name and a data array of URLs. Adds every
     * remote entry whose folder is not on disk yet, sorts the whole list and attaches a new
     * adapter, so the grid first appears here.
     */
    private void parseWallpapers(String json) {
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                WallpaperItem item = new WallpaperItem();
                item.setFolderName(object.getString("folder_name"));

                // Skips an entry whose folder name would resolve outside the wallpaper folder, for
                // example one containing ../.
                if (!isInsideDir(new File(AppUtils.rootDir, folderName),
                        new File(AppUtils.rootDir, folderName + "/" + item.getFolderName()))) {
                    continue;
                }

                JSONArray links = object.getJSONArray("data");
                for (int j = 0; j < links.length(); j++) {
                    String url = links.getString(j);
                    String fileName = AppUtils.getFileName(url);

                    // Each URL's role comes only from its file name, compared without case;
                    // unknown names are ignored and roles with no matching URL stay null.
                    if (fileName.equalsIgnoreCase("a.webp")) {
                        item.setLayerA(url);
                    } else if (fileName.equalsIgnoreCase("b.webp")) {
                        item.setLayerB(url);
                    } else if (fileName.equalsIgnoreCase("c.webp")) {
                        item.setLayerC(url);
                    } else if (fileName.equalsIgnoreCase("d.webp")) {
                        item.setLayerD(url);
                    } else if (fileName.equalsIgnoreCase("thumb.webp")) {
                        item.setThumb(url);
                    }
                }

                // Folders already on disk were added by loadWallpapers with local paths, so the
                // remote copy of the same folder is dropped.
                if (!new File(AppUtils.rootDir, folderName + "/" + item.getFolderName()).exists()) {
                    wallpapers.add(item);
                }
            }
        } catch (JSONException e) {
            // A malformed entry ends the loop at that point; items added before it stay in the
            // list and are still sorted and shown.
            e.printStackTrace();
        }
        // Sorting by folder name interleaves local and remote items; String.compareTo is
        // case-sensitive, so "B" sorts before "a".
        Collections.sort(wallpapers, new Comparator<WallpaperItem>() {
            @Override
            public int compare(WallpaperItem item1, WallpaperItem item2) {
                return item1.getFolderName().compareTo(item2.getFolderName());
            }
        });

        recyclerView.setAdapter(new WallpaperAdapter());
    }

    /**
     * Lists every folder under the wallpaper directory as an item with fixed local file names,
     * then requests the remote list; parseWallpapers runs on the reply, or on the default JSON
     * when there is no body or the request fails.
     */
    private void loadWallpapers() {
        wallpapers = new ArrayList<>();

        // listFiles returns null when the directory is missing or unreadable, and requireNonNull
        // then throws, so the folder must exist before this runs.
        for (File folder : Objects.requireNonNull(new File(AppUtils.rootDir, folderName).listFiles())) {
            WallpaperItem item = new WallpaperItem();
            item.setFolderName(folder.getName());

            item.setThumb(folder.getAbsolutePath() + "/thumb.webp");
            item.setLayerA(folder.getAbsolutePath() + "/a.webp");
            item.setLayerB(folder.getAbsolutePath() + "/b.webp");
            item.setLayerC(folder.getAbsolutePath() + "/c.webp");
            item.setLayerD(folder.getAbsolutePath() + "/d.webp");

            wallpapers.add(item);
        }

        AppUtils.showProgress(this, null);
        // Retrofit on Android delivers these callbacks on the main thread, which lets
        // parseWallpapers set the RecyclerView's adapter directly.
        ApiClient.getClient().create(ApiService.class).getData("getallparallaxwallaper").enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.hideProgress();
                // A reply without a body is handled the same way as a failed request.
                parseWallpapers(response.body() == null ? AppUtils.getDefaultJson() : response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppUtils.hideProgress();
                parseWallpapers(AppUtils.getDefaultJson());
            }
        });
    }

    /**
     * Binds items to cells by their position in wallpapers. Each cell shows its thumbnail, hides
     * the download button once the item's folder exists, and sends both of its buttons through one
     * shared listener.
     */
    private class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder> {
        @Override
        public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WallpaperViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_wallpaper, parent, false));
        }

        @Override
        public void onBindViewHolder(WallpaperViewHolder holder, int position) {
            WallpaperItem item = wallpapers.get(position);

            Glide.with(WallpaperActivity.this)
                    .load(item.getThumb())
                    .into(holder.thumbView);

            File parallaxDir = new File(AppUtils.rootDir, folderName + "/" + item.getFolderName());
            // An item counts as downloaded as soon as its folder exists, whatever files it
            // contains.
            holder.downloadButton.setVisibility(parallaxDir.exists() ? View.GONE : View.VISIBLE);

            // Only the last cell gets the extra bottom margin; a recycled holder has it reset.
            if (position == wallpapers.size() - 1) {
                ((RelativeLayout.LayoutParams) holder.container.getLayoutParams()).bottomMargin = AppUtils.dpToPx(4);
            } else {
                ((RelativeLayout.LayoutParams) holder.container.getLayoutParams()).bottomMargin = 0;
            }

            // Captures position and item as they were at bind time, so the listener acts on the
            // item this cell was last bound to.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: with an accepted tap at 5000 ms, a tap at 5600 ms gives 600 < 1000
                    // and is dropped, while one at 6200 ms gives 1200 and passes.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000 && clicking) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    clicking = true;

                    if (view == holder.setButton) {
                        // A remote item is downloaded first. clicking is cleared so that the
                        // forwarded tap, which comes at once, passes the one-second guard.
                        if (holder.downloadButton.getVisibility() == View.VISIBLE) {
                            clicking = false;
                            holder.downloadButton.callOnClick();
                            return;
                        }

                        // If this app's service is already the active live wallpaper,
                        // SetAsWallpaperActivity makes the change; otherwise the system chooser
                        // opens with this app's service preselected.
                        boolean setToHomeScreen = true;
                        WallpaperInfo wallpaperInfo = ((WallpaperManager) getSystemService(Context.WALLPAPER_SERVICE)).getWallpaperInfo();
                        if (wallpaperInfo != null) {
                            String serviceName = wallpaperInfo.getServiceName();
                            if (serviceName.equals(getPackageName() + ".wallpaper.LiveWallpaperService")) {
                                setToHomeScreen = false;
                            }
                        }

                        Intent intent;
                        if (!setToHomeScreen) {
                            // The layers travel through static state, not intent extras;
                            // onActivityResult reads them under request code 102 and then clears
                            // them.
                            SetAsWallpaperState.layerA = item.getLayerA();
                            SetAsWallpaperState.layerB = item.getLayerB();
                            SetAsWallpaperState.layerC = item.getLayerC();
                            SetAsWallpaperState.layerD = item.getLayerD();

                            intent = new Intent(WallpaperActivity.this, SetAsWallpaperActivity.class);
                            startActivityForResult(intent, 102);
                        } else {
                            // Read back in onActivityResult under request code 101 once the
                            // chooser returns.
                            LiveWallpaperState.layerA = item.getLayerA();
                            LiveWallpaperState.layerB = item.getLayerB();
                            LiveWallpaperState.layerC = item.getLayerC();
                            LiveWallpaperState.layerD = item.getLayerD();

                            intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                            intent.putExtra(
                                    WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                    new ComponentName(
                                            WallpaperActivity.this,
                                            LiveWallpaperService.class));
                            startActivityForResult(intent, 101);
                        }
                    } else if (view == holder.downloadButton) {
                        // Without a connection no download starts.
                        if (!AppUtils.checkInternet(WallpaperActivity.this, true)) {
                            return;
                        }

                        downloadWallpaper(position, new DownloadCallback() {
                            @Override
                            public void onComplete() {
                                // Same choice and launch as the set button path. The task updates
                                // the object stored at position; when that is this item, its layer
                                // fields hold local paths after a successful download.
                                boolean setToHomeScreen = true;
                                WallpaperInfo wallpaperInfo = ((WallpaperManager) getSystemService(Context.WALLPAPER_SERVICE)).getWallpaperInfo();
                                if (wallpaperInfo != null) {
                                    String serviceName = wallpaperInfo.getServiceName();
                                    if (serviceName.equals(getPackageName() + ".wallpaper.LiveWallpaperService")) {
                                        setToHomeScreen = false;
                                    }
                                }

                                Intent intent;
                                if (!setToHomeScreen) {
                                    SetAsWallpaperState.layerA = item.getLayerA();
                                    SetAsWallpaperState.layerB = item.getLayerB();
                                    SetAsWallpaperState.layerC = item.getLayerC();
                                    SetAsWallpaperState.layerD = item.getLayerD();

                                    intent = new Intent(WallpaperActivity.this, SetAsWallpaperActivity.class);
                                    startActivityForResult(intent, 102);
                                } else {
                                    LiveWallpaperState.layerA = item.getLayerA();
                                    LiveWallpaperState.layerB = item.getLayerB();
                                    LiveWallpaperState.layerC = item.getLayerC();
                                    LiveWallpaperState.layerD = item.getLayerD();

                                    intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                                    intent.putExtra(
                                            WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                            new ComponentName(
                                                    WallpaperActivity.this,
                                                    LiveWallpaperService.class));
                                    startActivityForResult(intent, 101);
                                }
                            }
                        });
                    }
                }
            };

            // Both buttons share one listener, which tells them apart by view identity.
            holder.setButton.setOnClickListener(clickListener);
            holder.downloadButton.setOnClickListener(clickListener);
        }

        @Override
        public int getItemCount() {
            // Read live from wallpapers, so entries replaced by a download keep the count
            // unchanged.
            return wallpapers.size();
        }

        private class WallpaperViewHolder extends RecyclerView.ViewHolder {
            FrameLayout container;
            ImageView thumbView;
            ImageView setButton;
            ImageView downloadButton;

            public WallpaperViewHolder(View itemView) {
                super(itemView);

                container = itemView.findViewById(R.id.flA);
                thumbView = itemView.findViewById(R.id.ivA);
                setButton = itemView.findViewById(R.id.ivB);
                downloadButton = itemView.findViewById(R.id.ivDownload);

                // Thumbnail height is 1.5 times half the screen width less 8 dp. Example: a 1080
                // px wide screen where dpToPx(8) gives 24 yields a width of 516 and a height of
                // 774.
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                int itemWidth = screenWidth / 2 - AppUtils.dpToPx(8);
                thumbView.getLayoutParams().height = itemWidth + itemWidth / 2;
            }
        }
    }

    /**
     * Dispatches by view identity, so the same kind of listener can be installed on both toolbar
     * buttons.
     */
    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == backButton) {
                    onBackPressed();
                } else if (v == settingButton) {
                    // The settings screen starts whether or not an ad is loaded.
                    startActivity(new Intent(WallpaperActivity.this, SettingActivity.class));
                    // The interstitial is shown only if one is loaded. The settings screen is
                    // started first either way.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            }
        };
    }

    /**
     * Saves the chosen layers only when the change took effect. It then clears both state holders
     * and sets needReload for every request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The chooser's result code is not used; success is judged by which service is the active
        // live wallpaper afterwards.
        if (requestCode == 101) {
            WallpaperManager wm = (WallpaperManager) getSystemService(WALLPAPER_SERVICE);
            WallpaperInfo info = wm.getWallpaperInfo();
            if (info != null && info.getServiceName().equals(getPackageName() + ".wallpaper.LiveWallpaperService")) {
                // Wallpaper type 0 is saved on both the chooser path and the
                // SetAsWallpaperActivity path.
                AppUtils.saveWallpaperType(0);
                AppUtils.saveLayerA(LiveWallpaperState.layerA);
                AppUtils.saveLayerB(LiveWallpaperState.layerB);
                AppUtils.saveLayerC(LiveWallpaperState.layerC);
                AppUtils.saveLayerD(LiveWallpaperState.layerD);

                Toast.makeText(this, "Set as live wallpaper success", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            // From SetAsWallpaperActivity only RESULT_OK counts as success.
            AppUtils.saveWallpaperType(0);
            AppUtils.saveLayerA(SetAsWallpaperState.layerA);
            AppUtils.saveLayerB(SetAsWallpaperState.layerB);
            AppUtils.saveLayerC(SetAsWallpaperState.layerC);
            AppUtils.saveLayerD(SetAsWallpaperState.layerD);

            Toast.makeText(this, "Set as live wallpaper success", Toast.LENGTH_SHORT).show();
        }

        // Cleared on every result, including cancels and unrelated request codes, so a later tap
        // must fill them again.
        SetAsWallpaperState.layerA = null;
        SetAsWallpaperState.layerB = null;
        SetAsWallpaperState.layerC = null;
        SetAsWallpaperState.layerD = null;

        LiveWallpaperState.layerA = null;
        LiveWallpaperState.layerB = null;
        LiveWallpaperState.layerC = null;
        LiveWallpaperState.layerD = null;

        // Set even when nothing was saved.
        LiveWallpaperState.needReload = true;
    }

    @Override
    public void onBackPressed() {
        // The framework's back handling runs first; the interstitial is then shown if one is
        // loaded.
        super.onBackPressed();
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);

        MobileAds.initialize(this, this.getString(R.string.shining_app_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(this.getString(R.string.shining_full_ads));
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        // The first interstitial request is made before the listener is attached; only later
        // requests go through onAdClosed.
        interstitialAd.loadAd(interstitialRequest);
        // A fresh interstitial is requested every time one is closed, so one is usually ready
        // for the next back or settings tap.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        });

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Sizes the top spacer view to the status bar height so the content below starts under it.
        findViewById(R.id.ivSb).getLayoutParams().height = AppUtils.getStatusBarHeight(this);

        backButton = findViewById(R.id.ivBack);
        settingButton = findViewById(R.id.ivSetting);
        recyclerView = findViewById(R.id.rcA);
        // Two columns, matching the half-screen width the view holder uses for each cell.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        backButton.setOnClickListener(createClickListener());
        settingButton.setOnClickListener(createClickListener());

        // Runs last, after the RecyclerView has its layout manager; the adapter is only attached
        // once the remote list or the default list has been parsed.
        loadWallpapers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
