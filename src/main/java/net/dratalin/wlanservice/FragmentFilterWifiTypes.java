/*
 * A framework (not support-library) fragment whose onCreateView returns null, so it adds no view
 * of its own.
 */
package net.dratalin.wlanservice;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentFilterWifiTypes extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         return null;
    }
}
