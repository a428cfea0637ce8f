// Stand-in for com.dsphotoeditor.sdk.activity.DsPhotoEditorActivity (photo editor SDK, not served): it has no editing
// tools (so the "ds_photo_editor_tools_to_hide" extra has nothing to act on); it saves the photo given as the Intent's
// data, re-encoded as JPEG, to a new file and returns that file's Uri with RESULT_OK, or RESULT_CANCELED if the photo
// can't be read.
package com.dsphotoeditor.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DsPhotoEditorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File edited = new File(getCacheDir(), "edited_" + System.currentTimeMillis() + ".jpg");
        boolean saved = false;
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData());
             OutputStream out = new FileOutputStream(edited)) {
            Bitmap photo = BitmapFactory.decodeStream(in);
            saved = photo != null && photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Log.w("DsPhotoEditor", "Cannot edit " + getIntent().getData(), e);
        }
        if (saved) setResult(RESULT_OK, new Intent().setData(Uri.fromFile(edited)));
        else edited.delete();
        finish();
    }
}
