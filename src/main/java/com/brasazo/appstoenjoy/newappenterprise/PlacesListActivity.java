/*
 * Shows the places list layout with a back button that closes the screen with a fade animation,
 * and applies the language stored in shared preferences to its context.
 */
package com.brasazo.appstoenjoy.newappenterprise;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;

import java.util.Locale;

public class PlacesListActivity extends AppCompatActivity {
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places_list);
        getReferences();//Obtener referencias de las vistas
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        //Leer idioma de preferencias compartidas
        SharedPreferences preferences = newBase.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // Null when no language has been stored, leaving the device locale in effect.
        String language = preferences.getString("previousLanguage", null);
        if (language != null){
            // Applied before onCreate, so the layout's strings load in the stored language.
            super.attachBaseContext(LanguageUtils.changeLanguage(newBase, new Locale(language)));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    private void getReferences() {
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(view -> {
            // Requests the fade in and fade out animations for the transition that finish
            // triggers.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        });
    }
}
