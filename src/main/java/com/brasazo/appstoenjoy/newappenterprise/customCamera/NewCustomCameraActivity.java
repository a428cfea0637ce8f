/*
 * Runs a capture screen that takes photos with a tap and videos of up to ten seconds with a long
 * press, through a CameraView, and returns the list of saved files to the activity that started
 * it. Each capture ends in a CameraListener callback: photos are shrunk with Compressor and copied
 * into the app's "resourcesToUpload" folder, while videos are recorded there directly. The shared
 * filePaths list drives the thumbnail, the "+N" counter and the enabled state of the next button,
 * and the same capture limit applies to photos and videos together. The Preview screen can replace
 * the list, and the next button hands the list back as the result.
 */
package com.brasazo.appstoenjoy.newappenterprise.customCamera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.previews.Preview;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Locale;

public class NewCustomCameraActivity extends AppCompatActivity {
    private ImageButton photoButton;
    private ImageButton switchButton;
    private ImageButton buttonFlash;
    private ImageButton backButton;
    private ImageButton nextButton;
    private CameraView cameraView;
    private CircularProgressBar progressBar;
    private CountDownTimer timer;
    private ImageView image;

    private CardView previewCard;

    private ProgressDialog photoDialog;
    private ProgressDialog videoDialog;

    private boolean flashEnabled = false;

    private long startRecordingTime;

    /**
     * Cap on photos and videos combined; the intent extra overrides it, with 10 as the default.
     */
    private int maxNumberOfPhotos = 10;

    private ImageView plusBackground;
    private TextView plusTextView;

    /**
     * True from the start of a long press until the video ends; while it is set, a tap on the
     * photo button stops recording instead of taking a photo.
     */
    private boolean recording = false;

    /**
     * Absolute paths of captured files with the newest last; updateBitmaps shows the last entry as
     * the thumbnail.
     */
    private ArrayList<String> filePaths = new ArrayList<>();

