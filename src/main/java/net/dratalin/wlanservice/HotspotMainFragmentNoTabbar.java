/*
 * Builds a start screen with two buttons. One opens HotspotFinderActivity. The other opens
 * BookSubscriptionActivity when WLANService holds both a username and a password, and otherwise
 * shows a dialog offering the host app's registration flow. Each time the view is created, a
 * FragmentHotspotInformation is also placed into the information container.
 */
package net.dratalin.wlanservice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HotspotMainFragmentNoTabbar extends Fragment
{
	/**
	 * The framework recreates fragments through a public no-argument constructor, for example
	 * after a configuration change.
	 */
	public HotspotMainFragmentNoTabbar()
	{

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view  = inflater.inflate(R.layout.hotspot_main_fragment_no_tabbar_new, container, false);

		ConstraintLayout layoutShowHotspotsOnMapButton = (ConstraintLayout) view.findViewById(R.id.buttonHotspotFinder_new);
		ComplexButton showHotspotsOnMap = new ComplexButton(layoutShowHotspotsOnMapButton);
		showHotspotsOnMap.setTitle(getString(R.string.tab_find_hotspot));
		showHotspotsOnMap.setSubtitle(getString(R.string.button_find_hotspot_subtitle));
		showHotspotsOnMap.setImageResource(R.drawable.show_hotspots_map);
		showHotspotsOnMap.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getContext(), HotspotFinderActivity.class);
				startActivity(intent);
			}
		});

		ConstraintLayout layoutBookHotspotSubscriptionButton = (ConstraintLayout) view.findViewById(R.id.buttonBookSubscription_new);
		ComplexButton bookHotspotSubscription = new ComplexButton(layoutBookHotspotSubscriptionButton);
		bookHotspotSubscription.setTitle(getString(R.string.tab_book_hotspot));
		bookHotspotSubscription.setSubtitle(getString(R.string.button_book_subscription));
		bookHotspotSubscription.setImageResource(R.drawable.buy_hotspot_subscription);
		bookHotspotSubscription.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both credentials must be non-null, and an empty string still passes this test.
				// Either one being null leads to the sign-in dialog instead.
				if (WLANService.getUsername() != null && WLANService.getPassword() != null)
				{
					Intent intent = new Intent(getContext(), BookSubscriptionActivity.class);
					startActivity(intent);
				}
				else
				{
					showSignInAlert();
				}
			}
		});

		// This runs on every view creation. Each recreation replaces the information fragment
		// again without a back-stack entry, so Back leaves at once.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.informationFragmentContainer, new FragmentHotspotInformation());
		// commit schedules the replacement rather than running it at once, so the new fragment
		// appears after onCreateView has returned.
		ft.commit();

		return view;
	}

	/**
	 * Yes starts registration only when the host application has set a registration service. With
	 * none set, and on No, the dialog just closes.
	 */
	private void showSignInAlert()
	{
		new AlertDialog.Builder(getContext())
				.setTitle(getString(R.string.alert_dialog_not_signed_in_title))
				.setMessage(getString(R.string.alert_dialog_not_signed_in_text))

				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (WLANService.getRegistrationService() != null)
						{
							WLANService.getRegistrationService().startRegistrationProcess();
						}
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

					}
				})

				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
	}
}
