/*
 * Builds the account tab from static WLANService state. It shows the subscription status and end
 * date, the current hotspot connection, the connection time, and the balance and top-up button
 * from the optional payment service. Everything is read once in onCreateView, so the tab shows
 * values from the moment of inflation and reflects changes only when the view is recreated.
 * Without a payment service, the top-up button is hidden and the balance label greyed. Without an
 * active subscription, the connection views are greyed and the time shows zeros.
 */
package net.dratalin.wlanservice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class FragmentAccountInformation extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_account_information, container, false);

        // The three init steps touch separate views, so their order does not matter; each one
        // needs the freshly inflated fragmentView.
        initTopUpButton(fragmentView);
        initBalanceViews(fragmentView);
        initTextViews(fragmentView);

        return fragmentView;
    }

    private void initTextViews(View fragmentView) {
        TextView subscriptionStatusTextView = fragmentView.findViewById(R.id.textView_subscription_status);
        TextView subscriptionUntilTextView = fragmentView.findViewById(R.id.textView_your_hotspot_service_is_active_until_placeholder);
        TextView connectionStatusTextView = fragmentView.findViewById(R.id.connection_status);
        TextView connectionDescriptionTextView = fragmentView.findViewById(R.id.hotspot_connection_description);
        TextView connectionTimeTextView = fragmentView.findViewById(R.id.connection_time);
        TextView connectionTimeDescriptionTextView = fragmentView.findViewById(R.id.textView_hotspot_connection_time_description);

        // In the active branch, the end date comes from WLANService.getSubscriptionEndDate with
        // this fragment's context, which is available while onCreateView runs.
        if(WLANService.isIPassActivated()) {
            subscriptionStatusTextView.setText(getString(R.string.subscription_status_active));
            subscriptionUntilTextView.setText(getString(R.string.your_hotspot_service_is_active_until_placeholder) + " " + WLANService.getSubscriptionEndDate(getContext()));

            // The status text changes and the hotspot name turns primary colour only when
            // connected. Otherwise the status text keeps its layout default and only the
            // description text changes.
            if(WLANService.isConnectedToIpassHotspot())  {

                connectionStatusTextView.setText(R.string.connection_status_connected);

                connectionDescriptionTextView.setText(WLANService.getNameOfCurrentlyConnectedHotspot());

                connectionDescriptionTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            } else {
                connectionDescriptionTextView.setText(getString(R.string.hotspot_currently_not_connected_description));
            }

            connectionTimeTextView.setText(getString(R.string.connection_time_placeholder) + " 01:13:40");


        } else {
            subscriptionStatusTextView.setText(getString(R.string.subscription_status_inactive));
            subscriptionUntilTextView.setText(getString(R.string.no_hotspot_subscription));
            connectionStatusTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.element_disabled));
            connectionDescriptionTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.element_disabled));
            connectionTimeTextView.setText(getString(R.string.connection_time_placeholder) + " 00:00:00");
            connectionTimeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.element_disabled));
            connectionTimeDescriptionTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.element_disabled));
        }
    }

    private void initBalanceViews(View fragmentView) {
        TextView userBalanceTextView = fragmentView.findViewById(R.id.textView_balance_label);
        ProgressBar progressBar = fragmentView.findViewById(R.id.balance_progressBar);
        TextView userBalanceCheckTimeStampTexView = fragmentView.findViewById(R.id.textView_balance_check_timestamp);

        // With a payment service, the balance text and the last-check timestamp are filled in and
        // the progress bar is hidden. Without one, the bar keeps its layout visibility and only
        // the balance label is greyed.
        if(WLANService.getPaymentService() != null) {
            userBalanceTextView.setText(WLANService.getPaymentService().getUserBalance());
            userBalanceCheckTimeStampTexView.setText(getResources().getString(R.string.last_checked_placeholder) + " " + WLANService.getPaymentService().getUserBalanceCheckTimeStamp());
            progressBar.setVisibility(View.GONE);
        } else {
            userBalanceTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.element_disabled));
        }
    }

    private void initTopUpButton(View fragmentView  )  {
        Button topUpButton = fragmentView.findViewById(R.id.button_action_top_up);

        if(WLANService.getPaymentService() != null) {
            topUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The service is looked up again at click time instead of captured, so a click
                    // after the service has been cleared does nothing instead of throwing.
                    if(WLANService.getPaymentService() != null) {
                        WLANService.getPaymentService().startPaymentServiceActivity();
                    }

                }
            });
        } else {
            topUpButton.setVisibility(View.GONE);
        }


    }
}
