/*
 * Builds and starts an Intent from a small JSON order as soon as it is constructed. The object
 * itself holds nothing.
 */
package me.garrevo.cheshmakplussdk.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Starts the Intent a web ad asks for: "action" (default ACTION_VIEW), "uri" and "package".
 */
public final class JsonIntentLauncher {
    public JsonIntentLauncher(JSONObject json, Context context) {
        // Keys that are absent fall back to their defaults, and an empty uri or package is left
        // unset.
        Intent intent = new Intent(json.optString("action", Intent.ACTION_VIEW));
        String uri = json.optString("uri", "");
        if (!uri.isEmpty()) intent.setData(Uri.parse(uri));
        String packageName = json.optString("package", "");
        if (!packageName.isEmpty()) intent.setPackage(packageName);
        // Starting an activity from a non-Activity context needs a new task, or startActivity
        // throws.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
