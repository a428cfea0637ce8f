// Stand-in for com.otaliastudios.cameraview.controls.Flash (CameraView library; no camera here): the flash settings the app uses.
package com.otaliastudios.cameraview.controls;

public enum Flash { OFF, ON, TORCH }
