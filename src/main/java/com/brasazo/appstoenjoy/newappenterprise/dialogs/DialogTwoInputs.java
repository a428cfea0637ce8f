/*
 * Builds a fixed dialog from the dialog_two_inputs layout and exposes its views as public fields,
 * so callers fill in the labels and attach their own click handlers before calling showDialog. One
 * text watcher on both fields re-checks after every edit whether the confirm button may be used.
 * The caller closes the dialog with dismisDialog, since it cannot be cancelled from outside.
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

/**
 * Dialog with a title and two labelled text fields; the caller sets the texts and the listeners.
 * The confirm button stays disabled while either field is blank.
 */
public class DialogTwoInputs {

    /**
     * Public so callers can reach the Dialog directly, for example to add listeners of their own.
     */
    public Dialog dialog;

    public TextView mainTextView, firstTextView, secondTextView, buttonText;
    public EditText firstEditText, secondEditText;
    public ImageButton closeButton;
    public CardView confirmButton;

    public DialogTwoInputs(Activity activity){

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and taps outside do not close it, so it closes only through the caller's
        // handlers.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_two_inputs);

        mainTextView = (TextView)dialog.findViewById(R.id.mainTextView);
        firstTextView = (TextView)dialog.findViewById(R.id.firstTextView);
        secondTextView = (TextView)dialog.findViewById(R.id.secondTextView);
        buttonText = (TextView)dialog.findViewById(R.id.buttonText);
        firstEditText = (EditText)dialog.findViewById(R.id.firstEditText);
        secondEditText = (EditText)dialog.findViewById(R.id.secondEditText);
        closeButton = (ImageButton)dialog.findViewById(R.id.closeButton);
        confirmButton = (CardView)dialog.findViewById(R.id.confirmButton);

        // One watcher serves both fields, because either edit can change whether both are filled.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkConfirmButton();
            }
        };
        firstEditText.addTextChangedListener(watcher);
        secondEditText.addTextChangedListener(watcher);
        // Runs once at construction so the button starts disabled while both fields are still
        // empty.
        checkConfirmButton();
    }

    private void checkConfirmButton(){

        // Trimming makes a field holding only spaces count as blank: "  " with "abc" gives false.
        boolean filled = !firstEditText.getText().toString().trim().isEmpty() && !secondEditText.getText().toString().trim().isEmpty();
        confirmButton.setEnabled(filled);
        // A disabled button is also dimmed to 40% opacity, so the user can see it is off.
        confirmButton.setAlpha(filled ? 1f : 0.4f);

    }

    public void showDialog(){

        dialog.show();

    }

    public void dismisDialog(){

        dialog.dismiss();

    }

}
