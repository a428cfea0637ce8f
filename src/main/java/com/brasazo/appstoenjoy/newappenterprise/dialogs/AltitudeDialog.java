/*
 * Wraps a non-cancelable, untitled Dialog that asks for an altitude value and keeps its confirm
 * button disabled whenever the text field holds only whitespace. The constructor inflates the
 * layout, looks up the views into public fields and installs a text watcher. Callers attach their
 * own click handling to confirmButton, then use showDialog and dismisDialog.
 */
package com.brasazo.appstoenjoy.newappenterprise.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brasazo.appstoenjoy.newappenterprise.R;

public class AltitudeDialog {

    public Dialog dialog;
    public EditText altitudeEditText;
    public TextView dialogName;
    public CardView confirmButton;

    public AltitudeDialog(Activity activity) {

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_altitude);


        altitudeEditText = (EditText)dialog.findViewById(R.id.altitudeEditText);
        dialogName = (TextView)dialog.findViewById(R.id.dialogName);

        confirmButton = (CardView)dialog.findViewById(R.id.confirmButton);

        // Starts disabled because the field begins empty and the watcher only reacts to later
        // edits.
        disableConfirmButton();

        altitudeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Strips blank lines and then every whitespace run, so "  \n 12 " becomes "12" and
                // enables confirm. A field of only spaces or newlines becomes empty and disables
                // it.
                String plannedName = altitudeEditText.getText().toString();
                plannedName = plannedName.replaceAll("(?m)^[ \t]*\r?\n", "");
                plannedName = plannedName.replaceAll("\\s+", "");

                if(plannedName.length() == 0){

                    disableConfirmButton();

                }else{

                    enableConfirmButton();

                }

            }
        });

    }

    private void enableConfirmButton(){

        confirmButton.setEnabled(true);
        confirmButton.setAlpha(1f);

    }

    /**
     * Enabled state and alpha change together, 0.4 when disabled and 1 when enabled, so the look
     * always matches whether taps are accepted.
     */
    private void disableConfirmButton(){

        confirmButton.setEnabled(false);
        confirmButton.setAlpha(0.4f);

    }

    public void showDialog(){

        dialog.show();

    }

    public void dismisDialog(){

        dialog.dismiss();

    }
}
