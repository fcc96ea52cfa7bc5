package com.sollevel.demeter.record;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActiveRecordTest {

    static JSONObject decode(String encoded) throws Exception {
        byte[] zipped = Base64.decode(encoded, Base64.NO_WRAP);
        StringBuilder text = new StringBuilder();
        try (Reader in = new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(zipped)), StandardCharsets.UTF_8)) {
            for (int c; (c = in.read()) >= 0; )
                text.append((char) c);
        }
        return new JSONObject(text.toString());
    }

    /** An active record with all its phases, encoded as it is written to the record file. */
    @Test
    public void activeRecordEncodesEveryPhase() throws Exception {
        NetworkRecord net = ((NetworkRecord.Builder) RecordFactory.createBuilder(RecordType.NETWORK))
                .addSSID("Cafe").addBSSID("00:11:22:33:44:55").addFrequency("2412:MHz").build();
        Record.Builder startBuilder = RecordFactory.createBuilder(RecordType.ACTIVE_START).addTimeStamp(1000);
        ActiveStartRecord start = ((ActiveStartRecord.Builder) startBuilder).addActiveNetworkRecord(net)
                .addBaseSessionId("bs-1").addConnectionSource("user").addAuthType("GI").addDecisionSource(2)
                .addKronosResponseList(Collections.singletonList(((KronosResponseRecord.Builder) RecordFactory
                        .createBuilder(RecordType.KRONOS)).addResponse("{\"aps\":[]}").build())).build();
        IPStackRecord.Builder ipBuilder = (IPStackRecord.Builder) RecordFactory.createBuilder(RecordType.IPSTACK);
        ipBuilder.addIPAddress("10.0.0.5");
        ipBuilder.addDNS1("10.0.0.1");
        ipBuilder.addGateway("10.0.0.1");
        Record.Builder assocBuilder = RecordFactory.createBuilder(RecordType.ASSOCIATION).addStartTimeStamp(1000).addEndTimeStamp(1500);
        AssociationRecord assoc = ((AssociationRecord.Builder) assocBuilder).addIPStack(ipBuilder.build()).addResultCode("ValidIP").build();
        PageSourceRecord page = ((PageSourceRecord.Builder) RecordFactory.createBuilder(RecordType.PAGESOURCE))
                .addUserAgent("UA").addRedirectType(1).addPageContent("<html/>").build();
        AmIOnAttemptsRecord attempt = ((AmIOnAttemptsRecord.Builder) RecordFactory.createBuilder(RecordType.AMION_ATTEMPTS))
                .addUrl("http://portal").addPageSourceRecord(page).addHttpStatusCode(302).build();
        AmIOnRecord amion = ((AmIOnRecord.Builder) RecordFactory.createBuilder(RecordType.AMION))
                .addAmIOnAttempts(Arrays.asList(attempt)).addResult(1).addConnectionType("captiveportal").build();
        AuthAttemptRecord authAttempt = ((AuthAttemptRecord.Builder) RecordFactory.createBuilder(RecordType.AUTH_ATTEMPTS))
                .addAuth("GI").addSQMStatusCode(0).addSessionId("s-1").addResult(1).addDSLoginSequence("7").build();
        AuthRecord auth = ((AuthRecord.Builder) RecordFactory.createBuilder(RecordType.AUTH))
                .addAuthAttemptsRecord(Arrays.asList(authAttempt)).addResult(1).addSQMStatusCode(0).build();
        ActiveRecord.Builder active = (ActiveRecord.Builder) RecordFactory.createBuilder(RecordType.ACTIVE);
        active.addActiveStartRecord(start).addAssociationRecord(assoc).addNetworkRecord(net).addAmIOnRecord(amion)
                .addAuthRecord(auth).addEndTimeStamp(2000);

        JSONObject rec = decode(active.build().toEncoded("active")).getJSONObject("active");

        assertEquals("Cafe", rec.getJSONObject("start").getJSONObject("anet").getString("s"));
        assertEquals("bs-1", rec.getJSONObject("start").getString("bsid"));
        assertEquals("{\"aps\":[]}", rec.getJSONObject("start").getJSONArray("kr").getJSONObject(0).getString("rd"));
        assertEquals("10.0.0.1", rec.getJSONObject("assoc").getJSONObject("ips").getJSONArray("dns").getString(0));
        assertEquals("ValidIP", rec.getJSONObject("assoc").getString("rc"));
        assertEquals(1, rec.getJSONObject("amion").getJSONArray("atms").getJSONObject(0).getJSONObject("pgsrc").getInt("rd"));
        assertEquals("s-1", rec.getJSONObject("auth").getJSONArray("atms").getJSONObject(0).getString("usid"));
        assertEquals(2000, rec.getLong("et"));
    }

    /** A cellular speed test carries its mobile record as nested JSON. */
    @Test
    public void speedRecordNestsMobileRecord() throws Exception {
        MobileRecord mobile = ((MobileRecord.Builder) RecordFactory.createBuilder(RecordType.MOBILE)).addRoamingValue(1).build();
        SpeedRecord speed = ((SpeedRecord.Builder) RecordFactory.createBuilder(RecordType.SPEED_TEST))
                .addMedia("Cellular").addMobileRecord(mobile).build();

        assertEquals(1, new JSONObject(speed.getJSONObject().toString()).getJSONObject("mb").getInt("rm"));
    }
}
