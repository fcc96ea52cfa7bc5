/*
 * Assembles telemetry records from plain holder objects, scanned Wi-Fi networks and accumulator
 * key/value trees. Each build method fills a record builder and returns the built record, or null
 * when no builder is available. Records are built bottom-up: identity and signal records feed GSM,
 * LTE, WCDMA and CDMA records, those feed a CellRecord, and that feeds a MobileRecord. Network
 * records feed a scan list, which joins geo, mobile and activity records in a ScanRecord.
 * ActiveRecordContext gathers the start, association, AmIOn, auth, speed and scan records, so
 * those parts must be built before buildActiveRecord joins them.
 */
package com.sollevel.demeter;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.sollevel.accumulator.AbstractAccumulator;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.conn.mds.MdsUtil;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.demeter.record.ActiveRecord;
import com.sollevel.demeter.record.ActiveStartRecord;
import com.sollevel.demeter.record.ActivityRecognitionRecord;
import com.sollevel.demeter.record.AmIOnAttemptsRecord;
import com.sollevel.demeter.record.AmIOnRecord;
import com.sollevel.demeter.record.AssociationRecord;
import com.sollevel.demeter.record.AuthAttemptRecord;
import com.sollevel.demeter.record.AuthRecord;
import com.sollevel.demeter.record.CDMARecord;
import com.sollevel.demeter.record.CDMASignalRecord;
import com.sollevel.demeter.record.CdmaIdentityRecord;
import com.sollevel.demeter.record.CellRecord;
import com.sollevel.demeter.record.CellUsageRecord;
import com.sollevel.demeter.record.DeviceRecord;
import com.sollevel.demeter.record.GSMIdentityRecord;
import com.sollevel.demeter.record.GSMRecord;
import com.sollevel.demeter.record.GSMSignalRecord;
import com.sollevel.demeter.record.GeoRecord;
import com.sollevel.demeter.record.IPStackRecord;
import com.sollevel.demeter.record.KronosResponseRecord;
import com.sollevel.demeter.record.LteIdentityRecord;
import com.sollevel.demeter.record.LteRecord;
import com.sollevel.demeter.record.LteSignalRecord;
import com.sollevel.demeter.record.MobileRecord;
import com.sollevel.demeter.record.NetworkRecord;
import com.sollevel.demeter.record.PageSourceRecord;
import com.sollevel.demeter.record.RecordFactory;
import com.sollevel.demeter.record.RecordType;
import com.sollevel.demeter.record.ScanListRecord;
import com.sollevel.demeter.record.ScanRecord;
import com.sollevel.demeter.record.SpeedRecord;
import com.sollevel.demeter.record.WcdmaIdentityRecord;
import com.sollevel.demeter.record.WcdmaRecord;
import com.sollevel.demeter.record.WcdmaSignalRecord;
import com.sollevel.demeter.record.WiFiUsageRecord;
import com.sollevel.demeter.usage.DemeterUsageHelper;
import com.sollevel.networksvc.NetworkCollection;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.themis.ThemisAPResponse;
import com.sollevel.util.Log;
import com.sollevel.util.NumberUtil;
import com.sollevel.util.StringUtil;
import com.sollevel.util.ZipUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a factory like class to build record from various parts of the code.
 *
 */
class RecordContextBuilder
{
    /**
     * Log tag used by every error log in this class.
     */
    private static String TAG = "OM.RecordContextBuilder";

    /**
     * Copies every DeviceRecordContext field into the caller's builder and stamps the current
     * wall-clock time, so the record time is when this method runs, not when the context was
     * filled. The context is read only inside the non-null builder branch. It may therefore be
     * null only when the builder is null too; otherwise it must be non-null. A null builder is
     * logged and yields null.
     */
    public static DeviceRecord buildDeviceRecord(DeviceRecord.Builder builder, DeviceRecordContext deviceRecordContext)
    {
        DeviceRecord deviceRecord = null;

        if (builder != null)
        {
            builder.addTimeStamp(System.currentTimeMillis());
            deviceRecord = builder.addInstallId(deviceRecordContext.deviceId)
                            .addManufacturerName(deviceRecordContext.mManufacturerName)
                            .addModelName(deviceRecordContext.mModelName)
                            .addProductName(deviceRecordContext.productName)
                            .addProductVersion(deviceRecordContext.productVersion)
                            .addLanguage(deviceRecordContext.locale)
                            .addOS(deviceRecordContext.os)
                            .addOSVersion(deviceRecordContext.osVer)
                            .addMacAddress(deviceRecordContext.macAddress)
                            .addProfileId(deviceRecordContext.profileId)
                            .addProfileVersion(deviceRecordContext.profileVersion)
                            .addNetworkName(deviceRecordContext.networkName)
                            .addIME(deviceRecordContext.ime)
                            .addMobileCarrierNumber(deviceRecordContext.mobCarrierNum)
                            .addSdkVersion(deviceRecordContext.sdkVersion)
                            .addApplicationId(deviceRecordContext.applicationId)
                            .build();
        }
        else
            Log.e(TAG, new Object[]{"builder cannot be null"});
        return deviceRecord;
    }

    /**
     * Mutable holder of device strings that buildDeviceRecord reads once. Every field except os
     * starts null and is handed to the builder as it is, so an unset field reaches the record as
     * null. os defaults to "Android".
     */
    public static class DeviceRecordContext
    {
        public String deviceId;
        public String mManufacturerName;
        public String mModelName;
        public String productName;
        public String productVersion;
        public String locale;
        public String os = "Android";
        public String osVer;
        public String macAddress;
        public String profileId;
        public String profileVersion;
        public String networkName;
        public String ime;
        public String mobCarrierNum;
        public String sdkVersion;
        public String applicationId;
    }

