/*
 * Handles the response to publishing a comment. On success it builds a local Comment from the new
 * id returned by the server, the encrypted text and timestamp it was given, and the current user's
 * email, and puts it first in actualComments. It then rebuilds every comment view, clears the
 * input field and dismisses the spinner. An error or a null body only dismisses the spinner.
 */
package com.brasazo.appstoenjoy.newappenterprise.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Comment;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Respuesta;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CommentPublishCallback implements Callback<Respuesta> {

    final AudioWaypointCardActivity activity;
    final String encryptedText;
    final String finalDate;

    CommentPublishCallback(AudioWaypointCardActivity activity, String encryptedText, String finalDate) {
        this.activity = activity;
        this.encryptedText = encryptedText;
        this.finalDate = finalDate;
    }

    @Override
    public void onResponse(Call<Respuesta> call, Response<Respuesta> response) {

        if (!response.isSuccessful() || response.body() == null) {
            activity.loadDialog.dismiss();
            return;
        }
        // The first element of the response list is taken as the id of the new comment.
        int id = (Integer) response.body().getRespuesta().get(0);
        String userName = activity.currentUserName;
        Comment comment = new Comment(id,activity.waypoint.getId(), encryptedText,activity.userId," ", finalDate,userName);
        activity.actualComments.add(0,comment);

        // Clears all old comment and separator views, then rebuilds commentViews in the same
        // order: one leading separator, then each comment view followed by its separator.
        for (View view:activity.commentViews){
            activity.commentLayout.removeView(view);
        }

        activity.commentViews = new ArrayList<>();

        activity.loadingComment.setVisibility(View.GONE);

        LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
        View firstView = inflater.inflate(R.layout.separator,null);
        activity.commentViews.add(firstView);
        activity.commentLayout.addView(firstView);

        for (Comment comment1: activity.actualComments){

            // inflateTextComment decrypts the text, so the new entry that holds encrypted text
            // shows as plain text.
            activity.inflateTextComment(comment1);
            View extraView = inflater.inflate(R.layout.separator,null);
            activity.commentViews.add(extraView);
            activity.commentLayout.addView(extraView);
        }

        // Clearing the field also triggers the text watcher. The explicit disable that follows
        // keeps the button disabled either way.
        activity.messageText.setText("");

        activity.disableMessageButton();
        activity.loadDialog.dismiss();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onFailure(Call<Respuesta> call, Throwable t) {
        // The typed text stays in the field, so the user can press send again.
        activity.loadDialog.dismiss();
    }
}
