package com.w38s.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.kuotagrosir.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Knows where the app's requests and pages go, from the api_url and website_url settings.
 */
public class AppRouter {

    //////////
    // Variables
    //////////
    private final Context context;

    //////////
    // Functions
    //////////
    public AppRouter(Context appContext) {
        context = appContext;
    }

    /**
     * A new map for the fields of one API request. Every request starts from it, and the caller
     * adds its own fields.
     */
    public Map<String, String> baseParams() {
        return new HashMap<>();
    }

    public String endpoint(String name) {
        return context.getString(R.string.api_url) + name;
    }

    public String pageUrl(String name) {
        return context.getString(R.string.website_url) + name;
    }

    /**
     * Opens the address outside the app, in whatever handles it (usually the browser).
     */
    public void openUrl(String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public SharedPreferences preferences() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
