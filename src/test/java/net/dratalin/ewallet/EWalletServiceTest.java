package net.dratalin.ewallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import net.dratalin.stubs.AppServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EWalletServiceTest {

    @Test
    public void balanceComesFromTheServerAndStaysWhenItIsDown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EWalletService.setUsername("4915100000000");
        EWalletService.setPassword("1234");
        String checked;
        AppServers.start();
        try {
            assertEquals("23.50 \u20ac", EWalletService.getUserBalance(context));
            checked = EWalletService.getUserBalanceTimestamp(context);
        } finally {
            AppServers.stop();
        }
        long age = System.currentTimeMillis() - new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.ENGLISH).parse(checked).getTime();
        assertTrue(age >= 0 && age < 60000);

        assertEquals("23.50 \u20ac", EWalletService.getUserBalance(context));
        assertEquals(checked, EWalletService.getUserBalanceTimestamp(context));
    }
}
