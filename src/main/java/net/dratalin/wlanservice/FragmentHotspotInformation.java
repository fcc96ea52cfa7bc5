/*
 * Builds the hotspot tab. Without a stored username and password, it shows the not-registered
 * layout. Otherwise it shows the hotspot information layout. If the subscription is not yet
 * activated, it first asks ApiCaller for a hotspot token with those credentials and activates with
 * the token it gets. initTextViews then fills the subscription and connection status from
 * WLANService. When activated, it also fills the network type, hotspot name and connection quality
 * from the IpassService singleton.
 */
package net.dratalin.wlanservice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FragmentHotspotInformation extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView;

        // Both credentials must be non-null; if either is missing, the not-registered layout is
        // chosen and no token request is made.
        if(WLANService.getPassword() != null && WLANService.getUsername() != null) {

            fragmentView = inflater.inflate(R.layout.fragment_hotspot_information_new, container, false);

            if(!WLANService.isIPassActivated()) {
                // Fetch hotspot token from Api and activate iPass.
                Log.e("HotspotInformation", "ApiCaller");
                ApiCaller apiCaller = new ApiCaller();

                // The request runs inside onCreateView, so inflation waits for it to return. A
                // null result, from a JSON error, a missing response or an RCODE other than "0",
                // skips activation.
                HotspotToken hotspotToken = apiCaller.getHotspotAccessToken(WLANService.getUsername(), WLANService.getPassword());

                if(hotspotToken != null)
                    iPassController.activateIpass(hotspotToken.getToken(), getContext(), hotspotToken.getValidUntil());
            }

            // Runs after the activation attempt, so the status it reads includes whatever that
            // attempt changed.
            initTextViews(fragmentView);

        } else {
            fragmentView = inflater.inflate(R.layout.fragment_not_registrated_new, container, false);
        }



        return fragmentView;
    }

    private void initTextViewsRegistrated(View fragmentView) {

        TextView connectedToValue = fragmentView.findViewById(R.id.textView_connected_to_hotspot_value);
        // These three values come from the service singleton, not from WLANService, and are set
        // straight as text.
        connectedToValue.setText(IpassService.getService_instance().getNetworkType());

        TextView networkName = fragmentView.findViewById(R.id.textView_hotspot_id_value);
        networkName.setText(IpassService.getService_instance().getNameOfCurrentlyConnectedHotspot());

        TextView connectionSpeed = fragmentView.findViewById(R.id.textView_connection_quality_value);
        connectionSpeed.setText(IpassService.getService_instance().getActiveNetworkConnectionQuality());

        // TODO: Set correct value
        TextView view = fragmentView.findViewById(R.id.textView_subscribed_until_value);
    }

    private void initTextViews(View fragmentView) {
        TextView subscriptionStatusTextView = fragmentView.findViewById(R.id.textView_subscription_status);
        TextView subscriptionUntilTextView = fragmentView.findViewById(R.id.textView_your_hotspot_service_is_active_until_placeholder);
        TextView connectionStatusTextView = fragmentView.findViewById(R.id.connection_status);
        TextView connectionDescriptionTextView = fragmentView.findViewById(R.id.hotspot_connection_description);

        if(WLANService.isIPassActivated()) {
            subscriptionStatusTextView.setText(getString(R.string.subscription_status_active));
            subscriptionUntilTextView.setText(getString(R.string.your_hotspot_service_is_active_until_placeholder) + " " + WLANService.getSubscriptionEndDate(getContext()));
            // The extra network details are filled only for an activated subscription; otherwise
            // those views keep their layout defaults.
            initTextViewsRegistrated(fragmentView);

            if(WLANService.isConnectedToIpassHotspot())  {

                connectionStatusTextView.setText(R.string.connection_status_connected);

                connectionDescriptionTextView.setText(WLANService.getNameOfCurrentlyConnectedHotspot());

                connectionDescriptionTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            } else {
                connectionDescriptionTextView.setText(getString(R.string.hotspot_currently_not_connected_description));
            }


        } else {
            subscriptionStatusTextView.setText(getString(R.string.subscription_status_inactive));
            subscriptionUntilTextView.setText(getString(R.string.no_hotspot_subscription));
            connectionStatusTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.element_disabled));
            connectionDescriptionTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.element_disabled));
        }
    }
}
