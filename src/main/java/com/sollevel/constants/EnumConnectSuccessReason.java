package com.sollevel.constants;

/**
 * What showed that a connection reaches the internet.
 */
public enum EnumConnectSuccessReason {
    AM_I_ON
}
