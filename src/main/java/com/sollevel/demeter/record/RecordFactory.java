/*
 * Maps a numeric code from RecordType to a new, empty builder of the matching record class.
 * Parsing code gets a builder from the type code and casts it to the concrete builder type, as
 * ScanRecord.fromJson and SessionRecord.fromJson do. Each call makes a fresh builder, so no state
 * is shared between calls.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

public class RecordFactory
{
    private static final String TAG = "OM.RecordFactory";
    /**
     * Returns a builder typed only as Record.Builder, and the caller must cast it to the subclass
     * builder that matches the code it passed; for example, createBuilder(RecordType.SCAN) gives a
     * ScanRecord.Builder. A code with no case logs an error and returns null. This covers 32 and
     * 35, which RecordType does not define, and any negative value. A caller that goes on to call
     * a builder method must therefore pass a defined code.
     */
    public static Record.Builder createBuilder(int oRecordType)
    {
        // Stays null unless a case below matches.
        Record.Builder rcBuilder = null;
        switch(oRecordType)
        {
            // Each case pairs one RecordType constant with one builder. A new record type needs
            // both a constant and a case here, or the default branch returns null for it.
            case RecordType.DEVICE:
            {
                rcBuilder = new DeviceRecord.Builder();
                break;
            }
            case RecordType.GEOPOINT:
            {
                rcBuilder = new GeoRecord.Builder();
                break;
            }
            case RecordType.ACTIVE:
            {
                rcBuilder = new ActiveRecord.Builder();
                break;
            }
            case RecordType.AMION:
            {
                rcBuilder = new AmIOnRecord.Builder();
                break;
            }
            case RecordType.AMION_ATTEMPTS:
            {
                rcBuilder = new AmIOnAttemptsRecord.Builder();
                break;
            }
            case RecordType.ASSOCIATION:
            {
                rcBuilder = new AssociationRecord.Builder();
                break;
            }
            case RecordType.IPSTACK:
            {
                rcBuilder = new IPStackRecord.Builder();
                break;
            }
            case RecordType.NETWORK:
            {
                rcBuilder = new NetworkRecord.Builder();
                break;
            }
            case RecordType.PAGESOURCE:
            {
                rcBuilder = new PageSourceRecord.Builder();
                break;
            }
            case RecordType.AUTH:
            {
                rcBuilder = new AuthRecord.Builder();
                break;
            }
            case RecordType.AUTH_ATTEMPTS:
            {
                rcBuilder = new AuthAttemptRecord.Builder();
                break;
            }
            case RecordType.ACTIVE_START:
            {
                rcBuilder = new ActiveStartRecord.Builder();
                break;
            }
            case RecordType.SCAN:
            {
                rcBuilder = new ScanRecord.Builder();
                break;
            }
            case RecordType.SCAN_LIST:
            {
                rcBuilder = new ScanListRecord.Builder();
                break;
            }
            case RecordType.INACTIVE:
            {
                rcBuilder = new InActiveRecord.Builder();
                break;
            }
            // Identity and signal builders come in pairs for each radio technology: GSM, CDMA, LTE
            // and WCDMA.
            case RecordType.GSMIDENTITY:
            {
                rcBuilder = new GSMIdentityRecord.Builder();
                break;
            }
            case RecordType.GSMSIGNAL:
            {
                rcBuilder = new GSMSignalRecord.Builder();
                break;
            }
            case RecordType.CDMAIDENTITY:
            {
                rcBuilder = new CdmaIdentityRecord.Builder();
                break;
            }
            case RecordType.CDMASIGNAL:
            {
                rcBuilder = new CDMASignalRecord.Builder();
                break;
            }
            case RecordType.LTEIDENTITY:
            {
                rcBuilder = new LteIdentityRecord.Builder();
                break;
            }
            case RecordType.LTESIGNAL:
            {
                rcBuilder = new LteSignalRecord.Builder();
                break;
            }
            case RecordType.WCDMAIDENTITY:
            {
                rcBuilder = new WcdmaIdentityRecord.Builder();
                break;
            }
            case RecordType.WCDMASIGNAL:
            {
                rcBuilder = new WcdmaSignalRecord.Builder();
                break;
            }
            // Per-technology records for the same four radio technologies, followed by CELL and
            // MOBILE.
            case RecordType.GSM:
            {
                rcBuilder = new GSMRecord.Builder();
                break;
            }
            case RecordType.LTE:
            {
                rcBuilder = new LteRecord.Builder();
                break;
            }
            case RecordType.WCDMA:
            {
                rcBuilder = new WcdmaRecord.Builder();
                break;
            }
            case RecordType.CDMA:
            {
                rcBuilder = new CDMARecord.Builder();
                break;
            }
            case RecordType.CELL:
            {
                rcBuilder = new CellRecord.Builder();
                break;
            }
            case RecordType.MOBILE:
            {
                rcBuilder = new MobileRecord.Builder();
                break;
            }
            // KRONOS builds a KronosResponseRecord, whose class name differs from the constant.
            case RecordType.KRONOS:
            {
                rcBuilder = new KronosResponseRecord.Builder();
                break;
            }
            case RecordType.SPEED_TEST:
            {
                rcBuilder = new SpeedRecord.Builder();
                break;
            }
            case RecordType.SESSION:
            {
                rcBuilder = new SessionRecord.Builder();
                break;
            }
            // USAGE_RECORD is also requested by SessionRecord.getJSONObject when it combines WiFi
            // and cell usage for output.
            case RecordType.USAGE_RECORD:
            {
                rcBuilder = new UsageRecord.Builder();
                break;
            }
            case RecordType.CELL_USAGE_RECORD:
            {
                rcBuilder = new CellUsageRecord.Builder();
                break;
            }
            case RecordType.WIFI_USAGE_RECORD:
            {
                rcBuilder = new WiFiUsageRecord.Builder();
                break;
            }
            // Only logs and throws no exception, so the null result is the caller's only sign of
            // an unknown type.
            default:
                Log.e(TAG, new Object[] {"Unknown record type"});
        }
        // Non-null for each of the 35 constants in RecordType.
        return rcBuilder;
    }
}