    /**
     * Joins a GSM identity record and a GSM signal record, such as those returned by
     * buildGSMIdentityRecord and buildGSMSignalRecord, into one GSMRecord. Either part may be left
     * null in the context and is then passed to the builder as null.
     */
    public static GSMRecord buildGSMRecord(GSMRecord.Builder builder, GsmRecordContext gsmContext)
    {
        GSMRecord gsmRecord = null;
        if (builder != null)
        {
            gsmRecord = builder.addIdentityRecord(gsmContext.mIdentityRecord).addSignalRecord(gsmContext.mSignalRecord).build();
        }
        else
            Log.e(TAG, new Object[]{"builder cannot be null"});

        return gsmRecord;
    }

    /**
     * Same joining step for LTE: the identity and signal parts come from the context and are
     * passed on even when null.
     */
    public static LteRecord buildLteRecord(LteRecord.Builder builder, LteRecordContext lteContext)
    {
        LteRecord lteRecord = null;
        if (builder != null)
        {
            lteRecord = builder.addIdentityRecord(lteContext.mIdentityRecord).addSignalRecord(lteContext.mSignalRecord).build();
        }
        else
            Log.e(TAG, new Object[]{"builder cannot be null"});

        return lteRecord;
    }

    /**
     * Same joining step for WCDMA, taking the identity and signal parts from a WcdmaRecordcontext.
     */
    public static WcdmaRecord buildWcdmaRecord(WcdmaRecord.Builder builder, WcdmaRecordcontext wcdmaContext)
    {
        WcdmaRecord wcdmaRecord = null;
        if (builder != null)
        {
            wcdmaRecord = builder.addIdentityRecord(wcdmaContext.mIdentityRecord).addSignalRecord(wcdmaContext.mSignalRecord).build();
        }
        else
            Log.e(TAG, new Object[]{"builder cannot be null"});

        return wcdmaRecord;
    }

    /**
     * Wraps the radio-specific records into one CellRecord stamped with the current time. Record
     * fields left unset in the context reach the builder as null, and the numeric fields as 0. The
     * context must be non-null whenever the builder is.
     */
    public static CellRecord buildCellRecord(CellRecord.Builder builder, CellRecordContext cellRecordContext)
    {
        CellRecord cellRecord = null;
        if (builder != null)
        {
            builder.addTimeStamp(System.currentTimeMillis());
            cellRecord = builder.addCarrierNumber(cellRecordContext.mMobileCarrierNumber)
                                .addRegValue(cellRecordContext.mRegValue)
                                .addCDMARecord(cellRecordContext.mCdmaRecord)
                                .addGSMRecord(cellRecordContext.mGsmRecord)
                                .addLteRecord(cellRecordContext.mLteRecord)
                                .addWCdmaRecord(cellRecordContext.mWcdmaRecord)
                                .build();
        }
        else
            Log.e(TAG, new Object[]{"builder cannot be null"});

        return cellRecord;
    }

    /**
     * Holder read by buildCellRecord. The carrier number is kept as a double and the registration
     * value as an int, and both are 0 until set.
     */
    public static class CellRecordContext
    {
        public double mMobileCarrierNumber;
        public int mRegValue;
        public CDMARecord mCdmaRecord;
        public GSMRecord mGsmRecord;
        public LteRecord mLteRecord;
        public WcdmaRecord mWcdmaRecord;
    }

    /**
     * Pairs a CellRecord, usually from buildCellRecord, with the roaming value into a
     * MobileRecord; this is the form that buildScanRecord accepts.
     */
    public static MobileRecord buildMobileRecord(MobileRecord.Builder builder, MobileRecordContext mobileRecordContext)
    {
        MobileRecord mobileRecord = null;
        if (builder != null)
        {
            mobileRecord = builder.addCellRecord(mobileRecordContext.mCellRecord)
                                    .addRoamingValue(mobileRecordContext.mRoamingValue).build();
        }
        else
            Log.e(TAG, new Object[]{"builder cannot be null"});

        return mobileRecord;
    }

    /**
     * Holder for buildMobileRecord; mRoamingValue is 0 until set.
     */
    public static class MobileRecordContext
    {
        public CellRecord mCellRecord;
        public int mRoamingValue;
    }

    /**
     * Same joining step for CDMA, combining the identity and signal parts held in a
     * CdmaRecordContext.
     */
    public static CDMARecord buildCdmaRecord(CDMARecord.Builder builder, CdmaRecordContext wcdmaContext)
    {
        CDMARecord cdmaRecord = null;
        if (builder != null)
        {
            cdmaRecord = builder.addIdentityRecord(wcdmaContext.mIdentityRecord).addSignalRecord(wcdmaContext.mSignalRecord).build();
        }
        else
            Log.e(TAG, new Object[]{"builder cannot be null"});

        return cdmaRecord;
    }

    /**
     * Holder for buildCdmaRecord; both parts are null until assigned.
     */
    public static class CdmaRecordContext
    {
        public CdmaIdentityRecord mIdentityRecord;
        public CDMASignalRecord mSignalRecord;
    }

    public static class WcdmaRecordcontext
    {
        public WcdmaIdentityRecord mIdentityRecord;
        public WcdmaSignalRecord mSignalRecord;
    }

    public static class LteRecordContext
    {
        public LteIdentityRecord mIdentityRecord;
        public LteSignalRecord mSignalRecord;
    }

    public static class GsmRecordContext
    {
        public GSMIdentityRecord mIdentityRecord;
        public GSMSignalRecord mSignalRecord;
    }

