// Stand-in for com.otaliastudios.cameraview.CameraListener (CameraView library; no camera here): capture events, all on the main thread.
package com.otaliastudios.cameraview;

public abstract class CameraListener {
    public void onPictureTaken(PictureResult result) {}

    public void onVideoTaken(VideoResult result) {}

    public void onVideoRecordingStart() {}

    public void onVideoRecordingEnd() {}
}
