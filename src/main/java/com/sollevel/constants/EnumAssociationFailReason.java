package com.sollevel.constants;

/**
 * Why a Wi-Fi link could not be made.
 */
public enum EnumAssociationFailReason {
    ASSOCIATION_FAILED, FAILED_TO_OBTAIN_IP, WIFI_KEY_INVALID, EAP_AUTHENTICATION_FAILURE
}