    /**
     * Copies the seven GSM identity numbers into the builder without checks. The GSM, LTE and
     * WCDMA identity methods use the same field set and differ only in their builder and context
     * types.
     */
    public static GSMIdentityRecord buildGSMIdentityRecord(GSMIdentityRecord.Builder builder, GsmIdentetityContext gsmContext)
    {
        GSMIdentityRecord gsmIdentityRecord = null;
        if (builder != null)
        {
            gsmIdentityRecord = builder.addCellId(gsmContext.mCellId)
                    .addAreaCode(gsmContext.mAreaCode)
                    .addCountryCode(gsmContext.mCountryCode)
                    .addNetworkCode(gsmContext.mNetworkCode)
                    .addPhysicalCellId(gsmContext.mPhysicalCellId)
                    .addScramblingCode(gsmContext.mScramblingCode)
                    .addTrackingAreaCode(gsmContext.mTrackingAreaCode)
                    .build();
        }
        else
            Log.e(TAG, new Object[]{"builder cannot be null"});

        return gsmIdentityRecord;
    }

    /**
     * LTE variant of the identity copy. It reads the same seven double fields from an
     * LteIdentetityContext.
     */
    public static LteIdentityRecord buildLteIdentityRecord(LteIdentityRecord.Builder builder, LteIdentetityContext lteContext)
    {
        LteIdentityRecord lteIdentityRecord = null;
        if (builder != null)
        {
            lteIdentityRecord = builder.addCellId(lteContext.mCellId)
                    .addAreaCode(lteContext.mAreaCode)
                    .addCountryCode(lteContext.mCountryCode)
                    .addNetworkCode(lteContext.mNetworkCode)
                    .addPhysicalCellId(lteContext.mPhysicalCellId)
                    .addScramblingCode(lteContext.mScramblingCode)
                    .addTrackingAreaCode(lteContext.mTrackingAreaCode)
                    .build();
        }
        else
            Log.e(TAG, new Object[]{"builder cannot be null"});

        return lteIdentityRecord;
    }

    /**
     * WCDMA variant of the identity copy. It reads the same seven double fields from a
     * WcdmaIdentetityContext.
     */
    public static WcdmaIdentityRecord buildWcdmaIdentityRecord(WcdmaIdentityRecord.Builder builder, WcdmaIdentetityContext wcdmaContext)
    {
        WcdmaIdentityRecord wcdmaIdentityRecord = null;
        if (builder != null)
        {
            wcdmaIdentityRecord = builder.addCellId(wcdmaContext.mCellId)
                    .addAreaCode(wcdmaContext.mAreaCode)
                    .addCountryCode(wcdmaContext.mCountryCode)
                    .addNetworkCode(wcdmaContext.mNetworkCode)
                    .addPhysicalCellId(wcdmaContext.mPhysicalCellId)
                    .addScramblingCode(wcdmaContext.mScramblingCode)
                    .addTrackingAreaCode(wcdmaContext.mTrackingAreaCode)
                    .build();
        }
        else
            Log.e(TAG, new Object[]{"builder cannot be null"});

        return wcdmaIdentityRecord;
    }

    /**
     * CDMA identity uses a different field set from the other radios: base station, network and
     * system ids plus latitude and longitude, with no cell or area codes.
     */
    public static CdmaIdentityRecord buildCdmaIdentityRecord(CdmaIdentityRecord.Builder builder, CdmaIdentetityContext cdmaContext)
    {
        CdmaIdentityRecord cdmaIdentityRecord = null;
        if (builder != null)
        {
            cdmaIdentityRecord = builder.addBaseStationId(cdmaContext.mBaseStationId)
                    .addNetworkId(cdmaContext.mNetworkId)
                    .addSystemId(cdmaContext.mSystemId)
                    .addLatitude(cdmaContext.mLatitude)
                    .addLongitude(cdmaContext.mLongitude)
                    .build();
        }
        else
            Log.e(TAG, new Object[]{"builder cannot be null"});

        return cdmaIdentityRecord;
    }

    /**
     * Every value is a double that defaults to 0, so an unset coordinate or id is passed to the
     * builder as 0, not as missing.
     */
    public static class CdmaIdentetityContext
    {
        public double mBaseStationId;
        public double mNetworkId;
        public double mSystemId;
        public double mLatitude;
        public double mLongitude;
    }

    public static class WcdmaIdentetityContext
    {
        public double mCellId;
        public double mAreaCode;
        public double mCountryCode;
        public double mNetworkCode;
        public double mPhysicalCellId;
        public double mScramblingCode;
        public double mTrackingAreaCode;
    }

    public static class LteIdentetityContext
    {
        public double mCellId;
        public double mAreaCode;
        public double mCountryCode;
        public double mNetworkCode;
        public double mPhysicalCellId;
        public double mScramblingCode;
        public double mTrackingAreaCode;
    }

    /**
     * Shared identity layout for the GSM, LTE and WCDMA holders. Unset values are 0.
     */
    public static class GsmIdentetityContext
    {
        public double mCellId;
        public double mAreaCode;
        public double mCountryCode;
        public double mNetworkCode;
        public double mPhysicalCellId;
        public double mScramblingCode;
        public double mTrackingAreaCode;
    }

    /**
     * Copies signal level, ASU level and signal strength into a GSMSignalRecord. The LTE and WCDMA
     * signal methods repeat this with their own types.
     */
    public static GSMSignalRecord buildGSMSignalRecord(GSMSignalRecord.Builder builder, GsmSignalContext gsmContext)
    {
        GSMSignalRecord gsmSignalRecord = null;
        if (builder != null)
        {
            gsmSignalRecord = builder.addSignalLevel(gsmContext.mSignalLevel)
                                    .addAsuSignalLevel(gsmContext.mAsuSignalLevel)
                                    .addSignalStrength(gsmContext.mSignalStrength)
                                    .build();
        }
        else
            Log.e(TAG, new Object[]{"builder cannot be null"});

        return gsmSignalRecord;
    }

    /**
     * LTE variant of the three-value signal copy; it reads an LteSignalContext.
     */
    public static LteSignalRecord buildLteSignalRecord(LteSignalRecord.Builder builder, LteSignalContext gsmContext)
    {
        LteSignalRecord lteSignalRecord = null;
        if (builder != null)
        {
            lteSignalRecord = builder.addSignalLevel(gsmContext.mSignalLevel)
                    .addAsuSignalLevel(gsmContext.mAsuSignalLevel)
                    .addSignalStrength(gsmContext.mSignalStrength)
                    .build();
        }
        else
            Log.e(TAG, new Object[]{"builder cannot be null"});

        return lteSignalRecord;
    }

