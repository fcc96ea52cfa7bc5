/*
 * Shows a hotspot map for the device's position. When the view is created, GHLCurrentPosition
 * reads the current coordinates. A map URL is built from them, or from fixed fallback coordinates
 * when there is no fix. The layout's WebView is configured, and WebPageGenerator opens the URL in
 * a web-view activity. The fields location, latitude and longitude seed each GHLCurrentPosition
 * and are overwritten whenever a fix arrives, so a later lookup starts from the last known values.
 */
package net.dratalin.wlanservice;

import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import net.dratalin.gigabridgehelperlibrary.GHLCurrentPosition;
import net.dratalin.gigabridgehelperlibrary.GHLWebViewClient;
import net.dratalin.gigabridgehelperlibrary.IWebViewLoadingResultListener;
import net.dratalin.gigabridgehelperlibrary.WebPageGenerator;

public class HotspotFinderFragment extends Fragment implements IWebViewLoadingResultListener
{
	private Location location;
	private double longitude;
	private double latitude;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view  = inflater.inflate(R.layout.tab_main_page, container, false);
		final WebView webView = (WebView) view.findViewById(R.id.webview);

		String urlWithPosition ="";

		GHLCurrentPosition ghlCurrentPosition = new GHLCurrentPosition(location,latitude,longitude);
		ghlCurrentPosition.getLocation(getContext());

		// Either coordinate equal to exactly 0 counts as no fix. For example, latitude 0 with
		// longitude 13 leaves the stored fields unchanged and builds no URL.
		if (ghlCurrentPosition.latitude != 0 && ghlCurrentPosition.longitude != 0)
		{
			latitude = ghlCurrentPosition.latitude;
			longitude = ghlCurrentPosition.longitude;

			String url = "https://hsf.fendatro.com/current-location?latitude="+latitude+"&longitude="+longitude;
			urlWithPosition = url;
		}

		openShowHotspotsOnMap(webView, this);




		return view;
	}

	/**
	 * Reads the position again, picks a URL, configures the given WebView and then opens the URL
	 * through WebPageGenerator. The geolocation callback below compares page origins with mapUri,
	 * so the URL chosen here decides which site may receive the location.
	 */
	private void openShowHotspotsOnMap(final WebView webView, IWebViewLoadingResultListener loadingListener)
	{
		GHLCurrentPosition ghlCurrentPosition = new GHLCurrentPosition(location,latitude,longitude);
		ghlCurrentPosition.getLocation(getContext());

		String urlWithPosition="";
		if (ghlCurrentPosition.latitude != 0 && ghlCurrentPosition.longitude != 0)
		{
			latitude = ghlCurrentPosition.latitude;
			longitude = ghlCurrentPosition.longitude;

			String url = "https://hsf.fendatro.com/current-location?latitude="+latitude+"&longitude="+longitude;
			urlWithPosition = url;
		}
		else
		{
			urlWithPosition= "https://hsf.fendatro.com/current-location?latitude=52.5776037&longitude=13.3064228"; // fallback position when no location is available
		}


		final Uri mapUri = Uri.parse(urlWithPosition);

		String TITLE = getString(R.string.hotspot_finder_title);
		String POST_DATA = "";

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setSupportZoom(false);
		webSettings.setDomStorageEnabled(true);

		// Every link is loaded into this same WebView and true is returned, so navigation stays
		// inside the view instead of leaving for another app. GHLWebViewClient is given
		// loadingListener for its page results.
		webView.setWebViewClient(new GHLWebViewClient(loadingListener)
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				view.loadUrl(url);
				return true;
			}
		});


		webSettings.setJavaScriptEnabled(true);

		webSettings.setGeolocationEnabled(true);

		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
			{
				boolean allow = false;
				// Location is granted only when the origin's host and scheme both match mapUri's,
				// ignoring case. A null origin, another host, or http against an https map URL is
				// refused. The final false means the answer is not remembered, so each request is
				// decided again.
				if (origin != null)
				{
					Uri originUri = Uri.parse(origin);
					allow = mapUri.getHost() != null
							&& mapUri.getHost().equalsIgnoreCase(originUri.getHost())
							&& mapUri.getScheme() != null
							&& mapUri.getScheme().equalsIgnoreCase(originUri.getScheme());
				}
				callback.invoke(origin, allow, false);
			}
		});

		WebPageGenerator.launchActivityWithWebview(getContext(), urlWithPosition, POST_DATA, TITLE);
	}

	/*
		IWebViewLoadingResultListener
	 */
	@Override
	public void onLoadingPageSuccess()
	{

	}

	@Override
	public void onLoadingPageFailure()
	{

	}
}
