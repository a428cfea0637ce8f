// Stand-in for com.otaliastudios.cameraview.FileCallback (CameraView library; no camera here): told the saved file, or null if saving failed.
package com.otaliastudios.cameraview;

import java.io.File;

public interface FileCallback {
    void onFileReady(File file);
}
