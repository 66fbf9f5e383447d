/*
 * Shows an about screen with a fixed version label and seven clickable views. Each view gets a
 * MenuClickListener built from this activity and an index: 0 for the back button and 1 to 6 for
 * the menu rows in order. The listener gets only these two values, so the index alone decides
 * which action a tap runs.
 */
package com.dorterio.mangatranslator.ui.about;

import app.about.MenuClickListener;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import np.NPFog;

public class AboutActivity extends AppCompatActivity {

    public TextView versionText;

    public ImageButton backButton;

    public LinearLayout menuItem1Layout, menuItem2Layout, menuItem3Layout, menuItem4Layout, menuItem5Layout, menuItem6Layout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(NPFog.d(2120029023));
        //light status bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        versionText = findViewById(NPFog.d(2119701347));
        backButton = findViewById(NPFog.d(2119701325));

        menuItem1Layout = findViewById(NPFog.d(2119701335));
        menuItem2Layout = findViewById(NPFog.d(2119701334));
        menuItem3Layout = findViewById(NPFog.d(2119701333));
        menuItem4Layout = findViewById(NPFog.d(2119701332));
        menuItem5Layout = findViewById(NPFog.d(2119701338));
        menuItem6Layout = findViewById(NPFog.d(2119701337));

        // The label is a fixed string, so it does not follow the app's build version and must be
        // edited by hand.
        versionText.setText("Version 3.1");
        //back button click
        backButton.setOnClickListener(new MenuClickListener(this, 0));
        // Index n goes with menuItemnLayout; swapping numbers here changes which action a row
        // runs, with no other code to update.
        menuItem1Layout.setOnClickListener(new MenuClickListener(this, 1));
        menuItem2Layout.setOnClickListener(new MenuClickListener(this, 2));
        menuItem3Layout.setOnClickListener(new MenuClickListener(this, 3));
        menuItem4Layout.setOnClickListener(new MenuClickListener(this, 4));
        menuItem5Layout.setOnClickListener(new MenuClickListener(this, 5));
        menuItem6Layout.setOnClickListener(new MenuClickListener(this, 6));
    }

}
