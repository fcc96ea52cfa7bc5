package com.cytaren.networkassess;

import java.util.ArrayList;
import java.util.List;

/**
 * Inputs of a network assessment: geocode status, black/white listing, the directory confidence
 * and the client's connection history with the network.
 */
public class NetworkAssessParams {

    public int geocodeInfo;
    public String networkName;
    public int blackList;
    public int whiteList;
    public int dirConfidenceLevel;
    public ClientHistory clientHistory = new ClientHistory();

    public static class ClientHistory {
        public List<ConnectionHistory> connectionHistory = new ArrayList<ConnectionHistory>();
        public int connectionHistoryCount;

        public List<ConnectionHistory> getHistoryList() {
            return connectionHistory;
        }

        /** One past connection attempt, newest first in the list. */
        public static class ConnectionHistory {
            public final long timeStamp;
            public final int connectionStatus;
            public final int connectionStatusCode;
            public final int rtnStatus;
            public final int credStatus;

            public ConnectionHistory(long timeStamp, int connectionStatus, int connectionStatusCode, int rtnStatus,
                    int credStatus) {
                this.timeStamp = timeStamp;
                this.connectionStatus = connectionStatus;
                this.connectionStatusCode = connectionStatusCode;
                this.rtnStatus = rtnStatus;
                this.credStatus = credStatus;
            }
        }
    }
}
