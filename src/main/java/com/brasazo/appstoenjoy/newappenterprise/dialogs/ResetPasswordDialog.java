/*
 * Builds a non-cancelable dialog that asks for the email a password reset goes to, prefilled when
 * one is known. The reset button stays disabled while the field holds only whitespace, and the
 * caller wires both buttons and reads editText.
 */
package com.brasazo.appstoenjoy.newappenterprise.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.brasazo.appstoenjoy.newappenterprise.R;

public class ResetPasswordDialog {

    public Dialog dialog;

    public EditText editText;
    public TextView cancelButton;
    public TextView resetButton;


    /**
     * user_email must not be null, since matches is called on it directly.
     */
    public ResetPasswordDialog(Activity activity, String user_email){

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.reset_password_dialog_layout);


        editText = (EditText) dialog.findViewById(R.id.email);
        cancelButton = (TextView) dialog.findViewById(R.id.closeButton);
        resetButton = (TextView) dialog.findViewById(R.id.resetButton);

        // matches(" ") is true only for a string that is exactly one space, which serves as the
        // no-email marker: the field stays empty and reset starts disabled. Any other value, even
        // "", is copied into the field and the button keeps its layout state.
        if (!user_email.matches(" ")) {

            editText.setText(user_email);

        }else{

            disableResetButton();

        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String plannedName = editText.getText().toString();
                plannedName = plannedName.replaceAll("(?m)^[ \t]*\r?\n", "");
                plannedName = plannedName.replaceAll("\\s+", "");

                if(plannedName.length() == 0){

                    disableResetButton();

                }else{

                    enableResetButton();
                }
            }
        });
    }


    /**
     * Both toggles pair the enabled flag with alpha, 0.4 when disabled and 1 when enabled. They
     * are public, so callers can set the button state directly.
     */
    public void disableResetButton(){

        resetButton.setEnabled(false);
        resetButton.setAlpha(0.4f);

    }

    public void enableResetButton(){

        resetButton.setEnabled(true);
        resetButton.setAlpha(1f);

    }

    public void showDialog(){

        dialog.show();

    }

    public void dismisDialog(){

        dialog.dismiss();

    }
}
