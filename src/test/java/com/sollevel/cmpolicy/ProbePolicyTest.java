package com.sollevel.cmpolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sollevel.data.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The probe exclusions of the app profile's GlobalCMPolicy file. */
@RunWith(RobolectricTestRunner.class)
public class ProbePolicyTest {

    @Test
    public void givesTheExcludedManufacturersWithModelsAndOsRanges() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        Config.getInstance(ctx);
        File dir = new File(Config.getProfilePath());
        dir.mkdirs();
        Files.write(new File(dir, "GlobalCMPolicy.XML").toPath(), ("<CMPolicy><ProbeConfig><ExcludeModels><Manufacturers>"
                + "<Manufacturer name=\"Acme\"><Models><Model name=\"R1\" minOSVersion=\"21\" maxOSVersion=\"25\"/>"
                + "<Model name=\"R2\"/></Models></Manufacturer>"
                + "<Manufacturer name=\"Zeta\" excludeAll=\"TRUE\"/>"
                + "</Manufacturers></ExcludeModels></ProbeConfig></CMPolicy>").getBytes(StandardCharsets.UTF_8));

        ProbePolicy policy = new ProbePolicy(ctx);
        policy.initialize();
        List<ProbePolicy.Manufacturer> manufacturers = policy.getProbeExcludedManufacturers();

        assertEquals(2, manufacturers.size());
        ProbePolicy.Manufacturer acme = manufacturers.get(0);
        assertFalse(acme.isExcludeAll());
        List<ProbePolicy.Manufacturer.Model> models = acme.getModels();
        assertEquals("R1", models.get(0).getName());
        assertEquals(21, models.get(0).getMinOsVersion());
        assertEquals(25, models.get(0).getMaxOsVersion());
        assertEquals("R2", models.get(1).getName());
        assertTrue(manufacturers.get(1).isExcludeAll());
    }
}