    private OrientationEventListener mOrientationEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_custom_camera);

        cameraView = findViewById(R.id.camera);
        // Lets CameraView open and close the camera as this activity starts and stops.
        cameraView.setLifecycleOwner(this);

        maxNumberOfPhotos = getIntent().getIntExtra("maxNumberOfPhotos", 10);

        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Only three bands near 0, 90 and 270 degrees change the icons. Readings in
                // between, and the upside-down position, keep the last rotation.
                if ((orientation <= 15 || orientation >= 355)) {

                    rotateIcons(0);

                } else if (orientation <= 105 && orientation >= 85) {

                    rotateIcons(90);

                } else if (orientation <= 285 && orientation >= 265) {

                    rotateIcons(270);

                }

            }
        };
        // The listener is only enabled where a sensor can report orientation; onDestroy disables
        // it again.
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }

        // Views must be looked up before setListeners, because the listeners and callbacks use
        // these fields.
        getReferences();

        setListeners();

        setPhotoDialog();
        setVideoDialog();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // When a language was saved, the base context is wrapped with that locale so strings load
        // in it. super.attachBaseContext runs exactly once on either branch.
        String language = newBase.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("previousLanguage", null);
        if (language != null) {
            Locale myLocale = new Locale(language);
            super.attachBaseContext(LanguageUtils.changeLanguage(newBase, myLocale));
        } else
            super.attachBaseContext(newBase);
    }

    private void setPhotoDialog() {

        photoDialog = new ProgressDialog(NewCustomCameraActivity.this);
        photoDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        photoDialog.setMessage(getResources().getString(R.string.processing_photo_camera));
        photoDialog.setCancelable(false);
    }


    private void setVideoDialog() {

        videoDialog = new ProgressDialog(NewCustomCameraActivity.this);
        videoDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        videoDialog.setMessage(getResources().getString(R.string.processing_video_camera));
        videoDialog.setCancelable(false);
    }


    /**
     * Turns the icons against the device rotation so they stay upright. For example, angle 90
     * gives 270 degrees, and angle 0 gives 360, which looks the same as 0.
     */
    private void rotateIcons(int angle) {

        float newRotation = 360 - angle;

        switchButton.setRotation(newRotation);
        buttonFlash.setRotation(newRotation);
        backButton.setRotation(newRotation);
        nextButton.setRotation(newRotation);
        previewCard.setRotation(newRotation);
        photoButton.setRotation(newRotation);
    }

    private void getReferences() {
        photoButton = findViewById(R.id.buttonPhotoCamera);
        switchButton = findViewById(R.id.buttonSwitchCamera);
        backButton = findViewById(R.id.backButtonCustomCamera);
        nextButton = findViewById(R.id.nextButtonCustomCamera);
        buttonFlash = findViewById(R.id.buttonFlash);
        progressBar = findViewById(R.id.progressBar);
        previewCard = findViewById(R.id.previewCard);
        image = findViewById(R.id.image);
        plusBackground = findViewById(R.id.plusBackground);
        plusTextView = findViewById(R.id.plusTextView);

        // The next button starts dimmed and disabled until updateBitmaps sees the first file.
        nextButton.setEnabled(false);
        nextButton.setAlpha(0.5f);
    }

    private void setListeners() {
        switchButton.setOnClickListener(view -> switchCamera());
        buttonFlash.setOnClickListener(view -> switchFlash());
        backButton.setOnClickListener(view -> dismiss());
        nextButton.setOnClickListener(view -> toPreviewActivity());
        previewCard.setOnClickListener(view -> previewFiles());

        photoButton.setOnClickListener(view -> takePhoto());

        // Releasing the long press stops the video. takeVideo returns false, so the long press is
        // not consumed and Android still fires the click on release. By then recording is true, so
        // takePhoto calls stopVideo.
        photoButton.setOnLongClickListener(view -> takeVideo());

        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(@NonNull PictureResult result) {


                // The raw picture is written to one timestamped file first. The compressed result
                // is then copied to a second timestamped name, and both intermediate files are
                // deleted.
                String fromPath = getFilePath(true);
                File file = new File(fromPath);
                result.toFile(file, file1 -> {

                    try {
                        // Scales the image down so neither side exceeds 1280 pixels and returns a
                        // new file, so the raw file can be deleted next.
                        File compressedImageFile = new Compressor(NewCustomCameraActivity.this.getApplicationContext())
                                .setMaxHeight(1280)
                                .setMaxWidth(1280)
                                .compressToFile(file1);

                        file.delete();

                        String finalToPath = getFilePath(true);
                        File finalToPathFile = new File(finalToPath);

                        String finalPath = copyFile(compressedImageFile, finalToPathFile);
                        filePaths.add(finalPath);
                        updateBitmaps();
                        // The dialog shown in takePhoto is dismissed on both success and failure,
                        // so the screen never stays blocked.
                        photoDialog.dismiss();
                    } catch (Exception e) {
                        Log.d("kkk", "Error: " + e.getMessage());
                        photoDialog.dismiss();
                    }
                });
            }

            // Creates the missing parent folders and an empty destination, then copies the whole
            // source from position 0 through file channels. Returns the destination's absolute
            // path, which becomes the entry stored in filePaths.
            public String copyFile(File sourceFile, File destFile) throws IOException {
                if (!destFile.getParentFile().exists())
                    destFile.getParentFile().mkdirs();


                if (!destFile.exists()) {
                    destFile.createNewFile();
                }

                FileChannel source = null;
                FileChannel destination = null;

                try {
                    source = new FileInputStream(sourceFile).getChannel();
                    destination = new FileOutputStream(destFile).getChannel();
                    destination.transferFrom(source, 0, source.size());
                } catch (Throwable e) {
                    // copy failures are passed on to the caller; the source is kept
                    throw new IOException(e);
                } finally {
                    if (source != null) {
                        source.close();
                    }
                    if (destination != null) {
                        destination.close();
                    }
                }

                // The source is deleted once the copy succeeded.
                sourceFile.delete();

                Log.d("kkk", destFile.getAbsolutePath());
                return destFile.getAbsolutePath();
            }


            @Override
            public void onVideoTaken(@NonNull VideoResult result) {

                File file = result.getFile();

                filePaths.add(file.getAbsolutePath());

                // Switches back to picture mode and replaces the torch set for recording with the
                // flash setting the user chose.
                cameraView.setMode(Mode.PICTURE);

                if (flashEnabled) {
                    cameraView.setFlash(Flash.ON);
                } else {
                    cameraView.setFlash(Flash.OFF);
                }

                recording = false;
                updateBitmaps();
                showLayout();
                // Closes the dialog that onVideoRecordingEnd shows for recordings of one second or
                // more.
                videoDialog.dismiss();

            }

            @Override
            public void onVideoRecordingStart() {
                startRecordingTime = System.currentTimeMillis();

                hideLayout();

                int timeInMillis = 10 * 1000; //10s

                // Ticks every 100 ms and sets the progress to the elapsed milliseconds. For
                // example, 7000 ms remaining gives a progress of 3000. The ten seconds match the
                // duration limit passed to takeVideo.
                timer = new CountDownTimer(10 * 1000, 100) {
                    @Override
                    public void onTick(long l) {
                        progressBar.setProgressWithAnimation(timeInMillis - l, 1);
                    }

                    @Override
                    public void onFinish() {
                        progressBar.setProgressWithAnimation(timeInMillis, 1);
                    }
                };

                timer.start();
            }

            @Override
            public void onVideoRecordingEnd() {
                long recordingTime = System.currentTimeMillis() - startRecordingTime;
                // Presses shorter than one second restore the controls and clear recording right
                // away, without the processing dialog. Longer ones show the dialog until
                // onVideoTaken finishes.
                if (recordingTime < 1000) {
                    showLayout();
                    recording = false;
                } else {
                    videoDialog.show();
                }


                timer.cancel();
                progressBar.setProgress(0);
            }
        });
    }


    /**
     * The photo button stays visible because it is the control that stops recording.
     */
    private void hideLayout() {
        buttonFlash.setVisibility(View.INVISIBLE);
        switchButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        previewCard.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
    }

    private void showLayout() {
        buttonFlash.setVisibility(View.VISIBLE);
        switchButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        // The next button's enabled state is left unchanged. The preview card only returns if
        // there is at least one file to show.
        if (filePaths.size() >= 1)
            previewCard.setVisibility(View.VISIBLE);
    }

    private void takePhoto() {
        if (!recording) {
            // The limit counts every stored file, videos included. At the limit the tap only shows
            // a toast and starts no capture.
            if (filePaths.size() >= maxNumberOfPhotos) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.max_number_files_error_camera), Toast.LENGTH_LONG).show();


                return;
            }

            cameraView.takePicture();

            // The dialog is closed from the onPictureTaken callback once the file is processed.
            photoDialog.show();
        } else {
            cameraView.stopVideo();
        }
    }

    /**
     * Builds a file name from the current millisecond, ending in ".jpeg" for photos or ".mp4" for
     * videos, inside "resourcesToUpload" under the app's external files folder. The folder is
     * created first if needed.
     */
    private String getFilePath(boolean isPhoto) {

        File mediaStorageDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/resourcesToUpload/");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }

        File externalFilesDirectory = getExternalFilesDir(null);

        if (externalFilesDirectory != null) {
            if (isPhoto)
                return externalFilesDirectory.getAbsolutePath() + "/resourcesToUpload/" + System.currentTimeMillis() + ".jpeg";
            return externalFilesDirectory.getAbsolutePath() + "/resourcesToUpload/" + System.currentTimeMillis() + ".mp4";
        }

        return "";
    }

    private String getEditedPath() {
        File externalFilesDirectory = getExternalFilesDir(null);

        if (externalFilesDirectory != null) {
            return externalFilesDirectory.getAbsolutePath() + "/resourcesToUpload/";
        }

        return "";
    }

    private boolean takeVideo() {

        if (filePaths.size() >= maxNumberOfPhotos) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.max_number_files_error_camera), Toast.LENGTH_LONG).show();
            // Returning true at the limit consumes the long press, so no click follows and no
            // photo is taken after the toast.
            return true;
        }

        recording = true;

        File file = new File(getFilePath(false));
        cameraView.setMode(Mode.VIDEO);

        if (flashEnabled) {
            // Torch keeps the light on for the whole recording. In video mode the flash stays as
            // it was when the flash is disabled.
            cameraView.setFlash(Flash.TORCH);
        }

        cameraView.takeVideo(file, 10 * 1000);

        return false;
    }

    private void switchCamera() {
        cameraView.toggleFacing();
    }

    private void switchFlash() {

        if (flashEnabled) {
            flashEnabled = false;

            buttonFlash.setImageResource(R.drawable.flash_off_white);

            cameraView.setFlash(Flash.OFF);
        } else {
            flashEnabled = true;

            buttonFlash.setImageResource(R.drawable.flash_on_white);

            cameraView.setFlash(Flash.ON);
        }
    }

    /**
     * Requires a non-empty filePaths, because it reads the last index. The file type is judged
     * from the text after the last dot: only ".mp4" uses the platform video thumbnail, and every
     * other file goes through the app's photo thumbnail helper.
     */
    private void updateBitmaps() {

        String path = filePaths.get(filePaths.size() - 1);

        Bitmap biggerThumbnail = null;

        String extension = path.substring(path.lastIndexOf("."));
        boolean isVideo = extension.equals(".mp4");

        if (isVideo)
            biggerThumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        else
            biggerThumbnail = com.brasazo.appstoenjoy.newappenterprise.utils.ThumbnailUtils.createPhotoThumbnail(path, this);

        image.setImageBitmap(biggerThumbnail);

        // The first file shows the card and enables the next button; the "+N" badge appears only
        // from the second file on.
        if (filePaths.size() == 1) {
            previewCard.setVisibility(View.VISIBLE);
            nextButton.setAlpha(1f);
            nextButton.setEnabled(true);
            return;
        }

        if (filePaths.size() > 1) {

            previewCard.setVisibility(View.VISIBLE);
            plusBackground.setVisibility(View.VISIBLE);

            // N is the total count, not the extra count. For example, three files show "+3".
            int numberPlus = filePaths.size();
            plusTextView.setText("+" + numberPlus);
            plusTextView.setVisibility(View.VISIBLE);
        }
    }

    private void previewFiles() {
        Intent previewIntent = new Intent(getApplicationContext(), Preview.class);
        previewIntent.putExtra("filePaths", filePaths);
        // Opens Preview on the newest file, the last index. The request code 254 is the one
        // onActivityResult checks.
        previewIntent.putExtra("currentPosition", filePaths.size() - 1);
        previewIntent.putExtra("showEdit", true);
        startActivityForResult(previewIntent, 254);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 254) {

            ArrayList<String> filesPathsAfterPreviewActivity = data.getStringArrayListExtra("filePaths");

            if (filesPathsAfterPreviewActivity != null) {
                // The list from Preview replaces the local one, since files may have been removed
                // or edited there. A missing list leaves the current one untouched.
                filePaths = filesPathsAfterPreviewActivity;
                refreshAfterPreview();
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void toPreviewActivity() {

        Intent intent = new Intent();
        intent.putExtra("filePaths", filePaths);

        // The caller receives the current filePaths under the same "filePaths" key.
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    /**
     * Finishes without setResult, so the caller gets the default canceled result and no file list.
     */
    private void dismiss() {
        finish();
    }

    /**
     * Hides the "+N" badge first, because updateBitmaps only shows it again when more than one
     * file remains. An empty list returns the screen to its starting state and skips
     * updateBitmaps, which would fail on an empty list.
     */
    private void refreshAfterPreview() {
        plusBackground.setVisibility(View.INVISIBLE);
        plusTextView.setVisibility(View.INVISIBLE);
        if (filePaths.isEmpty()) {
            image.setImageBitmap(null);
            previewCard.setVisibility(View.INVISIBLE);
            nextButton.setAlpha(0.5f);
            nextButton.setEnabled(false);
            return;
        }
        updateBitmaps();
    }

    @Override
    protected void onDestroy() {
        mOrientationEventListener.disable();
        super.onDestroy();
    }
}
