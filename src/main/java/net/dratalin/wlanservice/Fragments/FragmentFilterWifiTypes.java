/*
 * Shows the registered wifi types in a grid with checkboxes, plus a button that closes the host
 * activity. A tap reads the type at that position from the adapter's shared list and toggles it in
 * the WifiTypeSelection singleton. The grid is then redrawn so each checkbox reflects the
 * selection again. The adapter counts and draws from the same list used here, so grid positions
 * match list indexes.
 */
package net.dratalin.wlanservice.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import net.dratalin.wlanservice.Adapter.WifiTypesAdapter;
import net.dratalin.wlanservice.DataClasses.WifiType;
import net.dratalin.wlanservice.R;
import net.dratalin.wlanservice.WifiTypeSelection;

public class FragmentFilterWifiTypes extends Fragment {

    public FragmentFilterWifiTypes(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View filterWifiTypesView = inflater.inflate(R.layout.fragment_activity_filter_wifi_types, container, false);
        // Use a GridView to display all the types to filter the wifi networks
        GridView gridView = (GridView) filterWifiTypesView.findViewById
                (R.id.fragment_filterlocationtypes_gridview_locationtypes);
        final WifiTypesAdapter wifiTypesAdapter = new WifiTypesAdapter(getActivity());
        gridView.setAdapter(wifiTypesAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Index into the adapter's own list rather than using getItem, which returns null.
                WifiType wifiType = wifiTypesAdapter.getWifiTypes().get(position);
                WifiTypeSelection.getInstance().toggleSelectionOfType(wifiType);
                // Forces getView to run again so the checkbox reads the toggled state from
                // WifiTypeSelection.
                wifiTypesAdapter.notifyDataSetChanged();
            }

        });
        // Button to end the current activity
        Button endFilterActivity = (Button) filterWifiTypesView.findViewById(R.id.fragment_filter_locationtypes_button);
        endFilterActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection lives in a singleton, so the filter choice outlasts this activity
                // and later reads of WifiTypeSelection see it.
                getActivity().finish();
            }
        });
        return filterWifiTypesView;
    }


}
