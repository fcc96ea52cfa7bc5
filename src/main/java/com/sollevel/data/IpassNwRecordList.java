package com.sollevel.data;

import java.util.ArrayList;

/**
 * The records of one SSID and security, first the one that decides.
 */
public class IpassNwRecordList extends ArrayList<IpassNwRecord> {
}
