/*
 * Handles the response to a single comment delete. On success it removes the comment from
 * actualComments, then removes the comment's view and the separator after it from commentLayout.
 * When no comments remain, it also removes the leading separator. On an error response or a
 * transport failure it dismisses the spinner and shows a short toast.
 */
package com.brasazo.appstoenjoy.newappenterprise.cards;

import android.view.View;
import android.widget.Toast;

import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Borrado;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CommentDeleteCallback implements Callback<Borrado> {

    final AudioWaypointCardActivity activity;
    final Integer commentId;
    final View commentView;

    CommentDeleteCallback(AudioWaypointCardActivity activity, Integer commentId, View commentView) {
        this.activity = activity;
        this.commentId = commentId;
        this.commentView = commentView;
    }

    @Override
    public void onResponse(Call<Borrado> call, Response<Borrado> response) {

        if (!response.isSuccessful()) {
            activity.loadDialog.dismiss();
            Toast.makeText(activity, R.string.error_message_global, Toast.LENGTH_SHORT).show();
            return;
        }

        // The scan keeps the last index that matches. A value of -1 means no match was found, and
        // the list is left unchanged.
        Integer position = -1;

        for (int i = 0; i<activity.actualComments.size(); i++){
            if (activity.actualComments.get(i).getId() == commentId){
                position = i;
            }
        }

        if (position >= 0) {
            activity.actualComments.remove((int)position);
        }
        activity.commentLayout.removeView(commentView);
        // Relies on the order in commentViews, where each comment view is followed directly by its
        // separator. Example: in [sep0, c1, sep1, c2, sep2], deleting c1 removes c1 and sep1. The
        // entries stay in commentViews.
        activity.commentLayout.removeView(activity.commentViews.get(activity.commentViews.indexOf(commentView) + 1));

        if (activity.actualComments.isEmpty()){
            activity.loadingComment.setVisibility(View.INVISIBLE);
            // Index 0 is always the leading separator that was added before the first comment.
            activity.commentLayout.removeView(activity.commentViews.get(0));
        }

        activity.loadDialog.dismiss();
    }

    @Override
    public void onFailure(Call<Borrado> call, Throwable t) {
        activity.loadDialog.dismiss();
        Toast.makeText(activity, R.string.error_message_global, Toast.LENGTH_SHORT).show();
    }
}
