/*
 * Lets the user build a checklist as a vertical list of text rows and send it to the backend. The
 * layout's LinearLayout is filled by insertSpace, insertPlus and insertTextField. editTextViews
 * holds the row views in screen order, and lastPlusView is the plus row at the bottom. Saving
 * collects the non-blank row texts, asks for a name in a dialog, gets a fresh Firebase ID token,
 * then posts a ChecklistBody through Retrofit. Success finishes with RESULT_OK, and any failure
 * shows an error and keeps the screen. The system back press is ignored, so leaving goes through
 * the back button's confirmation.
 */
package com.brasazo.appstoenjoy.newappenterprise.checklist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.dialogs.CreateNewPlaceDialog;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Checklist.ChecklistBody;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Respuesta2;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewChecklistActivity extends AppCompatActivity {

    /**
     * Text-row views in the same order as on screen. Each row's delete listener holds its position
     * in this list, so whenever the list changes the listeners must be renumbered with it, as
     * deleteTapped does.
     */
    private ArrayList<View> editTextViews = new ArrayList<>();
    private ImageButton saveButton;
    private ImageButton backButton;
    private LinearLayout linearLayout;
    /**
     * The plus row now at the bottom; plusTapped removes exactly this view, and every insertPlus
     * call replaces it.
     */
    private View lastPlusView;
    /**
     * Stays -1 when the intent carries no workspace id, and is sent as it is in the ChecklistBody.
     */
    private int workspaceId = -1;
    private ProgressDialog loadDialog;

    @Override
    protected void attachBaseContext(Context base) {
        // The language saved under "UserInfo" is applied before the activity is created, so every
        // resource resolves in it. With no saved value, the base context and its locale are used
        // unchanged.
        SharedPreferences prefs = base.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String previousLanguage = prefs.getString("previousLanguage", null);
        if (previousLanguage != null) {
            Locale newLocale = new Locale(previousLanguage);
            Context context = LanguageUtils.changeLanguage(base, newLocale);
            super.attachBaseContext(context);
        } else {
            super.attachBaseContext(base);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_checklist);

        // getIntExtra returns -1 both for a missing extra and for an explicit -1, and either case
        // keeps the default.
        if (getIntent().getIntExtra("workspaceId", -1) != -1) {
            workspaceId = getIntent().getIntExtra("workspaceId", -1);
        }

        getReferences();
        getListeners();
        // The starting layout is separator, plus row, separator; text rows appear only when plus
        // is tapped.
        insertSpace();
        insertPlus();
        setLoadDialog();
    }

    private void setLoadDialog() {
        loadDialog = new ProgressDialog(this);
        loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadDialog.setMessage(getResources().getString(R.string.loading_text_global));
        loadDialog.setCancelable(false);
    }

    private void insertSpace()
    {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // Separator inflated without a parent; every row or plus insertion appends one after
        // itself.
        View view = inflater.inflate(R.layout.item_15_white_separator, null);
        linearLayout.addView(view);
    }

    private void insertPlus() {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        final View view = inflater.inflate(R.layout.item_checkitem_plus, null);
        lastPlusView = view;
        ImageButton plusButton = (ImageButton)view.findViewById(R.id.plusButton);
        plusButton.setOnClickListener(view1 -> plusTapped());
        plusButton.setImageResource(R.drawable.plus_value);
        linearLayout.addView(view);
        insertSpace();
    }

    private void insertTextField(){
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.item_checkitem_edittext, null);
        ImageButton deleteButton = (ImageButton)view.findViewById(R.id.deleteButton);
        deleteButton.setImageResource(R.drawable.trash_can);
        // The position this row will take in editTextViews, captured by the listener. It goes
        // stale once an earlier row is deleted, which is why deleteTapped rebinds every listener.
        final int index = editTextViews.size();
        deleteButton.setOnClickListener(view1 -> deleteTapped(index));
        editTextViews.add(view);
        linearLayout.addView(view);
        insertSpace();
    }

    private void deleteTapped(int index) {
            // Example: rows A, B, C have indices 0, 1, 2. Deleting B removes index 1, and the
            // rebuild gives C index 1, so C's delete button then removes the right entry. The same
            // views are re-added, so text already typed survives.
            editTextViews.remove(index);
            // The whole layout is rebuilt so that separators and the single plus row come back in
            // order; the closing insertPlus resets lastPlusView.
            linearLayout.removeAllViews();
            insertSpace();
            for (int i=0; i<editTextViews.size();i=i+1) {
                final int indexNew = i;
                View view = editTextViews.get(i);
                ImageButton deleteButton = (ImageButton)view.findViewById(R.id.deleteButton);
                deleteButton.setImageResource(R.drawable.trash_can);
                deleteButton.setOnClickListener(view1 -> deleteTapped(indexNew));
                linearLayout.addView(view);
                insertSpace();
            }
            insertPlus();
    }

    private void plusTapped() {
        // Only the plus row is removed; the separator that followed it stays, and the new text row
        // is appended after it.
        linearLayout.removeView(lastPlusView);
        insertTextField();
        insertPlus();
    }

    private void getReferences() {
        saveButton = findViewById(R.id.saveButton);
        backButton = findViewById(R.id.backButton);
        linearLayout = findViewById(R.id.linearLayout);
    }

    private void getListeners() {
        backButton.setOnClickListener(view -> goBack());
        saveButton.setOnClickListener(view -> saveChecklist());
    }

    private void saveChecklist() {
        ArrayList<String> checkItemNames = new ArrayList<>();
        for (View v: editTextViews) {
            EditText editT = (EditText)v.findViewById(R.id.editText);
            // Whitespace is stripped only for the emptiness test; the kept text is the original.
            // For example, "  " is skipped and " Milk " is kept as " Milk ".
            if (!editT.getText().toString().replaceAll("\\s+", "").isEmpty()) {
                checkItemNames.add(editT.getText().toString());
            }
        }
        // At least one non-blank row is required before the naming dialog opens.
        if (checkItemNames.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.error_title_global))
                    .setMessage(getResources().getString(R.string.fill_one_field_error_new_checklist))
                    .setNegativeButton(getResources().getString(R.string.ok_message_global), null).setCancelable(false)
                    .show();
            return;
        }
        showChecklistMessage(checkItemNames);
    }

    private void showChecklistMessage(ArrayList<String> checkItemNames) {
        // Reuses the place-creation dialog with checklist labels; whatever its text field holds
        // when the create button is tapped becomes the checklist name.
        final CreateNewPlaceDialog newPlaceDialog = new CreateNewPlaceDialog(this, null);
        newPlaceDialog.closeButton.setOnClickListener(view -> newPlaceDialog.dismisDialog());
        newPlaceDialog.dialogName.setText("NUEVA CHECKLIST");
        newPlaceDialog.buttonText.setText("Crear checklist");
        newPlaceDialog.addPlaceButton.setOnClickListener(view -> createChecklist(newPlaceDialog.placeNameEditText.getText().toString(), checkItemNames, newPlaceDialog));

        newPlaceDialog.closeButton.setImageResource(R.drawable.grey_cross);
        newPlaceDialog.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        newPlaceDialog.showDialog();
    }

    private void createChecklist(String checklistName, final ArrayList<String> checkItemNames, CreateNewPlaceDialog dialogToDismiss) {
        // The naming dialog closes and the non-cancelable spinner opens before any network work.
        // Every failure path ends in showErrorMessage, which hides the spinner again.
        dialogToDismiss.dismisDialog();
        loadDialog.show();
        // Requires a signed-in user. Passing true forces a token refresh instead of using a cached
        // token.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            String idToken = task.getResult().getToken();
                            // The ID token travels in the request body together with the workspace
                            // id, item texts and name.
                            ChecklistBody checklistBody = new ChecklistBody(workspaceId, checkItemNames, checklistName, idToken);
                            Call<Respuesta2> call=ApiAdapter.getEndpointApi().createNewChecklist(checklistBody);
                            call.enqueue(new Callback<Respuesta2>() {
                                @Override
                                public void onResponse(Call<Respuesta2> call, Response<Respuesta2> response) {
                                    // A missing body counts as failure; Retrofit leaves body null
                                    // for non-2xx responses as well.
                                    if (response.body() == null) {
                                        showErrorMessage();
                                    }else{
                                        // RESULT_OK tells the caller a checklist was created; no
                                        // data intent is returned.
                                        setResult(RESULT_OK,null);
                                        finish();
                                    }
                                }
                                @Override
                                public void onFailure(Call<Respuesta2> call, Throwable t) {
                                    showErrorMessage();
                                }
                            });
                        } else {
                            showErrorMessage();
                        }
                    }
                });
    }

    private void showErrorMessage() {
        loadDialog.dismiss();
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.error_title_global))
                .setMessage(getResources().getString(R.string.error_message_global))
                .setNegativeButton(getResources().getString(R.string.ok_message_global), null).setCancelable(false)
                .show();
    }

    @Override
    public void onBackPressed() {
        // The back press is swallowed without calling super, so only the back button's dialog can
        // leave the screen.
        return;
    }

    private void goBack() {
        // Exiting finishes without setting a result, so the caller receives the default
        // RESULT_CANCELED; cancelling keeps all rows and their text.
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.unsaved_changes_warning_checkitem_resources))
                .setPositiveButton(getResources().getString(R.string.exit_message_global), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dismissActivity();
                    }

                })
                .setNegativeButton(getResources().getString(R.string.cancel_button_global), null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .show();
    }

    private void dismissActivity() {
        finish();
    }

}