    /**
     * WCDMA variant of the three-value signal copy; it reads a WcdmaSignalContext.
     */
    public static WcdmaSignalRecord buildWcdmaSignalRecord(WcdmaSignalRecord.Builder builder, WcdmaSignalContext gsmContext)
    {
        WcdmaSignalRecord wcdmaSignalRecord = null;
        if (builder != null)
        {
            wcdmaSignalRecord = builder.addSignalLevel(gsmContext.mSignalLevel)
                    .addAsuSignalLevel(gsmContext.mAsuSignalLevel)
                    .addSignalStrength(gsmContext.mSignalStrength)
                    .build();
        }
        else
            Log.e(TAG, new Object[]{"builder cannot be null"});

        return wcdmaSignalRecord;
    }

    /**
     * CDMA signal carries six values, covering the base and EV levels, the EV dB level, both
     * strengths and the noise ratio. Each value is copied straight from the context.
     */
    public static CDMASignalRecord buildCdmaSignalRecord(CDMASignalRecord.Builder builder, CdmaSignalContext cdmaContext)
    {
        CDMASignalRecord cdmaSignalRecord = null;

        if (builder != null)
        {
            cdmaSignalRecord = builder.addSignalStrength(cdmaContext.mSignalStrength)
                                    .addEVSignalStrength(cdmaContext.mEVSignalStrength)
                                    .addSignalLevel(cdmaContext.mSignalLevel)
                                    .addEvSignalLevel(cdmaContext.mEVSignalLevel)
                                    .addEvDBSignalLevel(cdmaContext.mEVDbSignalLevel)
                                    .AddSignalNoiceRatio(cdmaContext.mSignalNoiceRatio)
                                    .build();
        }
        else
            Log.e(TAG, new Object[]{"builder cannot be null"});

        return cdmaSignalRecord;
    }

    public static class GsmSignalContext
    {
        public double mSignalLevel;
        public double mAsuSignalLevel;
        public double mSignalStrength;
    }

    public static class LteSignalContext
    {
        public double mSignalLevel;
        public double mAsuSignalLevel;
        public double mSignalStrength;
    }

    public static class WcdmaSignalContext
    {
        public double mSignalLevel;
        public double mAsuSignalLevel;
        public double mSignalStrength;
    }

    /**
     * Holder for buildCdmaSignalRecord; all six doubles default to 0.
     */
    public static class CdmaSignalContext
    {
        public double mSignalLevel;
        public double mSignalNoiceRatio;
        public double mSignalStrength;
        public double mEVSignalLevel;
        public double mEVDbSignalLevel;
        public double mEVSignalStrength;
    }

    /**
     * Builds one NetworkRecord from a scanned WiFiNetwork. The accumulator is optional and
     * supplies only the link speed and frequency strings, reformatted by getLinkSpeed and
     * getFrequency. With a null accumulator the link speed stays null and the frequency is derived
     * from the network. The network is read only when the builder is non-null, and it must then be
     * non-null.
     */
    public static NetworkRecord buildNetworkRecord(WiFiNetwork wifiNetwork, OMAccumulator accumulator)
    {
        NetworkRecord networkRecord = null;

        NetworkRecord.Builder builder = (NetworkRecord.Builder) RecordFactory.createBuilder(RecordType.NETWORK);

        if (builder != null)
        {
            String linkSpeed = getLinkSpeed(accumulator);
            String frequency = getFrequency(accumulator);
            // fall back to the network's own frequency when the accumulator has none
            if (frequency == null)
                frequency = DemeterUtil.getFrequency(wifiNetwork.getFrequency());

            networkRecord = builder.addSSID(wifiNetwork.mSsid)
                    .addBSSID(wifiNetwork.mBssid)
                    .addSecurity(wifiNetwork.mCapabilities)
                    .addFrequency(frequency)
                    .addSignalStrength(wifiNetwork.mSignalLevel)
                    .addHidden(wifiNetwork.mHiddenSsid)
                    .addLinkSpeed(linkSpeed)
                    .build();
        }
        else
            Log.e(TAG, new Object[]{"builder cannot be null"});
        return networkRecord;
    }

    /**
     * Reads "linkSpeed" and, when it contains "Mbps", keeps the text before the first occurrence
     * and appends ":Mbps". For example, "54Mbps" becomes "54:Mbps", and "54 Mbps" becomes "54
     * :Mbps" because the space is kept. A value without "Mbps" is returned unchanged, and a null
     * accumulator or null value gives null.
     */
    private static String getLinkSpeed(OMAccumulator accumulator)
    {
        String linkSpeed = null;
        if (accumulator != null)
        {
            linkSpeed = accumulator.getValue("linkSpeed");
            if (linkSpeed != null)
            {
                int index = linkSpeed.indexOf("Mbps");
                if (index != -1)
                    linkSpeed = linkSpeed.substring(0, index) + ":Mbps";
            }
        }
        return linkSpeed;
    }

    /**
     * Same reformatting for "frequency" with the unit "MHz", so "2437MHz" becomes "2437:MHz". A
     * null result makes buildNetworkRecord fall back to the network's own frequency.
     */
    private static String getFrequency(OMAccumulator accumulator)
    {
        String frequency = null;
        if (accumulator != null)
        {
            frequency = accumulator.getValue("frequency");
            if (frequency != null)
            {
                int index = frequency.indexOf("MHz");
                if (index != -1)
                    frequency = frequency.substring(0, index) + ":MHz";
            }
        }
        return frequency;
    }

