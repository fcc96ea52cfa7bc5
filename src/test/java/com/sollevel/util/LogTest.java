package com.sollevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    private final TimeZone mSavedZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(mSavedZone);
    }

    private static List<String> lines(File file) throws Exception {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void writesAtTheLevelSetFiltersAndRollsOver() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        Log.createInstance(context, true);
        Log.setLogLevel(Log.INFO);
        File dir = context.getDir("LOG", Context.MODE_PRIVATE);

        Log.d("OM.Test", "below the level");
        Log.i("OM.Test", "at the level");
        Log.i(Log.FILTER_HASH, "OM.Test", "user", Util.addEncDelimiter("bob"));
        Log.flush();

        List<String> log1 = lines(new File(dir, Log.LOG1));
        String joined = String.join("\n", log1);
        assertFalse(joined.contains("below the level"));
        JSONObject plain = new JSONObject(log1.get(log1.size() - 2).replaceAll(",$", ""));
        assertEquals("at the level ", plain.getString("l"));
        assertTrue(plain.getString("c").endsWith("-i-OM.Test"));
        // The zone name is the one in effect now (standard time in winter).
        TimeZone zone = TimeZone.getDefault();
        assertTrue(plain.getString("d").startsWith(
                zone.getDisplayName(zone.inDaylightTime(new Date()), TimeZone.SHORT, Locale.ENGLISH) + " "));
        JSONObject hashed = new JSONObject(log1.get(log1.size() - 1).replaceAll(",$", ""));
        assertEquals("H", hashed.getString("f"));
        String digest = Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                .digest("bob".getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        assertTrue(hashed.getString("l"), hashed.getString("l").contains(digest));
        assertFalse(hashed.getString("l").contains("bob"));

        // Past 2,000,000 bytes the other file is truncated and becomes current.
        char[] big = new char[10000];
        Arrays.fill(big, 'x');
        for (int i = 0; i < 300; i++)
            Log.i("OM.Test", "line" + i, new String(big));
        Log.i("OM.Test", "after the roll-over");
        Log.flush();
        assertTrue(new File(dir, Log.LOG1).length() > 2000000);
        String log2 = String.join("\n", lines(new File(dir, Log.LOG2)));
        assertTrue(log2.contains("after the roll-over"));
        assertFalse(log2.contains("\"line0 "));
    }
}
