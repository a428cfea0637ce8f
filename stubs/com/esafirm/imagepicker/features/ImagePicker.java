// Stand-in for com.esafirm.imagepicker.features.ImagePicker (image picker library, not served): asks Android's own picker
// for images and turns its answer into Images, copying picked content into the app's cache dir so each is a readable file.
// The system picker has its own folders, toolbar and camera entry, so those options have nothing to set.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {
    private static final int REQUEST_CODE = 553;
    // Kept from the last start(): the answer comes back as a bare Intent.
    private static Context appContext;
    private static int pickLimit;
    private final Activity activity;
    private boolean multi, includeVideo;
    private int limit = Integer.MAX_VALUE;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker folderMode(boolean folderMode) {
        return this;
    }

    public ImagePicker toolbarFolderTitle(String title) {
        return this;
    }

    public ImagePicker toolbarImageTitle(String title) {
        return this;
    }

    public ImagePicker toolbarArrowColor(int color) {
        return this;
    }

    public ImagePicker showCamera(boolean show) {
        return this;
    }

    public ImagePicker multi() {
        multi = true;
        return this;
    }

    public ImagePicker includeVideo(boolean include) {
        includeVideo = include;
        return this;
    }

    public ImagePicker limit(int max) {
        limit = max;
        return this;
    }

    public void start() {
        appContext = activity.getApplicationContext();
        pickLimit = multi ? limit : 1;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(includeVideo ? "*/*" : "image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi);
        if (includeVideo) pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        activity.startActivityForResult(pick, REQUEST_CODE);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null;
    }

    /** The picked images up to the limit; one that can't be read is left out. */
    public static List<Image> getImages(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        else if (data.getData() != null) uris.add(data.getData());
        List<Image> images = new ArrayList<>();
        for (Uri uri : uris.subList(0, Math.min(pickLimit, uris.size()))) {
            String path = toFile(uri);
            if (path != null) images.add(new Image(path));
        }
        return images;
    }

    private static String toFile(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        ContentResolver resolver = appContext.getContentResolver();
        String type = resolver.getType(uri);
        File copy = new File(appContext.getCacheDir(), "picked_" + System.nanoTime() + "."
                + (type == null ? "jpg" : type.substring(type.indexOf('/') + 1)));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return copy.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Log.w("ImagePicker", "Cannot read " + uri, e);
            copy.delete();
            return null;
        }
    }
}
