package com.sollevel.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The service URLs from raw/profileconfig.xml with the servers of raw/serverconfig.xml. */
@RunWith(RobolectricTestRunner.class)
public class ProfileBuilderTest {

    @Test
    public void fillsEachTemplateWithItsServer() {
        ProfileBuilder builder = new ProfileBuilder(RuntimeEnvironment.getApplication());
        builder.setProfileId("@SERVER_CONFIG_PROFILEID");
        builder.setSQMConnectionQualityURL("");

        assertEquals("http://activation.example:18433/sdk/activate", builder.getSdkActivationServerUrl());
        assertEquals("http://activation.example:18433/profile/update", builder.getUpdateURL());
        assertEquals("http://activation.example:18433/gcm/register", builder.getGcmRegistrationPostURL());
        assertEquals("http://127.0.0.1:18431/kronos/v1/aps", builder.getKronosRestAPQueryApi());
        assertEquals("http://127.0.0.1:18432/sqm/connectionquality", builder.getSQMConnectionQualityURL());
        assertEquals("0", builder.getProfileID());
    }
}
