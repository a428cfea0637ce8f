/*
 * Fills actualComments from the first comment load and draws the list: a leading separator, then
 * each comment followed by its own separator, all recorded in commentViews. A null body, which
 * Retrofit returns for non-2xx responses, and a transport failure are both treated as an empty
 * list. Every outcome sets commentsLoaded, which lets publishComment run.
 */
package com.brasazo.appstoenjoy.newappenterprise.cards;

import android.view.LayoutInflater;
import android.view.View;

import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Comment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CommentsLoadCallback implements Callback<List<Comment>> {

    final AudioWaypointCardActivity activity;

    CommentsLoadCallback(AudioWaypointCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Comment>> call, Response<List<Comment>> response) {

        activity.actualComments = response.body() != null ? response.body() : new ArrayList<Comment>();

        if (activity.actualComments.isEmpty()){
            // With no comments the spinner is made invisible but keeps its space in the layout.
            // Otherwise it is removed with GONE.
            activity.loadingComment.setVisibility(View.INVISIBLE);
        }else {

            activity.loadingComment.setVisibility(View.GONE);
            LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
            View firstView = inflater.inflate(R.layout.separator,null);
            activity.commentViews.add(firstView);
            activity.commentLayout.addView(firstView);

            for (Comment comment: activity.actualComments){

                activity.inflateTextComment(comment);
                View extraView = inflater.inflate(R.layout.separator,null);
                activity.commentViews.add(extraView);
                activity.commentLayout.addView(extraView);
            }
        }

        activity.commentsLoaded = true;
    }

    @Override
    public void onFailure(Call<List<Comment>> call, Throwable t) {

        activity.loadingComment.setVisibility(View.INVISIBLE);
        activity.actualComments = new ArrayList<>();
        activity.commentsLoaded = true;
    }
}
