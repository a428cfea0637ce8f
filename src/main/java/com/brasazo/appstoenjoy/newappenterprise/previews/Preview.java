/*
 * Full-screen pager that shows the files listed in the "filePaths" intent extra, one page per
 * path, as a video, PDF or zoomable photo chosen by file extension. On a .jpeg or .jpg page, the
 * edit button asks for storage permission and then opens the photo editor. On RESULT_OK, the
 * editor's output is copied to a new timestamped file under resourcesToUpload. That path replaces
 * the current entry in filePaths, and the pager is rebuilt. Closing or pressing back returns the
 * current position, an edited flag and the possibly changed path list to the caller.
 */
package com.brasazo.appstoenjoy.newappenterprise.previews;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dsphotoeditor.sdk.activity.DsPhotoEditorActivity;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.customLists.MyPageAdapter;
import com.brasazo.appstoenjoy.newappenterprise.fragments.PdfFragment;
import com.brasazo.appstoenjoy.newappenterprise.fragments.PhotoZoomFragment;
import com.brasazo.appstoenjoy.newappenterprise.fragments.VideoFragment;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Preview extends AppCompatActivity {

    /**
     * Rebuilt from scratch by insertFragments, with one fragment per path in the same order, so a
     * page index always equals its index in filePaths.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private ArrayList<String> filePaths;
    private ImageButton closeButton;
    private ImageButton editButton;
    /**
     * Index in filePaths of the shown page. toEdit and copyFile use it to choose which entry to
     * edit and replace, and dismiss returns it.
     */
    private int currentPosition;
    /**
     * Set true only after a completed copy, and never reset, so one edit keeps it true for the
     * rest of the activity.
     */
    private boolean photoEdited = false;
    /**
     * Path of the page the editor was opened from. copyFile deletes this file after copying the
     * edited result.
     */
    private String lastEditedPhoto = "";

    @Override
    protected void onCreate(@Nullable  Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);

        // The caller must supply this list, because onPageSelected, toEdit and insertFragments use
        // it without a null check.
        filePaths = this.getIntent().getStringArrayListExtra("filePaths");
        closeButton = findViewById(R.id.closeButton);
        editButton = findViewById(R.id.editButton);
        // The button is hidden unless the caller sets showEdit. INVISIBLE still keeps its space in
        // the layout.
        if(getIntent().getBooleanExtra("showEdit",false)){
            editButton.setVisibility(View.VISIBLE);
        }else{
            editButton.setVisibility(View.INVISIBLE);
        }
        viewPager = findViewById(R.id.viewPagerPreview);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                 // Keeps currentPosition in step with swipes. The check below uses the same
                 // case-sensitive suffix test as toEdit, so a ".JPG" page counts as not editable
                 // and its button is dimmed.
                 currentPosition = position;
                String filePath = filePaths.get(position);
                if(!filePath.endsWith(".jpeg") && !filePath.endsWith(".jpg")) {
                    editButton.setEnabled(false);
                    editButton.setAlpha(0.4f);
                }else{
                    editButton.setEnabled(true);
                    editButton.setAlpha(1.0f);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        closeButton.setOnClickListener(v -> dismiss());
        // Must be read before insertFragments, which opens the pager on this index. The default is
        // 0, the first file.
        currentPosition = getIntent().getIntExtra("currentPosition",0);
        editButton.setOnClickListener(v -> toEdit());
        insertFragments();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Looks up a stored language code and, if one exists, wraps the base context through
        // LanguageUtils with that locale. This runs before onCreate, so the layout and strings
        // load in that language.
        SharedPreferences userInfoPref = newBase.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String previousLanguage = userInfoPref.getString("previousLanguage", null);
        if (previousLanguage != null) {
            Locale locale = new Locale(previousLanguage);
            super.attachBaseContext(LanguageUtils.changeLanguage(newBase, locale));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    private void toEdit(){
        // Recorded before the permission check so that copyFile can later delete the file the edit
        // started from. Paths that are not JPEG do nothing.
        String path = filePaths.get(currentPosition);
        lastEditedPhoto = path;
        if(path.endsWith(".jpeg") || path.endsWith(".jpg")) {
            Dexter.withActivity(this)
                    .withPermissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    // The editor starts only when WRITE_EXTERNAL_STORAGE is granted. Otherwise a
                    // toast explains that the permission is needed.
                    if (report.areAllPermissionsGranted()) {
                        Intent intent = new Intent(Preview.this, DsPhotoEditorActivity.class);
                        intent.setData(Uri.fromFile(new File(path)));
                        // Passes the editor a fixed list of tool codes to hide, under the key the
                        // editor reads.
                        intent.putExtra("ds_photo_editor_tools_to_hide",
                                new int[]{4, 6, 3, 0, 1, 7, 11, 2, 8, 9, 13, 5, 10});
                        startActivityForResult(intent, 200);
                    } else
                        Toast.makeText(Preview.this, getResources().getString(R.string.store_photo_permission), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    // Continues the request straight away, so the system permission dialog appears
                    // without any extra explanation screen.
                    token.continuePermissionRequest();
                }
            }).check();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful editor result is handled. Its URI path is treated as a local file, and
        // any copy exception is caught and logged, so the pager keeps showing the old file.
        if (resultCode == RESULT_OK) {
            Uri outputUri = data.getData();
            File from = new File(outputUri.getPath());
            // getFilePath gives a new timestamped name on each call, so an edit never overwrites
            // an earlier edited copy.
            File to = new File(getFilePath());
            try {
                copyFile(from, to);
            } catch (Exception e) {
                Log.d("kkk", e.getMessage());
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Once the copy succeeded, it deletes both the editor's output and the originally opened
     * photo, points the current page at destFile and rebuilds the pager. A failed copy keeps both.
     */
    public void copyFile(File sourceFile, File destFile) throws IOException {

        // Creates any missing parent directories before opening the output stream on destFile.
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();
        if (!destFile.exists())
            destFile.createNewFile();

        FileChannel source = null, destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // Copies source.size() bytes from position 0. The finally block closes both channels
            // even when opening or copying throws.
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null)
                source.close();
            if (destination != null)
                destination.close();
        }
        sourceFile.delete();
        File lastFile = new File(lastEditedPhoto);
        lastFile.delete();
        // The new path takes the same index, so the rebuilt pager reopens on the edited page and
        // dismiss returns the updated list.
        filePaths.set(currentPosition, destFile.getAbsolutePath());
        photoEdited = true;
        // Clears the old pages before insertFragments sets a new adapter built from the updated
        // paths.
        viewPager.removeAllViews();
        insertFragments();
    }

    private String getFilePath(){
        // mkdir creates only the last directory level, resourcesToUpload, inside the app's
        // external files directory.
        File file = new File(getExternalFilesDir(null).getAbsolutePath() + "/resourcesToUpload/");
        if (!file.exists()) {
            file.mkdir();
        }
        File f = getExternalFilesDir(null);
        if (f != null) {
            // Produces "<external files dir>/resourcesToUpload/<current millis>.jpeg". When the
            // directory is null, it returns an empty path instead.
            return f.getAbsolutePath() + "/resourcesToUpload/" + System.currentTimeMillis() +".jpeg";
        } else {
            return "";
        }
    }

    private void insertFragments(){
        fragments = new ArrayList<>();
        for(String filePath : filePaths){
            // Takes the text from the last dot, with the dot included, so "a/b.clip.mp4" gives
            // ".mp4". With no dot the whole path is compared, so it is shown as a photo.
            String extension = filePath.substring(Math.max(filePath.lastIndexOf("."), 0));

            // The match is exact and case-sensitive, so ".MP4" or ".PDF" falls through to the
            // photo page, as any other extension does.
            if(extension.equals(".mp4")) {
                VideoFragment videoFragment = VideoFragment.newInstance(filePath,true);

                fragments.add(videoFragment);
            }else if(extension.equals(".pdf")){
                PdfFragment pdfFragment = PdfFragment.newInstance(filePath,true);
                fragments.add(pdfFragment);
            }else{
                PhotoZoomFragment photoZoomFragment = PhotoZoomFragment.newInstance(filePath);
                fragments.add(photoZoomFragment);

            }
        }

        MyPageAdapter adapter = new MyPageAdapter(getSupportFragmentManager(),fragments);
        // The limit equals the page count, so every fragment stays alive while swiping instead of
        // being recreated.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition);
    }

    private void dismiss(){
        // Always returns RESULT_OK, even when nothing was edited. The caller uses photoEdited and
        // the returned filePaths to tell whether anything changed.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("currentPosition",currentPosition);
        returnIntent.putExtra("photoEdited", photoEdited);
        returnIntent.putExtra("filePaths", filePaths);
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }
}
