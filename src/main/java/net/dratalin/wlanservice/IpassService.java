/*
 * Runs as a sticky Android service that sets up SolleVel on its first start in a process. That
 * first start initializes the SDK through Ipass_stack, turns on auto connect and starts an hourly
 * logging thread; every start registers the service for connection status changes.
 * onConnectionStatusChanged records the current Wi-Fi hotspot's SSID and posts a notification when
 * a captcha is pending. It also passes captcha outcomes to the registered ICaptchaStatusListener
 * objects. Other code reaches the running instance through getService_instance and calls query
 * helpers that ask SolleVel's connection manager and fall back to a default value on SMCException.
 * Start, destroy, hourly and status-change events are appended with timestamps to two text files
 * in external storage.
 */
package net.dratalin.wlanservice;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.SMCException;
import com.fendatro.smartconnect.connection.ISMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCNetwork;
import com.fendatro.smartconnect.connection.SMCStatusCode;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dratalin.gigabridgehelperlibrary.GHLNotificationCreater;
import net.dratalin.wlanservice.DataClasses.Wifi;

public class IpassService extends Service implements SMCConnectionManager.ISMCConnectionListener {
    private static final String TAG = "IpassService";
    /**
     * Holds the last instance the framework started, or until then the one made by the static
     * initializer, so getService_instance does not return null.
     */
    private static IpassService service_instance;

    /* listeners interested in receiving captcha state changes in this service; copy-on-write, so a
       listener may remove itself inside its callback */
    private CopyOnWriteArrayList<ICaptchaStatusListener> captchaStatusListeners = new CopyOnWriteArrayList<>();
    /**
     * Becomes non-null once SolleVel setup has run in this process. onStartCommand checks it so
     * that SDK setup and the hourly logging thread happen only once.
     */
    public static Ipass_stack ipass_stack_instance;
    /**
     * Holds the SSID taken from CONNECTED or CAPTCHA_PENDING Wi-Fi events. It starts empty and is
     * reset to empty by unlisted status codes.
     */
    private String nameOfCurrentlyConnectedHotspot = "";
    private String networkType = "...";

    public String getNetworkType() {
        return networkType;
    }

    /**
     * Returns a label only when the active network is Wi-Fi. No active network, a non-Wi-Fi type
     * or an SMCException all give "No Information".
     */
    public String getActiveNetworkConnectionQuality() {
        try {
            ISMCConnectionManager smcConnMgr = SolleVel.getConnectionManager();
            SMCNetwork network = smcConnMgr.getActiveNetwork();

            if (network != null && network.getNetworkType().equals("wifi")) {
                SMCWiFiNetwork wiFiNetwork = (SMCWiFiNetwork) network;
                return getNetworkConnectionQuality(wiFiNetwork);
            }
        } catch (SMCException e) {
            e.printStackTrace();
        }

        return "No Information";
    }

    /**
     * Maps the signal level to a label through descending thresholds. For example, -75 gives
     * Excellent, and exactly -80 fails the strict test and gives Good. -95 gives Slow, and -101 or
     * lower keeps Very slow.
     */
    public String getNetworkConnectionQuality(SMCWiFiNetwork network) {
        int level = network.getSignalLevel();
        String connQuality = "Very slow";

        if (level > -80) {
            connQuality = "Excellent";
        } else if (level >= -89) {
            connQuality = "Good";
        } else if (level >= -100) {
            connQuality = "Slow";
        }

        return connQuality;
    }

    static {
        // Runs once when the class loads. It creates an instance with the plain constructor,
        // outside Android's lifecycle, so the static accessor has a value before any start command
        // replaces it.
        if (service_instance == null) {
            service_instance = new IpassService();
        }
    }

    public IpassService() {

    }

    public static IpassService getService_instance() {
        return service_instance;
    }


