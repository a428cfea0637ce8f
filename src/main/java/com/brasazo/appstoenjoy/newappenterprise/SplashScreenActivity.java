/*
 * Shows the splash layout, sets Globals.appInitializated and deletes the files under the "maps"
 * and "downloads" entries of the app's external files directory. After 400 ms it opens the main
 * screen for a signed-in user with a verified email, and the login screen otherwise.
 * attachBaseContext applies the saved language first, which is how the language restart in
 * settings takes effect.
 */
package com.brasazo.appstoenjoy.newappenterprise;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;

import java.io.File;
import java.util.Locale;

public class SplashScreenActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        Globals.appInitializated = true;

        deleteResourceFiles();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null)
        {
            // Handler() binds to the looper of the thread running onCreate, the main thread, so
            // the navigation runs on the UI thread after 400 ms.
            new Handler().postDelayed(this::toLoginActivity, 400);
        } else
        {
            // An unverified account is sent to login just like no account.
            if (user.isEmailVerified())
            {
                new Handler().postDelayed(this::toMainScreenActivity, 400);
            } else
            {
                new Handler().postDelayed(this::toLoginActivity, 400);
            }
        }
    }

    /**
     * Same saved-language lookup as in SettingsActivity. It must run before onCreate so the splash
     * layout already uses the chosen locale.
     */
    @Override
    protected void attachBaseContext(Context base)
    {
        // Leer idioma seleccionado
        SharedPreferences userInfo = base.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String language = userInfo.getString("previousLanguage", null);

        if (language != null)
        {
            super.attachBaseContext(LanguageUtils.changeLanguage(base, new Locale(language)));
        } else
        {
            super.attachBaseContext(base);
        }
    }

    /**
     * Only top-level entries named exactly "maps" or "downloads" are cleared, and anything else in
     * the folder is left alone.
     */
    private void deleteResourceFiles() {

        File downloadsFolder = getExternalFilesDir(null);
        if (downloadsFolder.exists())
        {
            for (String file : downloadsFolder.list()) {
                if (file.equals("maps")) {
                    deleteFile(new File(downloadsFolder, file));
                }
                if (file.equals("downloads")) {
                    deleteFile(new File(downloadsFolder, file));
                }
            }
        }

    }

    /**
     * Recurses into directories and deletes only the files, so the folder tree itself remains in
     * place, empty. A null path is ignored.
     */
    private void deleteFile(File path) {
        if (path != null) {
            if (path.isDirectory()) {
                for (String value : path.list()) {
                    deleteFile(new File(path, value));
                }
            } else {
                Log.d("BorrarArchivos", path.getName() + " borrado");
                path.delete();
            }
        }
    }

    private void toLoginActivity()
    {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
    }

    private void toMainScreenActivity()
    {
        Intent intent = new Intent(getApplicationContext(), MainScreenActivity.class);
        startActivity(intent);
    }
}
