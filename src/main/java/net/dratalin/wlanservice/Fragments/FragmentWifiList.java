package net.dratalin.wlanservice.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendatro.smartconnect.connection.SMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCNetworkList;

import java.util.ArrayList;
import java.util.Iterator;

import net.dratalin.wlanservice.Adapter.WifiListViewAdapter;
import net.dratalin.wlanservice.DataClasses.Wifi;
import net.dratalin.wlanservice.DataClasses.WifiType;
import net.dratalin.wlanservice.IpassService;
import net.dratalin.wlanservice.R;
import net.dratalin.wlanservice.WifiTypeSelection;

/**
 * A fragment representing a list of Items.
 */
public class FragmentWifiList extends Fragment implements SMCConnectionManager.ISMCNetworksListener {

    private static final String ARG_COLUMN_COUNT = "column-count";

    private RecyclerView recyclerView;
    private int mColumnCount = 1;
    private ArrayList<Wifi> wifiNetworksToShow;
    private TextView emptyListTextView;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentWifiList() {
    }

    @SuppressWarnings("unused")
    public static FragmentWifiList newInstance(int columnCount) {
        FragmentWifiList fragment = new FragmentWifiList();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is absent, which falls into the single-column case
            // below.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_wifi_list);
        // Set the layout manager
        Context context = view.getContext();
        // One column or fewer gives a linear list; more gives a grid with that many columns.
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }
        emptyListTextView = (TextView) view.findViewById((R.id.fragment_wifi_list_textview_empty));
        return view;
    }

    /**
     * Filters the list of Networks which needs to be shown based on the current WifiType
     */
    private void filterListBasedOnTypeSelection(){
        // Re-read from the service on every call. When a selection exists, non-matching entries
        // are removed in place from the list returned here. A new adapter is set each time rather
        // than notifying the old one.
        wifiNetworksToShow = IpassService.getService_instance().getWifiList();
        Log.e("FragmentWifiList", "wifiNetworksAre: " + wifiNetworksToShow.toString() + "\n number of entries: " + wifiNetworksToShow.size());
        // An empty selection means no filter, so every network is shown.
        if (WifiTypeSelection.getInstance().isSelectionEmpty()) {
            recyclerView.setAdapter(new WifiListViewAdapter(wifiNetworksToShow, getContext()));
        }
        else {
            Iterator<Wifi> iter = wifiNetworksToShow.iterator();
            while (iter.hasNext()) {
                Wifi wifi = iter.next();
                if (!isWifiValidBasedOnFilterOptions(wifi)) {
                    // Removal goes through the iterator, because removing from the list during a
                    // for-each would throw ConcurrentModificationException.
                    iter.remove();
                }
            }
            recyclerView.setAdapter(new WifiListViewAdapter(wifiNetworksToShow, getContext()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered in onResume and removed in onPause, so scan callbacks arrive
        // only while the fragment is resumed and its views exist.
        IpassService.getService_instance().registerNetworksListener(this);
        Log.e(getClass().getName(),"onResume is called");
        setListView();
    }

    @Override
    public void onPause() {
        super.onPause();
        IpassService.getService_instance().removeNetworksListener(this);
    }

    private void setListView () {
        // The scan is started before the current list is read. Its results arrive later through
        // onNetworksAvailable, which filters again.
        IpassService.getService_instance().startScanForNetworks();
        filterListBasedOnTypeSelection();
        // The empty-state text is updated here, and again in onNetworksAvailable after each scan.
        if (wifiNetworksToShow.isEmpty()) {
            emptyListTextView.setVisibility(View.VISIBLE);
        }
        else {
            emptyListTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns if a wifi with a certain {@link WifiType} should be displayed in
     * the list of networks
     * @param wifi The wifi which is under validation
     * @return True if the wifi matches the current TypeSelection; False otherwise.
     */
    private boolean isWifiValidBasedOnFilterOptions(final Wifi wifi) {
        // A network passes only if it carries every selected type (AND, not OR), and an empty
        // selection passes all. Matching uses WifiType.equals, so only names are compared.
        boolean result = true;
        for (WifiType type: WifiTypeSelection.getInstance().getSelectedWifiTypes()) {
            if (!wifi.getWifiTypes().contains(type)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * The callback for the servicelistener which informs this fragment of local networks
     * @param smcNetworkList List of available networks reported
     * @param i The Event code for the available networks
     */
    @Override
    public void onNetworksAvailable(SMCNetworkList smcNetworkList, int i) {
        // The reported list is only logged. What is shown always comes from the service's list,
        // filtered again.
        Log.e("onNetworksAvailable", "Number of Entries of smcNetworkList: " + smcNetworkList.getNetworkList().size() + " Code: " + i);
        filterListBasedOnTypeSelection();
        emptyListTextView.setVisibility(wifiNetworksToShow.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }
}
