/*
 * Handles the response to a single-waypoint delete, in the same way as the group delete. Success
 * finishes the card with RESULT_OK and an empty Intent. Any failure leaves the card open and shows
 * a long error toast. The spinner is dismissed first on every path.
 */
package com.brasazo.appstoenjoy.newappenterprise.cards;

import android.content.Intent;
import android.widget.Toast;

import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Borrado;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class WaypointDeleteCallback implements Callback<Borrado> {

    final AudioWaypointCardActivity activity;

    WaypointDeleteCallback(AudioWaypointCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<Borrado> call, Response<Borrado> response) {
        activity.loadDialog.dismiss();
        if (!response.isSuccessful()) {
            Toast.makeText(activity, R.string.error_message_global, Toast.LENGTH_LONG).show();
            return;
        }
        // The Intent carries no extras, so the caller learns only that the delete succeeded.
        Intent intent = new Intent();
        activity.setResult(-1,intent);
        activity.finish();
    }

    @Override
    public void onFailure(Call<Borrado> call, Throwable t) {
        activity.loadDialog.dismiss();
        Toast.makeText(activity, R.string.error_message_global, Toast.LENGTH_LONG).show();
    }
}
