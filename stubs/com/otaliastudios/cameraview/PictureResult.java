// Stand-in for com.otaliastudios.cameraview.PictureResult (CameraView library; no camera here): a captured JPEG that can be saved to a file.
package com.otaliastudios.cameraview;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureResult {
    private final byte[] jpeg;

    PictureResult(byte[] jpeg) {
        this.jpeg = jpeg;
    }

    /** Writes the JPEG to file; the callback gets the file, or null if writing failed, on the main thread. */
    public void toFile(File file, FileCallback callback) {
        File saved = file;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (IOException e) {
            Log.w("CameraView", "Cannot write " + file, e);
            saved = null;
        }
        File result = saved;
        new Handler(Looper.getMainLooper()).post(() -> callback.onFileReady(result));
    }
}
