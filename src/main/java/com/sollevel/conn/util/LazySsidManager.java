/*
 * Queues Wi-Fi profiles for delayed removal after a disconnect, and deletes them early when a
 * later AMION_FAILED arrives. The constructor subscribes a receiver to connection progress events.
 * A DISCONNECTED event goes to a Handler as HMSG_LAZY_CHECK; the handler queues qualifying,
 * still-configured networks in a shared list and schedules an HMSG_LAZY_REMOVAL nine minutes
 * later, which passes the list for removal. An AMION_FAILED event for a queued SSID outside user
 * mode deletes that profile at once. Each construction resets the static context, handler and
 * list.
 */
package com.sollevel.conn.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.conn.wlan.WifiUtil;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.StringUtil;

import java.util.ArrayList;

public class LazySsidManager
{
    private static final String TAG = "OM.LazySsidManager";
    /**
     * These are static, so a second LazySsidManager overwrites the context, handler and list that
     * the first one's receiver uses.
     */
    private static Context sContext = null;
    private static LazyRemovalHandler mHandler = null;

    private static final int HMSG_LAZY_CHECK = 1;
    private static final int HMSG_LAZY_REMOVAL = 2;
    /**
     * 9 * 60 * 1000 = 540000 ms, nine minutes. It is both each entry's expiry offset and the delay
     * before the flush.
     */
    private static final int LAZY_REMOVAL_PERIOD = 9 * 60 * 1000;

    private DisconnectEventReceiver mDisconnectEventReceiver;
    
    private static ArrayList<LazySsidInfo> mLazyFlushList;

