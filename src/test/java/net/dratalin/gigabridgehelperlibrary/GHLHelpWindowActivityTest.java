package net.dratalin.gigabridgehelperlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GHLHelpWindowActivityTest {

    @Test
    public void showsTextOverBackgroundUntilDontShowAgainIsChosen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GHLHelpWindowActivity.createHelpWindow("How it works", R.drawable.ewallet_help_activity_background, host, "demo", true);
        Intent intent = shadowOf(host).getNextStartedActivity();
        GHLHelpWindowActivity help = Robolectric.buildActivity(GHLHelpWindowActivity.class, intent).setup().get();

        assertEquals("How it works", ((TextView) help.findViewById(R.id.activity_help__window_textview_description)).getText().toString());
        BitmapDrawable background = (BitmapDrawable) help.findViewById(R.id.helpbackgroundcontainer).getBackground();
        assertEquals(0xFFBBDEFB, background.getBitmap().getPixel(16, 16));

        ((CheckBox) help.findViewById(R.id.checkBox_dont_show_again)).setChecked(true);
        help.findViewById(R.id.activity_help__window_button_close).performClick();
        assertTrue(help.isFinishing());

        GHLHelpWindowActivity.createHelpWindow("How it works", R.drawable.ewallet_help_activity_background, host, "demo", true);
        assertNull(shadowOf(host).getNextStartedActivity());
        GHLHelpWindowActivity.createHelpWindow("How it works", R.drawable.ewallet_help_activity_background, host, "demo", false);
        assertNotNull(shadowOf(host).getNextStartedActivity());
    }
}
