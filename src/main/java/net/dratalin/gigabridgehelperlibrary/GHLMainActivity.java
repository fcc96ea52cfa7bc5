/*
 * Shows the library's main layout in an activity and adds no behavior beyond inflating it.
 */
package net.dratalin.gigabridgehelperlibrary;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class GHLMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ghl_main_activity);
    }
}
