/*
 * Shows an about screen with a fixed version label and the app's own icon, fetched from the
 * package manager.
 */
package com.lorreno.free;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {
    public TextView versionTextView;
    public ImageView iconView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_about);
        this.versionTextView = findViewById(R.id.aboutVersionTextView);
        this.versionTextView.setText("Version 3.1");
        this.iconView = findViewById(R.id.aboutIcon);
        try {
            // If the lookup of this package throws, the stack trace is printed and the icon view
            // keeps whatever its layout set.
            Drawable applicationIcon = getPackageManager().getApplicationIcon(getPackageName());
            this.iconView.setImageDrawable(applicationIcon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
