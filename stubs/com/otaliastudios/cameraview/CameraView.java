// Stand-in for com.otaliastudios.cameraview.CameraView (camera preview widget; this machine has no camera): shows a solid
// colour (telling the facing and the flash apart), takes pictures as solid-colour JPEGs of the view's size and records
// videos as plain files, reporting to its CameraListeners on the main thread while its lifecycle owner is resumed.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only flags in place of a camera. The open flag follows the lifecycle owner and gates
 * captures, video is non-null while a recording runs, and stopper is the timed stop that stopVideo
 * cancels. The real CameraView drives camera hardware instead.
 */
public class CameraView extends View {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<CameraListener> listeners = new ArrayList<>();
    private final Runnable stopper = this::stopVideo;
    private Mode mode = Mode.PICTURE;
    private Flash flash = Flash.OFF;
    private boolean open, front;
    private File video;
    private long videoStart;

    /**
     * Layout attributes such as cameraMode or cameraFlash are ignored here, though the real
     * CameraView reads them; mode and flash start as PICTURE and OFF.
     */
    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Opens the camera when the owner resumes and closes it (ending a recording) when it pauses. */
    public void setLifecycleOwner(LifecycleOwner owner) {
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) open = true;
            else if (event == Lifecycle.Event.ON_PAUSE) {
                stopVideo();
                open = false;
            }
        });
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
        invalidate();
    }

    public void toggleFacing() {
        front = !front;
        invalidate();
    }

    private int colour() {
        return (front ? 0xFF283593 : 0xFF2E7D32) | (flash == Flash.OFF ? 0 : 0xFF707070);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(colour());
    }

    public void takePicture() {
        if (mode != Mode.PICTURE) throw new IllegalStateException("takePicture needs Mode.PICTURE");
        if (!open) return;
        Bitmap frame = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        frame.eraseColor(colour());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        frame.recycle();
        PictureResult result = new PictureResult(jpeg.toByteArray());
        main.post(() -> {
            for (CameraListener l : listeners) l.onPictureTaken(result);
        });
    }

    /** Records into file until stopVideo or until durationMillis have passed. */
    public void takeVideo(File file, int durationMillis) {
        if (mode != Mode.VIDEO) throw new IllegalStateException("takeVideo needs Mode.VIDEO");
        if (!open || video != null) return;
        video = file;
        videoStart = System.currentTimeMillis();
        main.post(() -> {
            for (CameraListener l : listeners) l.onVideoRecordingStart();
        });
        main.postDelayed(stopper, durationMillis);
    }

    public void stopVideo() {
        if (video == null) return;
        main.removeCallbacks(stopper);
        File file = video;
        video = null;
        boolean written = false;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The recording is one line of text, not the encoded video the real library writes.
            out.write(("video stand-in, " + (System.currentTimeMillis() - videoStart) + " ms, colour "
                    + Integer.toHexString(colour()) + "\n").getBytes("UTF-8"));
            written = true;
        } catch (IOException e) {
            Log.w("CameraView", "Cannot write " + file, e);
        }
        boolean taken = written;
        main.post(() -> {
            for (CameraListener l : listeners) l.onVideoRecordingEnd();
            if (taken) for (CameraListener l : listeners) l.onVideoTaken(new VideoResult(file));
        });
    }
}