    /**
     * The handler is created without an explicit Looper, so it binds to the calling thread's
     * Looper. The constructor must run on a thread that has one.
     */
    public LazySsidManager(Context context)
    {
        sContext = context;
        mHandler = new LazyRemovalHandler();
        mLazyFlushList = new ArrayList<LazySsidInfo>();
        mDisconnectEventReceiver = new DisconnectEventReceiver();
        EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class, mDisconnectEventReceiver);

    }

    /**
     * Stops event delivery only. The queued list and pending handler messages are not affected.
     */
    public void unregisterReceiver()
    {
        // unregister event receivers
        EventCenter.getInstance().unsubscribe(mDisconnectEventReceiver);
    }
    
    /**
     * Returns the first entry whose SSID equals the given one exactly. Returns null for a null
     * SSID, an empty list or no match.
     */
    public LazySsidInfo getLazyInfo(String ssid) {

        LazySsidInfo ssidCache = null;

        if (ssid != null && mLazyFlushList != null && mLazyFlushList.size() > 0) {
            for (LazySsidInfo lazyCache : mLazyFlushList) {
                if (lazyCache.ssid != null && lazyCache.ssid.equals(ssid)) {
                    Log.i(TAG, new Object[]{ssid, "is in lazy cache"});
                    ssidCache = lazyCache;
                    break;
                }
            }
        }
        return ssidCache;
    }

    /**
     * Runs lazy checks and flushes on the handler's thread rather than on the thread that delivers
     * events.
     */
    private class LazyRemovalHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HMSG_LAZY_CHECK:
                LazySsidCheck obj = (LazySsidCheck) msg.obj;
                 checkLazyRemoval(obj.wiFiNetwork, obj.connectionMode);
                break;
            case HMSG_LAZY_REMOVAL:
                // remove the queued lazy profiles
                flushLazyEntries();

                break;
            default:
                break;
            }
        }

        /**
         * Hands over the whole list at once, so every queued SSID goes to
         * removeConfiguredNetworks, not only the one whose timer fired.
         */
        private void flushLazyEntries() {
            ConnectionManagerSM.getInstance(sContext).getWifiSM().removeConfiguredNetworks(mLazyFlushList);
        }

        private void checkLazyRemoval(WiFiNetwork network, EnumConnectionMode connMode) {
            
            // Locks on the handler instance. Networks without an SSID are ignored.
            synchronized (this) {
                if (network == null || StringUtil.isNullOrEmpty(network.mSsid))
                    return;

                // Queue the profile if it requires authentication, or if it is an
                // open network the user connected to, and it is still configured
                if ((network.requiresAuthentication() || (connMode == EnumConnectionMode.USER_CONN && !network.hasSecurity()))
                        && WifiUtil.getInstance(sContext).isConfigurationExists(network)) {

                    Log.i(TAG, new Object[]{"queue lazy removal: ", network.mSsid, "mode:", connMode});
                    // Each queued network posts its own delayed flush. Disconnects one minute
                    // apart therefore trigger two flushes, nine minutes after each one.
                    long expirationTime = System.currentTimeMillis() + LAZY_REMOVAL_PERIOD;
                    LazySsidInfo lazyNet = new LazySsidManager.LazySsidInfo(network.mSsid, expirationTime, connMode);
                    mLazyFlushList.add(lazyNet);

                    // Post a delayed flush of the list
                    mHandler.sendEmptyMessageDelayed(HMSG_LAZY_REMOVAL, LAZY_REMOVAL_PERIOD);
                }
            }
        }

    }

    /**
     * A null SSID leaves expireTime at 0 and connectMode at UNINITIALIZED, and such an entry never
     * matches in getLazyInfo.
     */
    public class LazySsidInfo {
        public String ssid;
        public long expireTime = 0;
        public EnumConnectionMode connectMode = EnumConnectionMode.UNINITIALIZED;

        public LazySsidInfo(String wifiSsid, long expiration, EnumConnectionMode connMode) {
            if (wifiSsid != null) {
                ssid = wifiSsid;
                expireTime = expiration;
                connectMode = connMode;
            }
        }

        @Override
        public String toString() {
            // Android's DateFormat renders the expiry millis in the device's default time zone.
            CharSequence date  = DateFormat.format("yyyy/MM/dd HH:mm:ss", expireTime);
            return "Lazy ssid:" + ssid + " expiration:" + date.toString() + " mode:" + connectMode.toString();
        }
    }

    /**
     * Carries the network and mode through Message.obj from the event receiver to the handler.
     */
    private class LazySsidCheck {
        public final WiFiNetwork wiFiNetwork;
        public final EnumConnectionMode connectionMode;

        public LazySsidCheck(WiFiNetwork network, EnumConnectionMode connMode) {
            wiFiNetwork = network;
            connectionMode = connMode;
        }
    }

    private class DisconnectEventReceiver extends OMEventReceiver<OMConnectionProgressEvent> {

        @Override
        public void onEvent(OMConnectionProgressEvent event) {
            if (event != null) {
                event.getNetworkType();
                BaseNetwork network = event.getNetwork();
                // Only Wi-Fi networks are handled. Statuses other than DISCONNECTED and
                // AMION_FAILED are ignored.
                if (network != null && network instanceof WiFiNetwork) {
                    WiFiNetwork wifiNetwork = (WiFiNetwork) network;
                    EnumConnectionStatus connectionStatus = event.getStatus();
                    EnumConnectionMode connectionMode = event.getConnectionMode();

                    if (connectionStatus == EnumConnectionStatus.DISCONNECTED) {
                         LazySsidCheck obj = new LazySsidCheck(wifiNetwork, connectionMode);
                         Message msg = new Message();
                         msg.obj = obj;
                         msg.what = HMSG_LAZY_CHECK;
                         mHandler.sendMessage(msg);

                    } else if (connectionStatus == EnumConnectionStatus.AMION_FAILED) {

                        LazySsidInfo lazySsidInfo = getLazyInfo(wifiNetwork.mSsid);

                        // User-initiated connections keep their profile. For other modes the
                        // profile is deleted at once and its entry removed, so later flushes no
                        // longer include it.
                        if (lazySsidInfo != null && connectionMode != EnumConnectionMode.USER_CONN) {
                            Log.i(TAG, new Object[]{"remove profile:", wifiNetwork.mSsid});
                            ConnectionManagerSM.getInstance(sContext).delete(wifiNetwork, false);
                            mLazyFlushList.remove(lazySsidInfo);
                        }
                    }
                }
            }
        }
    }
}
