/*
 * Shows a help text over a chosen background in an activity shrunk to a small window, and
 * remembers per module whether the user asked not to see it again. The static starters put the
 * text, a drawable resource id and a module name into the intent, and onCreate reads them back.
 * The close button writes the checkbox state to a private file named "dontshowagain" plus the
 * module name. The five-argument starter reads that file before launching.
 */
package net.dratalin.gigabridgehelperlibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GHLHelpWindowActivity extends AppCompatActivity {


    @SuppressWarnings("DeprecatedIsStillUsed")
    @Deprecated
    public static void createHelpWindow(String description, int helpbackgroundcontainer, Context mContext) {
        Intent intent = new Intent(mContext, GHLHelpWindowActivity.class);
        intent.putExtra("description", description);
        intent.putExtra("helpbackgroundcontainer", helpbackgroundcontainer);
        mContext.startActivity(intent);
    }

    public static void createHelpWindow(String description, int helpbackgroundcontainer, Context mContext, String modulname, boolean repectDontShowAgain) {
        // When the flag is respected, a stored true stops the launch. Before the first save the
        // file does not exist, so the load throws, the error is only printed, and the window is
        // shown.
        if (repectDontShowAgain) {
            try {
                boolean dontShowAgain = GHLPersistanceUnit.loadDataFromMemory("dontshowagain" + modulname, mContext);
                if (dontShowAgain)
                    return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(mContext, GHLHelpWindowActivity.class);
        intent.putExtra("description", description);
        intent.putExtra("helpbackgroundcontainer", helpbackgroundcontainer);
        intent.putExtra("modulname", modulname);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ghl_activity_help_window);

        //parameters for resizing the activity to a small window
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        //set the title of the actionbar
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("Welcome");

        final TextView descriptionTextValue = (TextView) findViewById(R.id.activity_help__window_textview_description);
        RelativeLayout backgroundContainer = (RelativeLayout) findViewById(R.id.helpbackgroundcontainer);
        final CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox_dont_show_again);
        // Stays empty when the intent has no extras, so the flag file is then named just
        // "dontshowagain".
        String name = "";

        //get params passed to this class
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String value = extras.getString("description");
            descriptionTextValue.setText(value);
            int value2 = extras.getInt("helpbackgroundcontainer");
            // The int extra is used as a drawable resource id, so it must name a drawable that
            // exists.
            backgroundContainer.setBackground(ContextCompat.getDrawable(this, value2));
            // The deprecated starter passes no module name, so getString yields null and the flag
            // is saved under "dontshowagainnull".
            name = extras.getString("modulname");
        }


        // The anonymous click listener can only capture a final variable, so the possibly
        // reassigned name is copied here.
        final String finalName = name;
        //necessary for resizing an activity
        getWindow().setLayout((int) (width * .8), (int) (height * .7));
        Button closeHelpButton = (Button) findViewById(R.id.activity_help__window_button_close);
        closeHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The state is written even when the box is unchecked, so unticking it on a
                    // later showing clears an earlier choice.
                    GHLPersistanceUnit.saveDataToMemory(checkBox.isChecked(), "dontshowagain" + finalName, getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed save is only printed, and the window closes either way.
                finish();
            }
        });
    }
}