    /**
     * Builds one record per network, in input order, with no accumulator, so every record's link
     * speed is null. The input list must be non-null. A null record from a missing builder is
     * still added, so the output always has the same length as the input.
     */
    public static List<NetworkRecord> buildNetworkRecordList(List<WiFiNetwork> wifiNetworks)
    {
        List<NetworkRecord> networkRecordList = new ArrayList<NetworkRecord>();
        for (WiFiNetwork wifiNetwork : wifiNetworks)
        {
            NetworkRecord networkRecord = buildNetworkRecord(wifiNetwork,null);
            networkRecordList.add(networkRecord);
        }
        return networkRecordList;
    }

    /**
     * Wraps an already built list of network records in a ScanListRecord; the list is passed on as
     * given.
     */
    public static ScanListRecord buildScanListRecord(List<NetworkRecord> networkRecordList)
    {
        ScanListRecord scanListRecord = null;

        ScanListRecord.Builder builder = (ScanListRecord.Builder) RecordFactory.createBuilder(RecordType.SCAN_LIST);

        if (builder != null)
        {
            scanListRecord = builder.addNetworkList(networkRecordList).build();
        }
        else
            Log.e(TAG, new Object[]{"builder cannot be null"});

        return scanListRecord;
    }

    /**
     * Combines the scan list with geo, mobile and activity records into a ScanRecord stamped with
     * the current time. Any of the four parts may be null and is passed to the builder as null.
     */
    public static ScanRecord buildScanRecord(ScanListRecord scanListRecord, GeoRecord geoRecord, MobileRecord mobileRecord, ActivityRecognitionRecord activityRecognitionRecord)
    {
        ScanRecord scanRecord = null;

        ScanRecord.Builder builder = (ScanRecord.Builder) RecordFactory.createBuilder(RecordType.SCAN);

        if (builder!= null)
        {
            builder.addTimeStamp(System.currentTimeMillis());
            scanRecord = builder.addScanListRecord(scanListRecord).addGeoRecord(geoRecord)
                                .addMobileRecord(mobileRecord).addActivityRecognitionRecord(activityRecognitionRecord).build();
        }
        else
            Log.e(TAG, new Object[]{"builder cannot be null"});

        return scanRecord;
    }

    /**
     * Builds an AssociationRecord whose start and end times come from the context rather than the
     * clock. The result is a string code. The context is an inner AssociateContext, created
     * through an ActiveRecordContext instance, and it must be non-null when a builder exists.
     */
    public static AssociationRecord buildAssociationRecord(ActiveRecordContext.AssociateContext context)
    {
        AssociationRecord assocRecord = null;

        AssociationRecord.Builder builder = (AssociationRecord.Builder) RecordFactory.createBuilder(RecordType.ASSOCIATION);


        if (builder != null)
        {
            builder.addStartTimeStamp(context.startTimeStamp).addEndTimeStamp(context.endTimeStamp);
            assocRecord = builder.addIPStack(context.ipStackRecord).addResultCode(context.result).build();
        }
        else
            Log.e(TAG, new Object[]{"assoc builder cannot be null"});

        return assocRecord;
    }

    /**
     * Reads every "DHCPInfo" child accumulator and copies its DNS1, DNS2, NIC (as the IP address)
     * and Gateway values into one shared builder, building after each non-null entry. The returned
     * record is the one built after the last non-null entry. The result is null when the builder
     * is missing, the list is null, or the list holds only nulls. With a builder present, the
     * accumulator is dereferenced directly and must be non-null.
     */
    public static IPStackRecord buildIPStackRecord(OMAccumulator accumulator)
    {
        IPStackRecord ipStackRecord = null;
        IPStackRecord.Builder builder = (IPStackRecord.Builder) RecordFactory.createBuilder(RecordType.IPSTACK);

        if (builder != null)
        {
            List<OMAccumulator> ipStackList = accumulator.getAllAccumulators("DHCPInfo");
            if (ipStackList != null)
            {
                String value = null;
                for (OMAccumulator acc : ipStackList)
                {
                    if (acc != null)
                    {
                        value = acc.getValue("DNS1");
                        builder.addDNS1(value);
                        value = acc.getValue("DNS2");
                        builder.addDNS2(value);
                        value = acc.getValue("NIC");
                        builder.addIPAddress(value);
                        value = acc.getValue("Gateway");
                        builder.addGateway(value);
                        ipStackRecord = builder.build();
                    }
                }
            }
        }
        return ipStackRecord;
    }

    /**
     * Joins the parts already collected in the context into one ActiveRecord, using the end
     * timestamp stored in the context. Each part must be built beforehand, for example by
     * buildActiveStartRecord, buildAmIOnRecord and buildAuthRecord; any part left null is passed
     * on as null.
     */
    public static ActiveRecord buildActiveRecord(ActiveRecordContext context)
    {
        ActiveRecord activeRecord = null;

        ActiveRecord.Builder builder = (ActiveRecord.Builder) RecordFactory.createBuilder(RecordType.ACTIVE);

        if (builder != null)
        {
            builder.addActiveStartRecord(context.startRecord).addAssociationRecord(context.associationRecord)
                    .addNetworkRecord(context.networkRecord).addAmIOnRecord(context.amionRecord)
                    .addSpeedTestRecord(context.speedRecord).addAuthRecord(context.authRecord)
                    .addGeoPointRecord(context.geoRecord).addScanRecords(context.scanRecordList)
                    .addEndTimeStamp(context.endTimeStamp);
            activeRecord = builder.build();
        }
        else
            Log.e(TAG, new Object[]{"active rec builder cannot be null"});

        return activeRecord;
    }

