package com.sollevel.themis.dns;

import android.content.Context;

import com.cytaren.themis.dns.JniHelper;
import com.sollevel.data.Config;
import com.sollevel.themis.ThemisAPRequest;
import com.sollevel.themis.ThemisEcdhKeyExchanger;
import com.sollevel.themis.ThemisNetworksPayload;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends the pending AP requests of a payload to Themis over DNS, one query per AP request,
 * encrypted with the session key of the ECDH key exchange.
 */
public class ThemisDnsHandler {

    private static final String TAG = "OM.ThemisDns.Handler";

    public ThemisAPQueryResponseProcessor mResponseProcessor;
    private final Context mContext;
    private final JniHelper mJniHelper;

    public ThemisDnsHandler(Context context, ThemisAPQueryResponseProcessor.ResponseProcessingCompleted callback) {
        mContext = context;
        mJniHelper = new JniHelper(context);
        mResponseProcessor = new ThemisAPQueryResponseProcessor(context, callback);
    }

    /**
     * @return true when the queries were started; the processor then reports the results
     */
    public boolean processNewNetworks(ThemisNetworksPayload payload, ThemisAPQueryResponseProcessor processor) {
        ThemisEcdhKeyExchanger keyExchanger = ThemisEcdhKeyExchanger.getInstance(mContext);
        if (!keyExchanger.hasKey()) {
            Log.i(TAG, "No Themis key yet, DNS query not sent");
            return false;
        }
        String dnsSuffix = Config.getInstance(mContext).getKronosDnsHostNameSuffix();
        List<ThemisAPQueryRunner.ThemisDnsWorker> workers = new ArrayList<ThemisAPQueryRunner.ThemisDnsWorker>();
        for (ThemisAPRequest request : payload.getPendingAPRequestList()) {
            JniHelper.ThemisMessageHeader header = new JniHelper.ThemisMessageHeader();
            JniHelper.PreparedQuery query = new JniHelper.PreparedQuery();
            String encrypted = keyExchanger.encrypt(getQueryText(request).getBytes(StandardCharsets.UTF_8));
            ArrayList<ThemisAPRequest> group = new ArrayList<ThemisAPRequest>();
            group.add(request);
            if (mJniHelper.JniCreateThemisMsgAPQuery(header, keyExchanger.getCallerId(), encrypted, dnsSuffix, query) != 0) {
                Log.i(TAG, "AP query too long for DNS: ", request.mSsid);
                query.query = null;
            }
            workers.add(new ThemisAPQueryRunner.ThemisDnsWorker(group, header, query.query));
        }
        if (workers.isEmpty())
            return false;
        new ThemisAPQueryRunner(workers, processor).start();
        return true;
    }

    /**
     * The query text: the SSID as hex, 1 for an open network else 0, then the stripped BSSIDs,
     * separated by commas.
     */
    private static String getQueryText(ThemisAPRequest request) {
        StringBuilder text = new StringBuilder(StringUtil.asciiToHex(request.mSsid));
        text.append(',').append(request.mIsOpen ? 1 : 0);
        for (String bssid : request.mBSSIDList)
            text.append(',').append(bssid);
        return text.toString();
    }
}
