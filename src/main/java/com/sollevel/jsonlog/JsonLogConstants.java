package com.sollevel.jsonlog;

/**
 * Names of the transaction flows whose log lines are tagged and collected.
 */
public class JsonLogConstants {

    public enum TransactionFlow {
        CONNECTION, ACTIVATION, NETWORK_CHARACTERIZATION
    }
}
