/*
 * Integer codes naming each kind of record, passed to RecordFactory.createBuilder to pick a
 * builder. The values run from 0 to 31 without gaps, then 33, 34 and 36.
 */
package com.sollevel.demeter.record;

public interface RecordType
{
    int DEVICE = 0;
    int GEOPOINT = 1;
    int ACTIVE = 2;
    int AMION = 3;
    int AMION_ATTEMPTS = 4;
    int ASSOCIATION = 5;
    int IPSTACK = 6;
    int NETWORK = 7;
    int PAGESOURCE = 8;
    int AUTH = 9;
    int AUTH_ATTEMPTS = 10;
    int ACTIVE_START = 11;
    int SCAN = 12;
    int SCAN_LIST = 13;
    int INACTIVE = 14;
    int GSMIDENTITY = 15;
    int GSMSIGNAL = 16;
    int CDMAIDENTITY = 17;
    int CDMASIGNAL = 18;
    int LTEIDENTITY = 19;
    int LTESIGNAL = 20;
    int WCDMAIDENTITY = 21;
    int WCDMASIGNAL = 22;
    int GSM = 23;
    int LTE = 24;
    int WCDMA = 25;
    int CDMA = 26;
    int CELL = 27;
    int MOBILE = 28;
    int KRONOS = 29;
    int SPEED_TEST = 30;
    int SESSION = 31;
    /**
     * 32 and 35 are unassigned, and createBuilder returns null for them.
     */
    int USAGE_RECORD = 33;
    int CELL_USAGE_RECORD = 34;
    int WIFI_USAGE_RECORD = 36;
}