    /**
     * Builds the session start record. Its timestamp comes from the context, unlike the device,
     * cell and scan records, which use the current time. It carries the network, scan and device
     * records plus the Kronos responses collected in the context's list.
     */
    public static ActiveStartRecord buildActiveStartRecord(ActiveRecordContext.StartContext startRecordContext)
    {
        ActiveStartRecord activeStartRecord = null;
        ActiveStartRecord.Builder builder = (ActiveStartRecord.Builder) RecordFactory.createBuilder(RecordType.ACTIVE_START);
        if (builder != null)
        {
            builder.addTimeStamp(startRecordContext.timeStamp);
            activeStartRecord = builder.addActiveNetworkRecord(startRecordContext.activeNetworkRecord)
                    .addBaseSessionId(startRecordContext.baseSesionId).addScanRecord(startRecordContext.scanRecord)
                    .addDeviceRecord(startRecordContext.deviceRecord)
                    .addConnectionSource(startRecordContext.connectionSource)
                    .addAuthType(startRecordContext.authType)
                    .addDecisionSource(startRecordContext.decisionSource)
                    .addKronosResponseList(startRecordContext.kronosResponseRecordList)
                    .build();
        }
        else
            Log.e(TAG, new Object[]{"builder cannot be null"});

        return activeStartRecord;
    }

    /**
     * Turns each non-null "AmIOnTrace" child accumulator into an attempt record holding the URL,
     * HTTP status, trace times and a page source record. It then builds the AmIOnRecord from the
     * context's times, result and connection type. With a null builder nothing is read and null is
     * returned. With a builder present, both the accumulator and the context must be non-null.
     */
    public static AmIOnRecord buildAmIOnRecord(ActiveRecordContext.AmIOnContext amIOnContext, boolean captivePortalURLRedirect, OMAccumulator accumulator)
    {
        AmIOnRecord amIOnRecord = null;
        AmIOnRecord.Builder amIOnRecordbuilder = (AmIOnRecord.Builder) RecordFactory.createBuilder(RecordType.AMION);
        List<AmIOnAttemptsRecord> attemptsRecordList = new ArrayList<AmIOnAttemptsRecord>();

        if(amIOnRecordbuilder != null)
        {
           List<OMAccumulator> accumulators = accumulator.getAllAccumulators("AmIOnTrace");
           if(accumulators != null)
           {
               PageSourceRecord pageSourceRecord;
               AmIOnAttemptsRecord attemptsRecord;

               AmIOnAttemptsRecord.Builder attemptsRecBuilder;
               PageSourceRecord.Builder pageSourceRecBuilder;

               for(OMAccumulator acc : accumulators)
               {
                   if (acc != null)
                   {
                       // Fresh builders are made for each trace, so every attempt and page source
                       // record starts from an empty builder instead of sharing fields with the
                       // previous trace.
                       attemptsRecBuilder = (AmIOnAttemptsRecord.Builder) RecordFactory.createBuilder(RecordType.AMION_ATTEMPTS);
                       pageSourceRecBuilder = (PageSourceRecord.Builder)RecordFactory.createBuilder(RecordType.PAGESOURCE);
                       String url = acc.getValue("URL");
                       String agent = acc.getValue("UserAgent");
                       String pageContent = acc.getValue("ResponseData");
                       // StatusCode is read through NumberUtil.getInteger, as the auth status
                       // codes are, so a missing or non-numeric value does not stop the record.
                       int statusCode = NumberUtil.getInteger(acc.getValue("StatusCode"));
                       // Boolean.parseBoolean returns true only for "true" in any letter case, so
                       // a missing or different value counts as not manual.
                       boolean isManualRedirect = Boolean.parseBoolean(acc.getValue("manualRedirect"));
                       String traceStartTimeMillis = acc.getValue("traceStartMillis");
                       String traceEndTimeMillis = acc.getValue("traceEndMillis");
                       long traceStartTime;
                       long traceEndTime;
                       // A manual redirect maps to type 0 and every other trace to 1. For example,
                       // "manualRedirect"="TRUE" gives 0 and a missing key gives 1.
                       int redirectType = (isManualRedirect) ? 0 : 1;
                       String pageContentToSend = pageContent;
                       // When the flag is set, the page body is compressed with ZipUtil and Base64
                       // encoded with NO_WRAP, so the string has no line breaks. Otherwise the raw
                       // response text is used unchanged.
                       if(captivePortalURLRedirect)
                       {
                           byte[] deviceMonitorDataInByteArray = ZipUtil.compress(pageContent);
                           pageContentToSend = Base64.encodeToString(deviceMonitorDataInByteArray,Base64.NO_WRAP);
                       }
                       pageSourceRecord = pageSourceRecBuilder.addUserAgent(agent).addRedirectType(redirectType).addPageContent(pageContentToSend).build();
                       // Trace times are parsed from millisecond strings with the same NumberUtil
                       // helper family that is used for the status code.
                       traceStartTime = NumberUtil.getLong(traceStartTimeMillis);
                       traceEndTime = NumberUtil.getLong(traceEndTimeMillis);
                       attemptsRecBuilder.addStartTimeStamp(traceStartTime);
                       attemptsRecBuilder.addEndTimeStamp(traceEndTime);
                       attemptsRecord = attemptsRecBuilder.addUrl(url).addPageSourceRecord(pageSourceRecord)
                                               .addHttpStatusCode(statusCode).build();
                       attemptsRecordList.add(attemptsRecord);
                       // Assigned inside the loop, so the context ends up holding this method's
                       // list object with all attempts. When no non-null trace exists, the context
                       // keeps whatever list it had before, possibly null.
                       amIOnContext.attemptsRecordList = attemptsRecordList;
                   }
               }
            }
            // The AmIOn record times come from the context, not from the trace times, so the
            // caller must set startTimeStamp and endTimeStamp first.
            amIOnRecordbuilder.addStartTimeStamp(amIOnContext.startTimeStamp)
                    .addEndTimeStamp(amIOnContext.endTimeStamp);
            amIOnRecord = amIOnRecordbuilder.addAmIOnAttempts(amIOnContext.attemptsRecordList)
                    .addResult(amIOnContext.result)
                    .addConnectionType(amIOnContext.type)
                    .build();

        }
        return amIOnRecord;
    }