    /**
     * Appends a connection status change with a timestamp to the file hotspotStatusChangeLog.txt.
     * @param string Contains the status and is added to the File
     */
    private static void appendStatusChangeLog(String string) {
        // The file sits at the root of external storage under a fixed name, so all status changes
        // accumulate in one file.
        File logFile = new File(Environment.getExternalStorageDirectory(), "hotspotStatusChangeLog.txt");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String currentDateandTime = sdf.format(new Date());

        // A creation failure is only logged. The append below tries again and catches its own
        // IOException, so logging never throws to the caller.
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "Could Not Create File To Write Log");
            }
        }

        BufferedWriter buf = null;
        try {
            // Each entry is the timestamp line, then a line with a leading space and the text,
            // then a blank line added by newLine.
            String logText = currentDateandTime + "\n "  + string + "\n";
            buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(logText);
            buf.newLine();
            buf.flush();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Could Not Open File To Write Log");
        } finally {
            // The finally block closes the writer whether or not the append failed, and a close
            // error is only printed.
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Appends an entry about the state of the service with a timestamp to the file hotspotLog.txt.
     * @param currentStateOfService 0 = started, -1 = destroyed, 1 = still running
     */
    public static void extractWlanLogs(int currentStateOfService) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String currentDateandTime = sdf.format(new Date());
        File logFile = new File(Environment.getExternalStorageDirectory(), "hotspotLog.txt");

        // Only 0, -1 and 1 write anything, and any other value returns without touching the file.
        // The three branches differ only in the text they write.
        if (currentStateOfService == 0) {
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("WlanService", "Could Not Create File To Write Log");
                }
            }

            String logText = "Ipass Service Startet at: " + currentDateandTime + "\n";
            // try-with-resources closes the writer even when append throws.
            try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
                buf.append(logText);
                buf.newLine();
                buf.flush();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("WlanService", "Could Not Open File To Write Log");
            }
        }

        if (currentStateOfService == -1) {
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("WlanService", "Could Not Create File To Write Log");
                }
            }

            String logText = "Ipass Service Destroyed at: " + currentDateandTime + "\n";
            try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
                buf.append(logText);
                buf.newLine();
                buf.flush();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("WlanService", "Could Not Open File To Write Log");
            }
        }
        if (currentStateOfService==1) {
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("WlanService", "Could Not Create File To Write Log");
                }
            }

            String logText = "Ipass Service Still Running at: " + currentDateandTime + "\n";
            try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
                buf.append(logText);
                buf.newLine();
                buf.flush();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("WlanService", "Could Not Open File To Write Log");
            }
        }
    }

    /**
     * Starts a thread that writes a "still running" entry to the log every hour.
     */
    private static void logStillRunningEveryHour() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // Sleeps one hour (3,600,000 ms) before each entry, so the first
                        // still-running line comes an hour after start. An interrupt is only
                        // printed and the entry is written early. The loop has no exit, so the
                        // thread lasts as long as the process.
                        Thread.sleep(3600000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    extractWlanLogs(1);
                }
            }
        }).start();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means binding yields no interface; callers use the static instance
        // instead.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Replaces the instance from the static initializer with the one Android created, which
        // has a context.
        service_instance = this;

        // SDK setup and the hourly thread depend on the static field, so a recreated service in
        // the same process skips them but still writes a start entry below.
        if (ipass_stack_instance == null) {
            ipass_stack_instance = new Ipass_stack();
            logStillRunningEveryHour();
        }
        extractWlanLogs(0);

        try {
            // Registration is repeated on each start command. Any exception, not only
            // SMCException, is printed and ignored.
            SolleVel.getConnectionManager().registerConnectionStatusListener(this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // START_STICKY asks Android to recreate the service after its process is killed. The
        // intent may then be null, and this method never reads it.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        extractWlanLogs(-1);
        try {
            // The next start command registers the service again.
            SolleVel.getConnectionManager().removeConnectionListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addCaptchaStatusListener(ICaptchaStatusListener listener) {
        // The contains check keeps one entry per listener, so each listener gets a single callback
        // per event.
        if (!captchaStatusListeners.contains(listener)) {
            captchaStatusListeners.add(listener);
        }
    }

    public void removeCaptchaStatusListener(ICaptchaStatusListener listener) {
        // Removing a listener that is not registered does nothing.
        captchaStatusListeners.remove(listener);
    }

    /**
     * Returns true only when the active network is Wi-Fi and the SDK reports isIpassNetwork for
     * it. No network, another type or an SMCException gives false.
     */
    boolean isConnectedToHotspot() {
        try {
            ISMCConnectionManager smcConnMgr = SolleVel.getConnectionManager();
            SMCNetwork network = smcConnMgr.getActiveNetwork();

            if (network != null) {
                if (network.getNetworkType().equals("wifi")) {
                    SMCWiFiNetwork wiFiNetwork = (SMCWiFiNetwork) network;
                    return wiFiNetwork.isIpassNetwork();
                }
            }
        } catch (SMCException e) {
            Log.e("IpassService", "getWifiList() had an Error: ");
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onConnectionStatusChanged(int connectionStatusCode, int errorCode, SMCNetwork network, int connectionMode) {
        // Every code is logged by number before the switch, so codes that only reach listeners
        // still leave a line in the file.
        appendStatusChangeLog("onConnectionStatusChanged: " + connectionStatusCode);


        switch (connectionStatusCode) {
            case SMCStatusCode.ConnectionStatusCode.CONNECTED:
                // CONNECTED and CAPTCHA_PENDING assume network is non-null. The other captcha codes
                // leave the stored hotspot name unchanged, and any unlisted code clears it.
                if (network.getNetworkType().equals("wifi")) {
                    SMCWiFiNetwork wiFiNetwork = (SMCWiFiNetwork) network;
                    nameOfCurrentlyConnectedHotspot = wiFiNetwork.getSsid();
                    appendStatusChangeLog("onConnectionStatusChanged: CONNECTED");
                }

                break;

            case SMCStatusCode.ConnectionStatusCode.CAPTCHA_PENDING:
                if (network.getNetworkType().equals("wifi")) {
                    SMCWiFiNetwork wiFiNetwork = (SMCWiFiNetwork) network;
                    nameOfCurrentlyConnectedHotspot = wiFiNetwork.getSsid();
                    appendStatusChangeLog("onConnectionStatusChanged: CAPTCHA_PENDING");
                }

                // The notification is posted for any pending network type, not only Wi-Fi, and is
                // built with CaptchaWebviewActivity as its target class.
                GHLNotificationCreater notificationCreater = new GHLNotificationCreater(service_instance.getApplicationContext());
                notificationCreater.createNotification(
                        getString(R.string.notification_captcha_needed),
                        CaptchaWebviewActivity.class,
                        R.mipmap.ic_launcher,
                        getString(R.string.app_name),
                        R.mipmap.ic_launcher);

            break;

            // Each of the four captcha result codes calls one ICaptchaStatusListener method on
            // every registered listener. With none registered, the event only appears as the
            // numeric log line.
            case SMCStatusCode.ConnectionStatusCode.CAPTCHA_SUCCESS:
                for (ICaptchaStatusListener listener : captchaStatusListeners) {
                    listener.captchaLoginSuccess();
                }

            break;

            case SMCStatusCode.ConnectionStatusCode.CAPTCHA_TIMEOUT:
                for (ICaptchaStatusListener listener : captchaStatusListeners) {
                    listener.captchaTimeout();
                }

            break;

            case SMCStatusCode.ConnectionStatusCode.CAPTCHA_CLOSE_LOGIN_FAILED:
                for (ICaptchaStatusListener listener : captchaStatusListeners) {
                    listener.captchaCloseLoginFailed();
                }

            break;

            case SMCStatusCode.ConnectionStatusCode.CAPTCHA_GATEWAY_REJECTED:
                for (ICaptchaStatusListener listener : captchaStatusListeners) {
                    listener.captchaGatewayRejected();
                }

            break;

            default:
                nameOfCurrentlyConnectedHotspot = "";
                appendStatusChangeLog("onConnectionStatusChanged: DEFAULT: STATUS_NOT_IN_SWITCH_CASE");

            break;
        }
    }

    String getHotspotCaptcha() {
        SMCWiFiNetwork network;
        String captchaUrl = "";

        try {
            // Yields an empty URL when the active network is missing or not Wi-Fi. Only
            // SMCException is caught, and it yields an empty URL.
            SMCNetwork activeNetwork = SolleVel.getConnectionManager().getActiveNetwork();
            if (activeNetwork instanceof SMCWiFiNetwork) {
                network = (SMCWiFiNetwork) activeNetwork;
                captchaUrl = network.getCaptchaUrl();
            }
        } catch (SMCException e) {
            e.printStackTrace();
        }

        return captchaUrl;
    }

    /**
     * Lists the active Wi-Fi network first, then each network from the SDK's network list. Each
     * becomes a Wifi holding its SSID, the isIpassNetwork flag, a quality label and a secured
     * flag. On SMCException the entries added so far are returned; if either lookup at the start
     * throws, the list is empty.
     */
    public ArrayList<Wifi> getWifiList() {
        ArrayList<Wifi> wifiList = new ArrayList<>();
        
        try {
            ISMCConnectionManager smcConnMgr = SolleVel.getConnectionManager();
            ArrayList<SMCWiFiNetwork> networkList = smcConnMgr.getNetworks().getNetworkList();
            SMCNetwork activeNetwork = smcConnMgr.getActiveNetwork();
            boolean isOpenNetwork;

            if (activeNetwork != null) {
                if (activeNetwork.getNetworkType().equals("wifi")) {
                    Log.e(TAG, "Active Network is Wifi");
                    SMCWiFiNetwork wiFiNetwork = (SMCWiFiNetwork) activeNetwork;

                    // Only "Open", as the SDK names it, counts as unsecured. Every other security
                    // value marks the entry as secured.
                    isOpenNetwork = wiFiNetwork.getSecurity().equals("Open");
                    Log.e(TAG, "isOpenNetwork: " + isOpenNetwork + " " + wiFiNetwork.getSecurity());

                    wifiList.add(new Wifi(
                            wiFiNetwork.getSsid(),
                            wiFiNetwork.isIpassNetwork(),
                            getNetworkConnectionQuality(wiFiNetwork),
                            !isOpenNetwork)
                    );
                }
            }

            for (SMCWiFiNetwork network : networkList) {
                isOpenNetwork = network.getSecurity().equals("Open");
                Log.e(TAG, "isOpenNetwork: " + isOpenNetwork + " " + network.getSecurity());

                wifiList.add(new Wifi(
                        network.getSsid(),
                        network.isIpassNetwork(),
                        getNetworkConnectionQuality(network),
                        !isOpenNetwork)
                );
            }
        } catch (SMCException e) {
            Log.e(TAG, "getWifiList() had an Error: "); e.printStackTrace();
        }

        return wifiList;
    }


    /**
     * Initialises the iPass SDK and enables auto connect
     */
    private class Ipass_stack {
        private Ipass_stack() {
            // The SDK key comes from WLANService, looked up with the application context.
            String SDKKey = WLANService.getSdkKey(getApplicationContext());
            // Any exception is printed and swallowed, so the constructor always completes.
            // onStartCommand then treats setup as done even if initialization failed, and it is
            // not attempted again in that process.
            try {
                SolleVel.initialize(SDKKey, getBaseContext());

                ISMCConnectionManager smcConnMgr = SolleVel.getConnectionManager();
                // Auto connect is switched on only when a manager is returned.
                if (smcConnMgr != null) {
                    smcConnMgr.enableAutoConnect(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only starts the scan. A failure is logged and not reported to the caller.
     */
    public void startScanForNetworks() {
        try {
            ISMCConnectionManager smcConnMgr = SolleVel.getConnectionManager();
            smcConnMgr.startScanForNetworks();
        } catch (SMCException e) {
            Log.e(TAG, "startScanForNetworks() had an Error: ");
            e.printStackTrace();
        }
    }

    /**
     * Hands the listener straight to the connection manager. An SMCException is logged and not
     * reported to the caller, as in removeNetworksListener.
     */
    public void registerNetworksListener(SMCConnectionManager.ISMCNetworksListener listener) {
        try {
            ISMCConnectionManager smcConnMgr = SolleVel.getConnectionManager();
            smcConnMgr.registerNetworksListener(listener);
        } catch (SMCException e) {
            Log.e(TAG, "registerNetworksListener() had an Error: ");
            e.printStackTrace();
        }
    }

    public void removeNetworksListener(SMCConnectionManager.ISMCNetworksListener listener) {
        try {
            ISMCConnectionManager smcConnMgr = SolleVel.getConnectionManager();
            smcConnMgr.removeNetworksListener(listener);
        } catch (SMCException e) {
            Log.e(TAG, "removeNetworksListener() had an Error: ");
            e.printStackTrace();
        }
    }


    public String getNameOfCurrentlyConnectedHotspot() {
        return nameOfCurrentlyConnectedHotspot;
    }

    /**
     * Returns false when the SDK throws SMCException, so false means either not activated or that
     * the check failed.
     */
    boolean isIPassActivated() {
        boolean isActivated = false;

        try {
            isActivated = SolleVel.isActivated();
        } catch (SMCException e) {
            e.printStackTrace();
        }

        return isActivated;
    }
}
