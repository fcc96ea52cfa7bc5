package net.dratalin.telephoneregistrationservice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shown instead of the phone number page when the registration server cannot be reached
 */
public class FragmentRegistrationNoInternet extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration_no_internet, container, false);
    }
}
