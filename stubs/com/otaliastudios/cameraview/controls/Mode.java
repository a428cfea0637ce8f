// Stand-in for com.otaliastudios.cameraview.controls.Mode (CameraView library; no camera here): picture or video capture.
package com.otaliastudios.cameraview.controls;

public enum Mode { PICTURE, VIDEO }
