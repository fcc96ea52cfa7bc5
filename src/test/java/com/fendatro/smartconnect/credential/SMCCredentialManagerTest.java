package com.fendatro.smartconnect.credential;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.sollevel.data.UserPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Default credentials go to UserPref; one without a prefix keeps the stored prefix. */
@RunWith(RobolectricTestRunner.class)
public class SMCCredentialManagerTest {

    @Test
    public void storesTheDefaultCredentialInUserPref() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        java.lang.reflect.Field instance = SMCCredentialManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        SMCCredentialManager manager = SMCCredentialManager.getInstance(ctx);
        UserPref pref = UserPref.getInstance(ctx);

        manager.setDefaultCredentials(new SMCCredential("ACA", "bob", "pw1", "corp.example"));
        assertArrayEquals(new String[] {"ACA", "bob", "corp.example", "pw1"},
                new String[] {pref.getPrefix(), pref.getUserName(), pref.getDomain(), pref.getPassword()});

        SMCCredential noPrefix = new SMCCredential("carol", "pw2", "other.example");
        manager.setDefaultCredentials(noPrefix);
        assertArrayEquals(new String[] {"ACA", "carol", "other.example", "pw2"},
                new String[] {pref.getPrefix(), pref.getUserName(), pref.getDomain(), pref.getPassword()});
        assertSame(noPrefix, manager.getSMCCredential());
    }
}
