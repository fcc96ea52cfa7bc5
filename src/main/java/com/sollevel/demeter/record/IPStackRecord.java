package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IP configuration of a Wi-Fi association: address, DNS servers and gateway.
 */
public class IPStackRecord extends Record
{
    private static final String TAG = "OM.IPStackRecord";
    private String mIPAddress;
    private String mDNS1;
    private String mDNS2;
    private String mGateway;

    private IPStackRecord(Builder builder)
    {
        super(builder);
        mIPAddress = builder.mIPAddress;
        mDNS1 = builder.mDNS1;
        mDNS2 = builder.mDNS2;
        mGateway = builder.mGateway;
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject ipStackRec = new JSONObject();
        try
        {
            ipStackRec.put(KeyConstants.IPStackRecordKeys.IP, mIPAddress);
            JSONArray dns = new JSONArray();
            if (mDNS1 != null)
                dns.put(mDNS1);
            if (mDNS2 != null)
                dns.put(mDNS2);
            ipStackRec.put(KeyConstants.IPStackRecordKeys.DNS, dns);
            ipStackRec.put(KeyConstants.IPStackRecordKeys.GATEWAY, mGateway);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "JSONException:", e.getMessage());
        }
        return ipStackRec;
    }

    public static class Builder extends Record.Builder
    {
        private String mIPAddress;
        private String mDNS1;
        private String mDNS2;
        private String mGateway;

        public Builder addIPAddress(String ipAddress)
        {
            mIPAddress = ipAddress;
            return this;
        }

        public Builder addDNS1(String dns)
        {
            mDNS1 = dns;
            return this;
        }

        public Builder addDNS2(String dns)
        {
            mDNS2 = dns;
            return this;
        }

        public Builder addGateway(String gateway)
        {
            mGateway = gateway;
            return this;
        }

        @Override
        public IPStackRecord build()
        {
            return new IPStackRecord(this);
        }
    }
}
