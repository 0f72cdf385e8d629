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
        TextView textView = (TextView) findViewById(R.id.aboutVersionTextView);
        this.versionTextView = textView;
        // This fixed version text must match the one set in the main screen's drawer header.
        textView.setText("Version 3.1");
        this.iconView = (ImageView) findViewById(R.id.aboutIcon);
        // If the package lookup fails, the icon view keeps whatever the layout gave it.
        try {
            Drawable applicationIcon = getPackageManager().getApplicationIcon(getPackageName());
            this.iconView.setImageDrawable(applicationIcon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
