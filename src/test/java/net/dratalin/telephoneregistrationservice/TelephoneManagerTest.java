package net.dratalin.telephoneregistrationservice;

import static org.junit.Assert.assertEquals;

import com.google.i18n.phonenumbers.NumberParseException;

import org.junit.Test;

public class TelephoneManagerTest {

    @Test
    public void validNumberIsNormalised() throws Exception {
        assertEquals("0049301234567", TelephoneManager.normalizePhoneNumber("030 1234567", 49));
        assertEquals("49301234567", TelephoneManager.normalizeCLI("+49 30 1234567", 49));
    }

    @Test(expected = NumberParseException.class)
    public void invalidNumberIsRefused() throws Exception {
        TelephoneManager.normalizeCLI("030 12", 49);
    }
}
