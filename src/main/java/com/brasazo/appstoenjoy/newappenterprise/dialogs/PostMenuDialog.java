/*
 * Shows an untitled pop-up menu with delete, share, edit and delete-group entries, each a layout
 * whose icon is set in code. The layouts and images are public so the caller can attach click
 * handlers, and showDialog and dismisDialog wrap the Dialog.
 */
package com.brasazo.appstoenjoy.newappenterprise.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brasazo.appstoenjoy.newappenterprise.R;

public class PostMenuDialog {

    public Dialog dialog;

    public ConstraintLayout deleteLayout;
    public ConstraintLayout shareLayout;
    public ConstraintLayout editLayout;
    public ConstraintLayout deleteGroupLayout;

    public ImageView deleteImage;
    public ImageView shareImage;
    public ImageView editImage;
    public ImageView deleteGroupImage;

    public PostMenuDialog(Activity activity){

        dialog = new Dialog(activity);
        // Unlike the other dialogs, setCancelable is not called, so the Dialog default applies and
        // a back press or outside touch closes the menu.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.item_post_menu);

        deleteLayout = (ConstraintLayout)dialog.findViewById(R.id.deleteLayout);
        shareLayout = (ConstraintLayout)dialog.findViewById(R.id.shareLayout);
        editLayout = (ConstraintLayout)dialog.findViewById(R.id.editLayout);
        deleteGroupLayout = (ConstraintLayout)dialog.findViewById(R.id.deleteGroupLayout);

        // Icons are assigned here rather than taken from the layout. Delete and delete-group both
        // use the trash_can drawable.
        deleteImage = (ImageView)dialog.findViewById(R.id.deleteImage);
        deleteImage.setImageResource(R.drawable.trash_can);

        shareImage = (ImageView)dialog.findViewById(R.id.shareImage);
        shareImage.setImageResource(R.drawable.share_icon);

        editImage = (ImageView)dialog.findViewById(R.id.editImage);
        editImage.setImageResource(R.drawable.edit_waypoint);

        deleteGroupImage = (ImageView) dialog.findViewById(R.id.deleteGroupImage);
        deleteGroupImage.setImageResource(R.drawable.trash_can);

    }

    public void showDialog(){

        dialog.show();

    }

    public void dismisDialog(){

        dialog.dismiss();

    }
}
