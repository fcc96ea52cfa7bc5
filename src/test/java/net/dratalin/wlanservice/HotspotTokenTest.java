package net.dratalin.wlanservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import net.dratalin.stubs.AppServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hotspot token for the account's CLI and PIN from api.example get_data. */
@RunWith(RobolectricTestRunner.class)
public class HotspotTokenTest {

    @After
    public void stopServers() {
        AppServers.stop();
    }

    @Test
    public void subscriberGetsATokenAndTheEndOfTheSubscription() throws Exception {
        AppServers.start();
        HotspotToken token = new ApiCaller().getHotspotAccessToken("4915100000000", "1234");
        assertEquals("2027-12-31", token.getValidUntil());
        assertFalse(token.getToken().isEmpty());

        assertNull(new ApiCaller().getHotspotAccessToken("4915100000000", "9999"));
    }

    @Test
    public void noTokenWithoutTheServer() {
        assertNull(new ApiCaller().getHotspotAccessToken("4915100000000", "1234"));
    }
}
