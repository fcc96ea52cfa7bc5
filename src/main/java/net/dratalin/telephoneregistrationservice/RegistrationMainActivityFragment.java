/*
 * Shows the registration screen's content in a support-library fragment that only inflates the
 * fragment_registration_main_new layout.
 */
package net.dratalin.telephoneregistrationservice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A placeholder fragment containing a simple view.
 */
public class RegistrationMainActivityFragment extends Fragment {

    /**
     * The fragment framework needs this empty public no-argument constructor to recreate the
     * fragment after a configuration change or a process restore.
     */
    public RegistrationMainActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_registration_main_new, container, false);
    }
}
