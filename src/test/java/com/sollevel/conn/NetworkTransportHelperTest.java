package com.sollevel.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import org.robolectric.RuntimeEnvironment;

import com.sollevel.conn.NetworkTransportHelper.NetworkTransportStatusCode;
import com.sollevel.constants.EnumTransportNetwork;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMEvent;
import com.sollevel.events.OMTransportAvailableEvent;
import com.sollevel.events.OMTransportLostEvent;
import com.sollevel.receiver.OMEventReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkTransportHelperTest {

    /** A Wi-Fi transport is requested, the process is bound to it when it comes, and unbound when it goes. */
    @Test
    public void requestedWifiIsBoundWhileAvailableAndReleasedOnLoss() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final List<OMEvent> events = new ArrayList<>();
        OMEventReceiver<OMEvent> recorder = new OMEventReceiver<OMEvent>() {
            @Override
            public void onEvent(OMEvent event) {
                events.add(event);
            }
        };
        EventCenter.getInstance().subscribe(OMTransportAvailableEvent.class, recorder);
        EventCenter.getInstance().subscribe(OMTransportLostEvent.class, recorder);
        NetworkTransportHelper helper = NetworkTransportHelper.getInstance(context);

        assertEquals(NetworkTransportStatusCode.REQUESTED,
                helper.requestNetwork(EnumTransportNetwork.TRANSPORT_NETWORK_WIFI));
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        assertNull(helper.getTransportNetwork());

        Network wifi = ShadowNetwork.newInstance(7);
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        callback.onAvailable(wifi);
        assertSame(wifi, helper.getTransportNetwork());
        assertSame(wifi, cm.getBoundNetworkForProcess());
        assertSame(wifi, ((OMTransportAvailableEvent) events.get(0)).getTransportNetwork().getNetwork());
        assertEquals(NetworkTransportStatusCode.AVAILABLE,
                helper.requestNetwork(EnumTransportNetwork.TRANSPORT_NETWORK_WIFI));
        assertTrue(helper.evaluate(true));

        callback.onLost(wifi);
        assertTrue(events.get(1) instanceof OMTransportLostEvent);
        assertNull(helper.getTransportNetwork());
        assertNull(cm.getBoundNetworkForProcess());
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());

        // An explicit release after the network came unbinds the process, and a new request asks again.
        assertEquals(NetworkTransportStatusCode.REQUESTED,
                helper.requestNetwork(EnumTransportNetwork.TRANSPORT_NETWORK_WIFI));
        Network wifiAgain = ShadowNetwork.newInstance(8);
        shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(wifiAgain);
        assertSame(wifiAgain, cm.getBoundNetworkForProcess());
        assertTrue(helper.releaseNetwork());
        assertNull(cm.getBoundNetworkForProcess());
        assertNull(helper.getTransportNetwork());
        assertEquals(NetworkTransportStatusCode.REQUESTED,
                helper.requestNetwork(EnumTransportNetwork.TRANSPORT_NETWORK_WIFI));
        assertTrue(helper.releaseNetwork());
        EventCenter.getInstance().unsubscribe(recorder);
    }
}
