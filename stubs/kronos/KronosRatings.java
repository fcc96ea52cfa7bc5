package kronos;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Themis (Kronos) rating service's data: the rated networks of a data file
 * (stubs/kronos/hotspots.json), looked up by SSID. Shared by the DNS and the REST stand-ins.
 */
public class KronosRatings {

    private final JSONObject mNetworks;
    private final int mDoNotCallSecs;

    public KronosRatings(String dataFile) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        mNetworks = data.getJSONObject("networks");
        mDoNotCallSecs = data.getInt("dncs");
    }

    /** The rating of one network: "as" is empty for a network Themis does not know. */
    public JSONObject rate(String ssid) throws Exception {
        JSONObject known = mNetworks.optJSONObject(ssid);
        return known != null ? new JSONObject(known.toString()) : new JSONObject().put("as", new JSONArray());
    }

    public int getDoNotCallSecs() {
        return mDoNotCallSecs;
    }

    public static String hexToText(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return new String(bytes, StandardCharsets.US_ASCII);
    }
}
