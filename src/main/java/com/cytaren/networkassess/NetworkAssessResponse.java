package com.cytaren.networkassess;

/** Output of a network assessment: the confidence that the network will connect. */
public class NetworkAssessResponse {
    public int confidenceLevel;
}
