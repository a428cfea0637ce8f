/*
 * Presents a non-cancelable, untitled dialog asking to confirm a new measure, showing a formatted
 * message and a comment field. The caller attaches handlers to the cancel and confirm buttons and
 * reads commentEdit.
 */
package com.brasazo.appstoenjoy.newappenterprise.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brasazo.appstoenjoy.newappenterprise.R;

public class NewMeasureDialog {

    public Dialog dialog;
    public CardView cancelButton;
    public CardView confirmButton;

    public TextView textTextView;
    public EditText commentEdit;

    public NewMeasureDialog(Activity activity, String textToShow){

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_new_measure);

        cancelButton = (CardView)dialog.findViewById(R.id.cancelButton);
        confirmButton = (CardView)dialog.findViewById(R.id.confirmButton);

        textTextView = (TextView)dialog.findViewById(R.id.textTextView);
        commentEdit = (EditText)dialog.findViewById(R.id.commentEdit);

        // The add_measure_dialog_new_measure string resource is a format pattern, and
        // String.format puts textToShow into its placeholder.
        textTextView.setText((String.format(activity.getResources().getString(R.string.add_measure_dialog_new_measure),textToShow)));

    }

    public void showDialog(){

        dialog.show();

    }

    public void dismisDialog(){

        dialog.dismiss();

    }

}
