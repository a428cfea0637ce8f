/*
 * Edits the text and attached files of one checklist item, received as the serialized "checkitem"
 * extra, and returns the edited item with its list position to the caller. Files appear in a
 * two-column grid. Tapping a cross removes a file, tapping a tile opens Preview under request 254,
 * and the camera button opens NewCustomCameraActivity under request 100 after a permission check.
 * onActivityResult applies both results to the item's file path list and tells the adapter what
 * changed. Nothing is returned unless save is tapped, and back asks for confirmation unless the
 * screen is in read-only "disabled" mode.
 */
package com.brasazo.appstoenjoy.newappenterprise.checklist;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.brasazo.appstoenjoy.newappenterprise.Globals;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.customCamera.NewCustomCameraActivity;
import com.brasazo.appstoenjoy.newappenterprise.customLists.RecyclerViewAdapter;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.CheckItemEntity;
import com.brasazo.appstoenjoy.newappenterprise.previews.Preview;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CheckitemResourcesActivity extends AppCompatActivity {

    private ImageButton backButton, cameraButton, saveButton;
    private EditText textEditText;
    /**
     * Every edit on this screen is made to this object, and it is returned whole in the result
     * intent on save.
     */
    private CheckItemEntity checkitem;
    /**
     * Echoed back unchanged on save so the caller knows which item the result replaces.
     */
    private int position;

    private RecyclerView recyclerView;
    private RecyclerViewAdapter recyclerViewAdapter;
    private RecyclerView.LayoutManager recyclerViewLayoutManager;

    /**
     * True makes the screen read-only: no camera, no text editing, no saving, no file removal, and
     * Preview opens without editing.
     */
    private boolean disabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkitem_resources);

        checkitem = (CheckItemEntity) getIntent().getSerializableExtra("checkitem");
        position = getIntent().getIntExtra("position", 0);
        disabled = getIntent().getBooleanExtra("disabled", false);

        getReferences();
        setListeners();

        // With null text the field keeps its layout default.
        if (checkitem.getText() != null) {
            textEditText.setText(checkitem.getText());
        }

        setRecyclerView();

        if(disabled) {
            // INVISIBLE rather than GONE keeps the hidden buttons' space, so the layout does not
            // shift in read-only mode.
            cameraButton.setVisibility(View.INVISIBLE);
            textEditText.setEnabled(false);
            saveButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences sharedPreferences = newBase.getSharedPreferences("UserInfo", MODE_PRIVATE);
        String selectedLanguage = sharedPreferences.getString("previousLanguage",null);

        if (selectedLanguage != null){
            super.attachBaseContext(LanguageUtils.changeLanguage(newBase, new Locale(selectedLanguage)));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    private void getReferences() {
        backButton = findViewById(R.id.backButton);
        cameraButton = findViewById(R.id.cameraButton);
        textEditText = findViewById(R.id.textEditText);
        saveButton = findViewById(R.id.saveButton);
    }

    private void setListeners() {
        cameraButton.setOnClickListener((View view)-> {
            checkCameraPermissions();
        });
        backButton.setOnClickListener((View view)-> {
            goBack();
        });
        saveButton.setOnClickListener((View view)-> {
            saveButtonTapped();
        });
    }

    private void saveButtonTapped() {
        // Text is stored only if it has a non-whitespace character. For example, clearing the
        // field or typing only spaces leaves the item's earlier text in place instead of blanking
        // it.
        if (!textEditText.getText().toString().replaceAll("\\s+","").isEmpty()) {
            checkitem.setText(textEditText.getText().toString());
        }
        Intent intent = new Intent();
        intent.putExtra("checkitem", checkitem);
        intent.putExtra("position", position);
        // The caller gets RESULT_OK with the item and its position, and the screen closes.
        setResult(RESULT_OK,intent);
        finish();
    }

    private void goBack() {
        // In editable mode leaving asks first, because leaving sets no result and drops the edits;
        // the Exit button finishes without saving.
        if(!disabled) {
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.unsaved_changes_warning_checkitem_resources))
                    .setPositiveButton(getResources().getString(R.string.exit_message_global), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    }).setNegativeButton(getResources().getString(R.string.cancel_button_global), null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        } else {
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void dismiss() {
        finish();
    }

    private void setRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(false);
        // The grid has two columns. After each change to the item's file paths the adapter is
        // handed the list again through changeFilePaths and then given a matching notify call.
        recyclerViewLayoutManager = new GridLayoutManager(getApplicationContext(),2);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        recyclerViewAdapter = new RecyclerViewAdapter(getApplicationContext(), this.checkitem.getFilePaths());
        recyclerView.setAdapter(recyclerViewAdapter);

        recyclerViewAdapter.setOnCrossTappedListener(new RecyclerViewAdapter.RecyclerViewCrossListener() {
            @Override
            public void onCrossTapped(int position) {
                // Removals are ignored in read-only mode. After one the count is below the limit
                // again, so the camera button is re-enabled.
                if (!disabled) {
                    checkitem.getFilePaths().remove(position);
                    recyclerViewAdapter.changeFilePaths(checkitem.getFilePaths());
                    recyclerViewAdapter.notifyItemRemoved(position);
                    enableCameraButton();
                }
            }

            @Override
            public void onRecyclerViewTapped(int position) {
                toPreviewFiles(position);
            }
        });
    }

    private void toPreviewFiles(int position) {
        Intent intent = new Intent(getApplicationContext(), Preview.class);
        // Preview gets the full path list and the tapped index. Its result comes back under
        // request 254 and is handled only when it reports an edit.
        intent.putExtra("filePaths", this.checkitem.getFilePaths());
        intent.putExtra("currentPosition", position);
        if(disabled) {
            intent.putExtra("showEdit", false);
        } else {
            intent.putExtra("showEdit", true);
        }
        startActivityForResult(intent, 254);
    }

    private void disableCameraButton() {
        cameraButton.setEnabled(false);
        cameraButton.setAlpha(0.4f);
    }

    private void enableCameraButton() {
        cameraButton.setEnabled(true);
        cameraButton.setAlpha(1f);
    }

    private void checkCameraPermissions() {
        // The file limit is 1 when Globals.checklistEnabled is false and 4 when it is true; a full
        // list shows a toast instead of opening the camera.
        if(checkitem.getFilePaths().size() == 1 && !Globals.checklistEnabled) {
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.max_limit_files_reached),Toast.LENGTH_LONG).show();
        } else if(checkitem.getFilePaths().size() == 4) {
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.file_limit_error_create_post),Toast.LENGTH_LONG).show();
        } else {
            // Both camera and audio recording permissions must be granted; if either is denied,
            // only a toast is shown.
            Dexter.withActivity(this).withPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                Intent intent = new Intent(getApplicationContext(), NewCustomCameraActivity.class);
                                // The camera is told how many photos may still be added. For
                                // example, with checklistEnabled true and 3 files, it gets 4 - 3 =
                                // 1.
                                intent.putExtra("maxNumberOfPhotos", (Globals.checklistEnabled?4:1)-checkitem.getFilePaths().size());
                                startActivityForResult(intent, 100);
                            } else {
                                Toast.makeText(CheckitemResourcesActivity.this, getResources().getString(R.string.need_camera_permissions), Toast.LENGTH_LONG).show();
                            }
                        }
                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // Continuing without a custom rationale lets the system permission
                            // prompt appear again.
                            token.continuePermissionRequest();
                        }
                    }).check();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> filePaths = data.getStringArrayListExtra("filePaths");
            // The old size is read before addAll so the inserted range starts at the old end. For
            // example, 1 existing file plus 2 new ones gives notifyItemRangeInserted(1, 2).
            int initialSize = checkitem.getFilePaths().size();
            checkitem.getFilePaths().addAll(filePaths);
            recyclerViewAdapter.changeFilePaths(checkitem.getFilePaths());
            recyclerViewAdapter.notifyItemRangeInserted(initialSize, filePaths.size());
            // At 4 files the camera button is disabled as well, matching the block in
            // checkCameraPermissions.
            if(checkitem.getFilePaths().size() == 4) {
                disableCameraButton();
            }
        } else if(requestCode == 254 && resultCode == Activity.RESULT_OK) {
            // The list is replaced only when Preview reports an edit. The whole grid is then
            // redrawn because any entry may have changed.
            if(data.getBooleanExtra("photoEdited", false)) {
                checkitem.setFilePaths(data.getStringArrayListExtra("filePaths"));
                recyclerViewAdapter.changeFilePaths(checkitem.getFilePaths());
                recyclerViewAdapter.notifyDataSetChanged();
            }
        } else {
            // Other request codes and cancelled results are passed to the superclass untouched.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
