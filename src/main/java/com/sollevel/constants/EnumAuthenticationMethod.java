package com.sollevel.constants;

/**
 * How a network is logged in to (access procedure).
 */
public enum EnumAuthenticationMethod {
    Unknown, OCR, GIS, GC, CG, DS, FHIS
}
