package com.sollevel.demeter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;

@RunWith(RobolectricTestRunner.class)
public class DemeterCellTest {

    /** A scan snapshot carries the serving LTE cell's identity. */
    @Test
    public void scanCarriesServingCell() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperator("310260");
        CellInfo lte = CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("310").setMnc("260").setCi(77).setPci(12).setTac(4321).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).build()).build();
        shadowOf(tm).setAllCellInfo(Collections.singletonList(lte));
        DemeterTests tests = new DemeterTests(app);
        tests.scan("Cafe");
        tests.scan("Airport");

        DemeterCollectorStub collector = new DemeterCollectorStub();
        try {
            JSONObject cell = tests.upload(collector, "inactive").getJSONArray("scans").getJSONObject(0)
                    .getJSONObject("mb").getJSONObject("cell");
            assertEquals(310260, cell.getInt("mcn"));
            JSONObject identity = cell.getJSONObject("lte").getJSONObject("it");
            assertEquals(77, identity.getInt("ci"));
            assertEquals(4321, identity.getInt("tac"));
            assertEquals(12, identity.getInt("pci"));
        } finally {
            collector.stop();
        }
    }
}
