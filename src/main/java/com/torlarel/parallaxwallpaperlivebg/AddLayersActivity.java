/*
 * Lets the user pick an image for one layer type ("Bottom", "Middle" or "Top", read from the "p1"
 * intent extra) and hands it back to the caller as a result whose "p1" extra is the layer type and
 * whose "p2" extra is an image path. loadLayers fills the shared layers list with files already
 * saved in the layer's folder, then a Retrofit call adds remote URLs not yet saved, and
 * parseLayers sorts the list and attaches the two-column grid adapter. Tapping an item downloads
 * it first if needed; Bottom items return at once, while others go through AdjustLayerActivity.
 * Gallery and camera images are passed through static bitmap fields to a crop screen, and any OK
 * result with request code 103 is saved as a PNG in "bg" and returned.
 */
package com.torlarel.parallaxwallpaperlivebg;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import com.torlarel.parallaxwallpaperlivebg.utils.ApiClient;
import com.torlarel.parallaxwallpaperlivebg.utils.ApiService;
import com.torlarel.parallaxwallpaperlivebg.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddLayersActivity extends AppCompatActivity {
    /**
     * Mixed list of absolute local paths and remote URLs; its indices are the adapter positions,
     * and downloadImage replaces a URL with the saved file's path at the same index.
     */
    ArrayList<String> layers;
    TextView titleText;
    ImageView backButton, addButton;
    RecyclerView layersList;
    String layerType;
    /**
     * Subfolder of AppUtils.baseDir for the current layer type, set in loadLayers; it stays null
     * for any type other than the three handled there.
     */
    private String layerFolder;

    /**
     * Set by openCamera and read back in onActivityResult for request 102, because the camera
     * writes to this location instead of returning the image in the result intent.
     */
    private Uri uri;
    private File file;

    // Debounce state shared by all item click listeners
    long lastClickTime = 0L;
    /**
     * Set on every accepted click and cleared only when apply hands off to the download button; a
     * click within 1000 ms of the last one is dropped only while this is true.
     */
    boolean clickPending = false;

    private AdView adView;

    class LayerAdapter extends RecyclerView.Adapter<LayerAdapter.ItemViewHolder> {
        class ItemViewHolder extends RecyclerView.ViewHolder {
            FrameLayout container;
            ImageView previewImage, applyButton, downloadButton;

            public ItemViewHolder(View view) {
                super(view);
                this.container = view.findViewById(R.id.flA);
                this.previewImage = view.findViewById(R.id.ivA);
                this.applyButton = view.findViewById(R.id.ivB);
                this.downloadButton = view.findViewById(R.id.ivDownload);
                // Half the screen width minus AppUtils.dpToPx(8); the preview is then 1.5 times
                // that tall. For example, with 1080 px width and dpToPx(8) giving 24, the width is
                // 540 - 24 = 516 and the height is 516 + 258 = 774.
                int itemWidth = AddLayersActivity.this.getResources().getDisplayMetrics().widthPixels / 2
                        - AppUtils.dpToPx(8);
                this.previewImage.getLayoutParams().height = itemWidth + (itemWidth / 2);
            }
        }

        private LayerAdapter() {
        }

        @Override
        public int getItemCount() {
            return AddLayersActivity.this.layers.size();
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {
            // Only the last item gets the extra bottom margin; a recycled holder has it reset.
            if (position == AddLayersActivity.this.layers.size() - 1) {
                ((RelativeLayout.LayoutParams) holder.container.getLayoutParams()).bottomMargin = AppUtils
                        .dpToPx(4);
            } else {
                ((RelativeLayout.LayoutParams) holder.container.getLayoutParams()).bottomMargin = 0;
            }
            Glide.with(AddLayersActivity.this).load(AddLayersActivity.this.layers.get(position)).into(holder.previewImage);
            // This takes the text after the last slash, which works for both URLs and local paths.
            String fileName = AppUtils.getFileName(AddLayersActivity.this.layers.get(position));
            // Same location downloadImage writes to, so an entry whose file already exists,
            // whether a local path or an already downloaded URL, hides the download button.
            File layerFile = new File(AppUtils.baseDir,
                    AddLayersActivity.this.layerFolder + "/" + fileName);
            holder.downloadButton.setVisibility(layerFile.exists() ? View.GONE : View.VISIBLE);
            // A new listener is made on every bind so it captures the position this holder
            // currently shows; a listener from an earlier bind is replaced.
            ItemClickListener clickListener = new ItemClickListener(holder,
                    position);
            holder.applyButton.setOnClickListener(clickListener);
            holder.downloadButton.setOnClickListener(clickListener);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ItemViewHolder(
                    LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.item_wallpaper, viewGroup, false));
        }

        class ItemClickListener implements View.OnClickListener {
            final ItemViewHolder holder;
            final int position;

            ItemClickListener(ItemViewHolder holder, int position) {
                this.holder = holder;
                this.position = position;
            }

            /**
             * Runs after a successful download and repeats the apply branch of onClick, now that
             * the list entry at this position is the local file path.
             */
            class SelectionCallback implements DoneCallback {
                @Override
                public void onDone() {
                    if (AddLayersActivity.this.layerType.equalsIgnoreCase("Bottom")) {
                        Intent intent = new Intent();
                        intent.putExtra("p1", AddLayersActivity.this.layerType);
                        intent.putExtra("p2", AddLayersActivity.this.layers.get(ItemClickListener.this.position));
                        AddLayersActivity.this.setResult(RESULT_OK, intent);
                        AddLayersActivity.this.finish();
                    } else {
                        // The bitmap goes to AdjustLayerActivity through a static field rather
                        // than the intent; that screen's result arrives as request 103 in
                        // onActivityResult.
                        AdjustLayerActivity.layerBitmap = BitmapFactory
                                .decodeFile(AddLayersActivity.this.layers.get(ItemClickListener.this.position));
                        Intent intent = new Intent(AddLayersActivity.this, AdjustLayerActivity.class);
                        intent.putExtra("type", "list");
                        AddLayersActivity.this.startActivityForResult(intent, 103);
                    }
                }
            }

            @Override
            public void onClick(View view) {
                // Example: an accepted click at 5000 ms sets lastClickTime to 5000; a click at
                // 5600 is ignored while clickPending is true, and one at 6100 passes because 1000
                // ms have elapsed.
                if ((SystemClock.elapsedRealtime() - AddLayersActivity.this.lastClickTime) < 1000) {
                    if (AddLayersActivity.this.clickPending) {
                        return;
                    }
                }
                AddLayersActivity.this.lastClickTime = SystemClock.elapsedRealtime();
                AddLayersActivity.this.clickPending = true;

                if (view == holder.applyButton) {
                    // A visible download button means the file is not on disk yet, so apply is
                    // turned into a download; clickPending is cleared first so the forwarded click
                    // is not dropped by the debounce check.
                    if (holder.downloadButton.getVisibility() == View.VISIBLE) {
                        AddLayersActivity.this.clickPending = false;
                        holder.downloadButton.callOnClick();
                        return;
                    }
                    // Bottom layers return the list entry directly as "p2"; Middle and Top layers
                    // are decoded and sent to AdjustLayerActivity first.
                    if (AddLayersActivity.this.layerType.equalsIgnoreCase("Bottom")) {
                        Intent intent = new Intent();
                        intent.putExtra("p1", AddLayersActivity.this.layerType);
                        intent.putExtra("p2", AddLayersActivity.this.layers.get(this.position));
                        AddLayersActivity.this.setResult(RESULT_OK, intent);
                        AddLayersActivity.this.finish();
                    } else {
                        AdjustLayerActivity.layerBitmap = BitmapFactory.decodeFile(AddLayersActivity.this.layers.get(this.position));
                        Intent intent = new Intent(AddLayersActivity.this, AdjustLayerActivity.class);
                        intent.putExtra("type", "list");
                        AddLayersActivity.this.startActivityForResult(intent, 103);
                    }
                } else if (view == holder.downloadButton) {
                    // Nothing is started without a connection; the second argument is passed to
                    // AppUtils.checkInternet as true.
                    if (!AppUtils.checkInternet(AddLayersActivity.this, true)) {
                        return;
                    }
                    // After the download, SelectionCallback finishes the selection, so one tap on
                    // apply both downloads and applies.
                    AddLayersActivity.this.downloadImage(this.position, new SelectionCallback());
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void downloadImage(final int position, final DoneCallback doneCallback) {
        // onPreExecute runs on the UI thread before doInBackground, so url and file are fixed from
        // the list entry there; onPostExecute also runs on the UI thread, where the list and
        // adapter can be updated.
        new AsyncTask<Void, Void, Void>() {
            File file;
            String url;

            // The whole file is held in memory before writing, so no partial file is left if the
            // read fails. If writing fails, the partial file is deleted, so onPostExecute does
            // not take it as a success.
            protected Void doInBackground(final Void... voids) {
                try (final InputStream inputStream = new BufferedInputStream(
                        new URL(this.url).openStream())) {
                    final ByteArrayOutputStream output = new ByteArrayOutputStream();
                    final byte[] buffer = new byte[1024];
                    while (true) {
                        final int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        output.write(buffer, 0, read);
                    }
                    output.close();
                    final byte[] response = output.toByteArray();
                    try (final FileOutputStream fileOutputStream = new FileOutputStream(this.file)) {
                        fileOutputStream.write(response);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    this.file.delete();
                }
                return null;
            }

            protected void onPostExecute(final Void unused) {
                super.onPostExecute(unused);
                // The file exists only if the write completed, since a failure deletes it; on
                // failure the entry stays a URL and only the progress is hidden.
                if (this.file.exists()) {
                    // Replacing the URL with the local path makes the next bind hide the download
                    // button and lets SelectionCallback decode or return the path.
                    AddLayersActivity.this.layers.set(position, this.file.getAbsolutePath());
                    AddLayersActivity.this.layersList.getAdapter().notifyItemChanged(position);
                    doneCallback.onDone();
                }
                AppUtils.hideProgress();
            }

            protected void onPreExecute() {
                super.onPreExecute();
                AppUtils.showProgress(AddLayersActivity.this, "Please wait, downloading.");
                this.url = AddLayersActivity.this.layers.get(position);
                this.file = new File(AppUtils.baseDir, AddLayersActivity.this.layerFolder + "/" + AppUtils.getFileName(this.url));
            }
        }.execute();
    }

    private void parseLayers(final String json) {
        try {
            // The JSON object is read under the lowercased layer type, e.g. "Middle" looks up the
            // array "middle".
            final JSONArray jsonArray = new JSONObject(json).getJSONArray(this.layerType.toLowerCase());
            for (int i = 0; i < jsonArray.length(); ++i) {
                final String url = jsonArray.getString(i);
                final String fileName = AppUtils.getFileName(url);
                // Files already present were added as local paths by loadLayers, so their URLs are
                // skipped to avoid a second entry for the same file name.
                if (!new File(AppUtils.baseDir, this.layerFolder + "/" + fileName).exists()) {
                    this.layers.add(url);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // Plain String ordering: '/' sorts before letters, so absolute local paths come before
        // entries that begin with a letter, such as a URL scheme.
        Collections.sort(this.layers, new Comparator<String>() {
            public int compare(final String s, final String s2) {
                return s.compareTo(s2);
            }
        });
        // The adapter is attached only here, so the grid stays empty until the server call or its
        // fallback has been parsed.
        this.layersList.setAdapter(new LayerAdapter());
    }

    private void showAddImageDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_add_img);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ImageView closePopup = dialog.findViewById(R.id.ivClose);
        ImageView selectFromGallery = dialog.findViewById(R.id.ivGallery);
        ImageView captureFromCamera = dialog.findViewById(R.id.ivCamera);

        // Gallery and camera open at once only when requestPermissionsIfNeeded returns true;
        // otherwise the flow continues in onRequestPermissionsResult with code 201 or 202. The
        // dialog is dismissed for every button, close included.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == selectFromGallery) {
                    if (AppUtils.requestPermissionsIfNeeded(AddLayersActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 201))
                        openGallery();
                } else if (view == captureFromCamera) {
                    if (AppUtils.requestPermissionsIfNeeded(AddLayersActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 202))
                        openCamera();
                }
                dialog.dismiss();
            }
        };

        closePopup.setOnClickListener(clickListener);
        selectFromGallery.setOnClickListener(clickListener);
        captureFromCamera.setOnClickListener(clickListener);

        dialog.show();
    }

    private void loadLayers() {
        this.layerType = this.getIntent().getStringExtra("p1");
        this.titleText.setText(this.layerType + " Layers");
        // Exact, case-sensitive matching here, while the item and result handlers use
        // equalsIgnoreCase.
        if (this.layerType.equals("Bottom")) {
            this.layerFolder = "p1";
        } else if (this.layerType.equals("Middle")) {
            this.layerFolder = "p2";
        } else if (this.layerType.equals("Top")) {
            this.layerFolder = "p3";
        }
        this.layers = new ArrayList<>();
        // The layer folder must already exist, because listFiles returns null for a missing
        // directory and requireNonNull then throws.
        for (final File file : Objects.requireNonNull(new File(AppUtils.baseDir, this.layerFolder).listFiles())) {
            this.layers.add(file.getAbsolutePath());
        }
        // Progress is hidden in both onResponse and onFailure.
        AppUtils.showProgress(this, null);
        final Callback<String> callback = new Callback<String>() {
            @Override
            public void onResponse(final Call<String> call, final Response<String> response) {
                AppUtils.hideProgress();
                // An empty body is handled like a failed call, using the built-in JSON that
                // AppUtils provides for the layer type.
                if (response.body() == null) {
                    if (AddLayersActivity.this.layerType.equals("Bottom")) {
                        AddLayersActivity.this.parseLayers(AppUtils.getDefaultBottom());
                    } else if (AddLayersActivity.this.layerType.equals("Middle")) {
                        AddLayersActivity.this.parseLayers(AppUtils.getDefaultMiddle());
                    } else {
                        if (!AddLayersActivity.this.layerType.equals("Top")) {
                            return;
                        }
                        AddLayersActivity.this.parseLayers(AppUtils.getDefaultTop());
                    }
                    return;
                }
                AddLayersActivity.this.parseLayers(response.body());
            }

            @Override
            public void onFailure(final Call<String> call, final Throwable t) {
                AppUtils.hideProgress();
                if (AddLayersActivity.this.layerType.equals("Bottom")) {
                    AddLayersActivity.this.parseLayers(AppUtils.getDefaultBottom());
                } else if (AddLayersActivity.this.layerType.equals("Middle")) {
                    AddLayersActivity.this.parseLayers(AppUtils.getDefaultMiddle());
                } else {
                    if (!AddLayersActivity.this.layerType.equals("Top")) {
                        return;
                    }
                    AddLayersActivity.this.parseLayers(AppUtils.getDefaultTop());
                }
            }
        };
        final Call<String> call;
        // Each layer type calls its own endpoint with a fixed action string; for an unknown type
        // no call is made.
        if (this.layerType.equals("Bottom")) {
            call = ApiClient.getClient().create(ApiService.class).getParallaxBottom("getallparallaxbottom");
        } else if (this.layerType.equals("Middle")) {
            call = ApiClient.getClient().create(ApiService.class).getParallaxMiddle("getallparallaxmiddle");
        } else {
            if (!this.layerType.equals("Top")) {
                return;
            }
            call = ApiClient.getClient().create(ApiService.class).getParallaxTop("getallparallaxtop");
        }
        call.enqueue(callback);
    }

    private View.OnClickListener createClickListener() {
        // Called once for each of the two buttons, so each gets its own instance; the listener
        // tells them apart by comparing the view with the stored fields.
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (view == AddLayersActivity.this.backButton) {
                    AddLayersActivity.this.onBackPressed();
                } else if (view == AddLayersActivity.this.addButton) {
                    AddLayersActivity.this.showAddImageDialog();
                }
            }
        };
    }

    private void openCamera() {
        String TEMP_PHOTO_FILE = "Pic.jpg";
        // Fixed file name at the external storage root, so each capture overwrites the previous
        // temporary photo; the file is deleted after the bitmap is read.
        file = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE);
        uri = Uri.fromFile(file);

        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        int REQUEST_IMAGE_CAPTURE = 102;
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }

    private void openGallery() {
        int PICK_IMAGE_REQUEST = 101;
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                PICK_IMAGE_REQUEST);
    }

    /**
     * Request codes: 101 gallery pick, 102 camera capture, 103 result of AdjustLayerActivity,
     * CropLayerActivity or FreeHandCropActivity; results that are not RESULT_OK are ignored.
     */
    @SuppressLint("StaticFieldLeak")
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bitmap imageBitmap;
            if (requestCode == 101) {
                final Uri selectedImage = data.getData();
                try {
                    imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                    // Orientation is corrected only when the picked URI can be resolved to a file
                    // path.
                    if (AppUtils.getPathFromUri(this , selectedImage) != null) {
                        imageBitmap = AppUtils.fixOrientation(this, imageBitmap, selectedImage);
                    }
                    // Bottom images go to the rectangular CropLayerActivity and the others to
                    // FreeHandCropActivity; both take the bitmap from a static field and report
                    // back as request 103.
                    if (layerType.equalsIgnoreCase("Bottom")) {
                        CropLayerActivity.sourceBitmap = imageBitmap;
                        startActivityForResult(new Intent(AddLayersActivity.this, CropLayerActivity.class), 103);
                    } else {
                        FreeHandCropActivity.sourceBitmap = imageBitmap;
                        startActivityForResult(new Intent(AddLayersActivity.this, FreeHandCropActivity.class), 103);
                    }
                    // Success returns here; an exception is swallowed and control falls through to
                    // the "Invalid image" toast after the if chain.
                    return;
                } catch (Exception e) {
                }
            } else if (requestCode == 102) {
                try {
                    imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    if (uri!=null)
                        imageBitmap = AppUtils.fixOrientation(this,imageBitmap,uri);
                    if (layerType.equalsIgnoreCase("Bottom")) {
                        CropLayerActivity.sourceBitmap = imageBitmap;
                        startActivityForResult(new Intent(AddLayersActivity.this, CropLayerActivity.class), 103);
                    } else {
                        FreeHandCropActivity.sourceBitmap = imageBitmap;
                        startActivityForResult(new Intent(AddLayersActivity.this, FreeHandCropActivity.class), 103);
                    }

                    //delete the temporary camera file
                    if(file!=null)
                        file.delete();

                    return;
                } catch (Exception e) {
                }
            } else if (requestCode == 103) {
                // Request 103 saves the static bitmap from AdjustLayerActivity.layerBitmap as a PNG in
                // the "bg" folder and returns its path to the caller.
                new AsyncTask<Void, Void, Boolean>() {
                    Bitmap bitmap;
                    ProgressDialog dialog;
                    File file;
                    String type;

                    protected Boolean doInBackground(final Void... array) {
                        // mkdir creates only this last level, so AppUtils.baseDir itself must
                        // exist for the folder and the PNG to be written.
                        this.file = new File(AppUtils.baseDir, "bg");
                        if (!this.file.exists()) {
                            this.file.mkdir();
                        }
                        // The name is the "type" extra, or "IMG_" when it is missing or empty,
                        // followed by the current time in milliseconds, e.g. type "abc" gives
                        // "abc<millis>.png".
                        this.file = new File(this.file, (this.type.equals("") ? "IMG_" : this.type) + System.currentTimeMillis() + ".png");
                        try (final FileOutputStream fileOutputStream = new FileOutputStream(this.file)) {
                            this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            fileOutputStream.flush();
                            return true;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return false;
                        }
                    }

                    protected void onPostExecute(final Boolean b) {
                        super.onPostExecute(b);
                        // On success the saved path goes back to the caller and this screen
                        // closes; on failure a toast is shown and the user stays on the list.
                        if (b) {
                            Intent intent = new Intent();
                            intent.putExtra("p1", layerType);
                            intent.putExtra("p2", this.file.getAbsolutePath());
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(AddLayersActivity.this, "Please select another image",
                                    Toast.LENGTH_SHORT).show();
                        }
                        this.dialog.dismiss();
                    }

                    protected void onPreExecute() {
                        super.onPreExecute();
                        this.dialog = new ProgressDialog(AddLayersActivity.this);
                        this.dialog.setMessage("Please wait");
                        this.dialog.setCancelable(true);
                        this.dialog.show();
                        // The bitmap is read from AdjustLayerActivity.layerBitmap even when the result
                        // came from one of the crop screens, so those screens must leave their
                        // output there.
                        this.bitmap = AdjustLayerActivity.layerBitmap;
                        try {
                            // data may be null here; the catch then leaves type as "" so the file
                            // name falls back to the "IMG_" prefix.
                            this.type = data.getStringExtra("type");
                        } catch (Exception e) {
                            this.type = "";
                        }
                        if (this.type == null) {
                            this.type = "";
                        }
                    }
                }.execute();
                return;
            } else {
                return;
            }
            // Reached only when decoding the gallery or camera image threw.
            Toast.makeText(this, "Invalid image", Toast.LENGTH_SHORT).show();
        }
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_add_layers);

        // The ad view is set up before the layout fields, using the app ID string resource.
        MobileAds.initialize(this, getString(R.string.shining_app_id));
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(vmPolicy);

        // The spacer view is sized to the status bar height so the header sits below the status
        // bar.
        this.findViewById(R.id.ivSb).getLayoutParams().height = AppUtils.getStatusBarHeight(this);
        this.backButton = this.findViewById(R.id.ivBack);
        this.titleText = this.findViewById(R.id.tvTitle);
        this.layersList = this.findViewById(R.id.rcA);
        this.layersList.setLayoutManager(new GridLayoutManager(this, 2));
        this.addButton = this.findViewById(R.id.ivAddImg);
        this.backButton.setOnClickListener(this.createClickListener());
        this.addButton.setOnClickListener(this.createClickListener());
        // Must run after the views are bound, since loadLayers writes the title and parseLayers
        // sets the adapter on layersList.
        this.loadLayers();
    }

    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permissionDenied = false;
        boolean permissionGranted = false;
        String deniedPermission = "";

        for (int i = 0; i < grantResults.length; ++i) {
            // Overwritten on each pass, so it takes its value from the last entry of grantResults
            // only.
            permissionGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                deniedPermission = permissions[i];
                permissionDenied = true;
            }
        }
        if (permissionDenied) {
            // When no rationale should be shown, the user is sent to the app settings screen;
            // otherwise a dialog explains the need and asks again with the same permissions and
            // request code.
            if (!this.shouldShowRequestPermissionRationale(deniedPermission)) {
                AppUtils.openAppSettings(this);
            } else {
                // Code 202 comes from the camera button; any other code gets the gallery message.
                String message = requestCode == 202 ? "Without this permission the app is unable to open camera"
                        : "Without this permission the app is unable to select image from gallery";
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Permission Denied");
                builder.setMessage(message);
                builder.setPositiveButton("RE-TRY", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        dialogInterface.dismiss();
                        AppUtils.requestPermissionsIfNeeded(AddLayersActivity.this, permissions, requestCode);
                    }
                });
                builder.show();
            }
        }
        if (permissionGranted) {
            // 201 and 202 match the codes passed from showAddImageDialog, so a grant resumes the
            // action the user first chose.
            if (requestCode == 201) {
                openGallery();
            } else if (requestCode == 202) {
                openCamera();
            }
        }
    }

    /**
     * Called by downloadImage only after the file has been saved and the list entry replaced with
     * its path.
     */
    interface DoneCallback {
        void onDone();
    }
}
