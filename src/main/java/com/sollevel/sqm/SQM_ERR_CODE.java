package com.sollevel.sqm;

/** Result of writing an SQM record to disk. */
public enum SQM_ERR_CODE {
    SQM_OK,
    SQM_WRITE_FAILED
}
