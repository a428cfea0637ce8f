/*
 * Builds a non-cancelable, untitled dialog for naming a place, optionally prefilled, with an add
 * button that is enabled only while the name contains a non-whitespace character. Views are looked
 * up into public fields so the caller can wire the add and close buttons and read the name, then
 * show and dismiss the dialog through the two wrapper methods.
 */
package com.brasazo.appstoenjoy.newappenterprise.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brasazo.appstoenjoy.newappenterprise.R;

public class CreateNewPlaceDialog {

    public Dialog dialog;

    public CardView addPlaceButton;
    public TextView dialogName;
    public EditText placeNameEditText;
    public TextView buttonText;
    public ImageButton closeButton;


    public CreateNewPlaceDialog(Activity activity, String placeName){

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_create_new_place);


        closeButton = (ImageButton)dialog.findViewById(R.id.closeButton);
        buttonText = (TextView)dialog.findViewById(R.id.buttonText);
        // Inside dialog_create_new_place, the name field is found under the altitudeEditText id
        // and the add button under confirmButton.
        placeNameEditText = (EditText)dialog.findViewById(R.id.altitudeEditText);

        addPlaceButton = (CardView)dialog.findViewById(R.id.confirmButton);

        dialogName = (TextView)dialog.findViewById(R.id.dialogName);

        // A null name means a fresh place, so the empty field starts with the button disabled. A
        // given name is placed in the field before the watcher is attached, so that setText does
        // not run the check, and the button keeps its layout state until the first edit.
        if(placeName != null){

            placeNameEditText.setText(placeName);

        }else{

            disableAddPlaceButton();

        }

        placeNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Removes every whitespace character. For example, " \t\n" leaves length 0 and
                // disables the add button, while " Camp A " leaves "CampA" and enables it.
                String plannedName = placeNameEditText.getText().toString();
                plannedName = plannedName.replaceAll("(?m)^[ \t]*\r?\n", "");
                plannedName = plannedName.replaceAll("\\s+", "");

                if(plannedName.length() == 0){

                    disableAddPlaceButton();

                }else{

                    enableAddPlaceButton();

                }

            }
        });
    }

    private void enableAddPlaceButton(){

        addPlaceButton.setAlpha(1f);
        addPlaceButton.setEnabled(true);

    }

    private void disableAddPlaceButton(){

        addPlaceButton.setAlpha(0.4f);
        addPlaceButton.setEnabled(false);


    }

    public void showDialog(){

        dialog.show();

    }

    public void dismisDialog(){

        dialog.dismiss();

    }

}