    /**
     * Appends one AuthAttemptRecord per child of the "Authentication" accumulator to
     * authContext.authAttemptsRecordList, creating that list when it is null, then builds the
     * AuthRecord. The list is appended to, not replaced, so a second call with the same context
     * reports earlier attempts again. Attempts are built and stored even when the AuthRecord
     * builder is null; the method then returns null.
     */
    public static AuthRecord buildAuthRecord(ActiveRecordContext.AuthContext authContext, OMAccumulator accumulator)
    {
        AuthRecord authRecord = null;
        AuthRecord.Builder builder = (AuthRecord.Builder) RecordFactory.createBuilder(RecordType.AUTH);
        List<AuthAttemptRecord> authAttemptRecords = new ArrayList<AuthAttemptRecord>();
        // Both stay 0 when the accumulator or its "Authentication" child is missing, or when there
        // are no attempts, so the record then spans 0 to 0.
        long startTime = 0;
        long endTime = 0;
        if(authContext.authAttemptsRecordList == null)
            authContext.authAttemptsRecordList = new ArrayList<AuthAttemptRecord>();
        if(accumulator != null)
        {
            OMAccumulator authAccmulator = accumulator.getAccumulator("Authentication");
            if(authAccmulator != null)
            {
                List<AbstractAccumulator> accmulators = authAccmulator.getList();
                for(int i=0; i < accmulators.size(); i++)
                {
                    AuthAttemptRecord authAttemptRecord;
                    AuthAttemptRecord.Builder authAtemptBuilder;
                    // Each child is cast to OMAccumulator, so the list must contain only that
                    // type.
                    OMAccumulator abstractAccumulator = (OMAccumulator)accmulators.get(i);
                    authAtemptBuilder = (AuthAttemptRecord.Builder) RecordFactory.createBuilder(RecordType.AUTH_ATTEMPTS);

                    String loginStartTime = abstractAccumulator.getValue("loginStartTimeMillis");
                    long authStartTime = NumberUtil.getLong(loginStartTime);
                    // The record start is the first attempt's login start, and its end is the last
                    // attempt's end. For example, attempts starting at 1000 and 2000 and ending at
                    // 1500 and 2600 give an AuthRecord spanning 1000 to 2600. A single attempt
                    // supplies both values.
                    if(i == 0)
                        startTime = authStartTime;
                    String strAuthMethod = abstractAccumulator.getValue("accessProcedure");
                    // The raw "accessProcedure" value is converted by DemeterUtil.getAuthType
                    // before it goes into the attempt.
                    String authMethod = DemeterUtil.getAuthType(strAuthMethod);

                    String connectionStatus = abstractAccumulator.getValue("connectionStatus");
                    int nConnectionStatus = NumberUtil.getInteger(connectionStatus);

                    String connectionStatusCode = abstractAccumulator.getValue("connectionStatusCode");
                    int nConnectionStatusCode = NumberUtil.getInteger(connectionStatusCode);

                    String sessionId = abstractAccumulator.getValue("sessionId");

                    String loginEndTime = abstractAccumulator.getValue("ConnectionEndTimeMillis");
                    long authEndTime = NumberUtil.getLong(loginEndTime);

                    String sequence = abstractAccumulator.getValue("dsLoginSequence");
                    if(i == accmulators.size()-1)
                        endTime = authEndTime;
                    authAtemptBuilder.addStartTimeStamp(authStartTime).addEndTimeStamp(authEndTime);
                    authAtemptBuilder.addAuth(authMethod).addSQMStatusCode(nConnectionStatusCode).
                            addSessionId(sessionId).addResult(nConnectionStatus).addDSLoginSequence(sequence);
                    authAttemptRecord = authAtemptBuilder.build();
                    authContext.authAttemptsRecordList.add(authAttemptRecord);
                    // Overwritten on every pass, so after the loop the context holds the last
                    // attempt's status code. The AuthRecord then reports that code together with
                    // the context's result.
                    authContext.sqmStatusCode = nConnectionStatusCode;
                }
            }
        }
        if(builder != null)
        {
            builder.addStartTimeStamp(startTime);
            builder.addEndTimeStamp(endTime);
            authRecord = builder.addAuthAttemptsRecord(authContext.authAttemptsRecordList).addResult(authContext.result).
                    addSQMStatusCode(authContext.sqmStatusCode).build();
        }
        return authRecord;
    }

