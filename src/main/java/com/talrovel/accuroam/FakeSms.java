package com.talrovel.accuroam;

import com.talrovel.accuroam.util.AndroidRestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FakeSms {
    /**
     * Sends text as the text form field, paired with a fixed from value.
     */
    public static void sendFakeSms(String text) {
        AndroidRestClient androidRestClient = new AndroidRestClient(60, "UA", "Dontcare");

        List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
        pairs.add(new BasicNameValuePair("from", "353000000000"));
        pairs.add(new BasicNameValuePair("text", text));

        try {
            androidRestClient.postString("http://demo.sms-gateway.example/android/clickatell.php", pairs, null);
        } catch (IOException ioe) {
            // Failures are only printed, so the caller cannot tell whether the post went through.
            ioe.printStackTrace();
        }
    }
}
