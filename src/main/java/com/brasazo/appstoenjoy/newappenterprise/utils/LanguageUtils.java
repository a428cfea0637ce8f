package com.brasazo.appstoenjoy.newappenterprise.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language saved in the "previousLanguage" preference. Every activity calls it from
 * attachBaseContext.
 */
public class LanguageUtils {

    /**
     * Sets the locale as the default one (some screens choose English or Spanish texts through
     * Locale.getDefault()) and on the context's resources, and returns a context built on that
     * configuration.
     */
    public static Context changeLanguage(Context base, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = base.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return base.createConfigurationContext(configuration);
    }
}