    /**
     * Builds a cell usage record from the byte counters and start and end times kept by
     * DemeterUsageHelper. The operator name is added only when non-empty, and the detailed radio
     * class only when a TelephonyManager is available. The factory must supply a builder for this
     * type, because it is used directly.
     */
    static CellUsageRecord buildCellUsageRecord(Context context)
    {
        CellUsageRecord.Builder builder = (CellUsageRecord.Builder) RecordFactory.createBuilder(RecordType.CELL_USAGE_RECORD);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null)
        {
            String operatorName = tm.getNetworkOperatorName();
            if(!StringUtil.isNullOrEmpty(operatorName))
                builder.setCarrier(operatorName);
            builder.setRadioTech(MdsUtil.getDetailedNetworkClass(context));
        }
        builder.setReceivedBytes(DemeterUsageHelper.getCellBytesRx()).setTransferredBytes(DemeterUsageHelper.getCellBytesTx())
                .addStartTimeStamp(DemeterUsageHelper.getCellStartTimeStamp()).addEndTimeStamp(DemeterUsageHelper.getCellEndTimeStamp());
        return builder.build();
    }

    /**
     * Wi-Fi usage carries only the session receive and transmit byte counts, with no timestamps or
     * carrier. The factory must supply a builder for this type.
     */
    static WiFiUsageRecord buildWifiUsageRecord()
    {
        WiFiUsageRecord.Builder builder = (WiFiUsageRecord.Builder) RecordFactory.createBuilder(RecordType.WIFI_USAGE_RECORD);
        builder.setReceivedBytes(DemeterUsageHelper.getWifiSessionRx()).setTransferredBytes(DemeterUsageHelper.getWifiSessionTx());
        return builder.build();
    }

    /**
     * Returns null rather than an empty list for a null network list, which keeps
     * buildNetworkRecordList from iterating over null.
     */
    private static List<NetworkRecord> getNetworkRecordList(List<WiFiNetwork> networkList)
    {
        List<NetworkRecord> networkRecordList = null;
        if (networkList != null)
            networkRecordList = buildNetworkRecordList(networkList);
        return networkRecordList;
    }

    /**
     * Builds network records for every network in the NetworkService collection. The result is
     * null when the collection or its network list is null; otherwise it has one entry per
     * network.
     */
    public static List<NetworkRecord> getNetworkRecordList(Context context)
    {
        NetworkCollection networkColl = NetworkService.getInstance(context).getNetworkCollection();
        List<NetworkRecord> networkRecordList = null;
        if (networkColl != null)
        {
            List<WiFiNetwork> networkList = networkColl.getAllNetworks();
            networkRecordList = getNetworkRecordList(networkList);
        }
        return networkRecordList;
    }

    /**
     * Returns the empty string only for a null accumulator. Otherwise it returns the stored
     * "connectionStatusCode" value exactly as getValue gives it.
     */
    public static String getConnStatusCode(OMAccumulator accumulator)
    {
        String connStatusCode = "";
        if (accumulator != null)
            connStatusCode = accumulator.getValue("connectionStatusCode");
        return connStatusCode;
    }

    /**
     * Builds a Kronos record holding the JSON text from getThemisResponse and the given start and
     * end times. The result is null when the builder is missing or no non-cache response exists.
     * The response list must be non-null, because it is iterated before the builder check.
     */
    public static KronosResponseRecord buildKronsRecord(List<ThemisAPResponse> themisAPResponseList, long startTS, long endTS)
    {
        KronosResponseRecord record = null;
        KronosResponseRecord.Builder kronsResponseRecordBuilder = (KronosResponseRecord.Builder) RecordFactory.createBuilder(RecordType.KRONOS);
        JSONObject themisResponse = getThemisResponse(themisAPResponseList);
        if(kronsResponseRecordBuilder != null)
        {
            if(themisResponse != null)
            {
                kronsResponseRecordBuilder.addStartTimeStamp(startTS).addEndTimeStamp(endTS);
                record = kronsResponseRecordBuilder.addResponse(themisResponse.toString()).build();
            }
        }
        else
            Log.e(TAG, new Object[]{"builder cannot be null"});
        return record;
    }

    /**
     * Collects the JSON of every non-null response whose source is not CACHE into an array,
     * wrapped as {"aps":[...]}. For example, three responses with one from CACHE give an array of
     * two. An empty array yields null, and a JSONException is logged and also leaves the result as
     * built so far.
     */
    private static JSONObject getThemisResponse(List<ThemisAPResponse> themisAPResponseList)
    {
        JSONArray aps = new JSONArray();
        JSONObject obj = null;
        try
        {
            for(ThemisAPResponse response : themisAPResponseList)
            {
                if(response != null)
                {
                    if(response.getSource() != ThemisAPResponse.Source.CACHE)
                    {
                        JSONObject ap = response.getJsonObject();
                        aps.put(ap);
                    }
                }
            }
            if(aps.length() > 0)
            {
                obj = new JSONObject();
                obj.put("aps",aps);
            }
        }
        catch (JSONException e)
        {
            Log.e(TAG, new Object[]{e.getMessage()});
        }
        return obj;
    }

    /**
     * Mutable holder for the parts of an ActiveRecord and for the per-stage contexts. The nested
     * contexts are inner, non-static classes, so they are created through an instance, such as
     * ctx.new StartContext(), and each keeps a reference to that instance.
     */
    public static class ActiveRecordContext
    {
        public ActiveStartRecord startRecord;
        public AssociationRecord associationRecord;
        public NetworkRecord networkRecord;
        public AmIOnRecord amionRecord;
        public SpeedRecord speedRecord;
        public AuthRecord authRecord;
        public long endTimeStamp;
        public GeoRecord geoRecord;
        /**
         * Starts as an empty list, so buildActiveRecord receives a non-null scan list unless a
         * caller replaces it.
         */
        public List<ScanRecord> scanRecordList = new ArrayList<ScanRecord>();

        public class StartContext
        {
            public long timeStamp;
            public NetworkRecord activeNetworkRecord;
            public String baseSesionId;
            public ScanRecord scanRecord;
            public DeviceRecord deviceRecord;
            public String connectionSource;
            public String authType;
            public int decisionSource;
            /**
             * Starts empty, so buildActiveStartRecord receives a non-null Kronos list unless a
             * caller replaces it.
             */
            public List<KronosResponseRecord> kronosResponseRecordList = new ArrayList<KronosResponseRecord>();
        }

        public class AssociateContext
        {
            public long startTimeStamp;
            public long endTimeStamp;
            public IPStackRecord ipStackRecord;
            public String result;
        }

        public class AmIOnContext
        {
            public long startTimeStamp;
            public long endTimeStamp;
            /**
             * Null until buildAmIOnRecord stores its attempt list here, which happens only when at
             * least one trace is found.
             */
            public List<AmIOnAttemptsRecord> attemptsRecordList;
            public String type;
            public int result;
        }

        public class AuthContext
        {
            public long startTimeStamp;
            public long endTimeStamp;
            /**
             * Null until buildAuthRecord creates it; later calls append to the same list.
             */
            public List<AuthAttemptRecord> authAttemptsRecordList;
            public String authMethod;
            public String type;
            public int result;
            /**
             * Set by buildAuthRecord to the last attempt's status code and then copied into the
             * AuthRecord.
             */
            public int sqmStatusCode;
        }
    }
}
