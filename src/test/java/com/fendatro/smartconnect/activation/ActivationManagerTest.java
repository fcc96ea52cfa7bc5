package com.fendatro.smartconnect.activation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import android.content.Context;

import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.credential.SMCCredential;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.data.UserPref;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import activation.ActivationServer;

/** Activation against the activation stand-in, with a token or a credential. */
@RunWith(RobolectricTestRunner.class)
public class ActivationManagerTest {

    private Application mContext;
    private File mStubs;
    private ActivationServer mServer;
    private final List<Integer> mCodes = new ArrayList<>();
    private Object mLastObj;
    private final Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        mCodes.add(msg.what);
        mLastObj = msg.obj;
        return true;
    });

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        java.lang.reflect.Field instance = ActivationManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // the server runs on a copy of its data, so that a test can take a resource away
        mStubs = Files.createTempDirectory("stubs").toFile();
        Path from = new File(System.getProperty("stub.data"), "activation").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator)
                Files.copy(p, mStubs.toPath().resolve("activation").resolve(from.relativize(p).toString()),
                        StandardCopyOption.REPLACE_EXISTING);
        }
        mServer = new ActivationServer(mStubs);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private String url() {
        return Config.getInstance(mContext).getSdkActivationServerURL();
    }

    private void awaitEnd() throws InterruptedException {
        await(() -> !mCodes.isEmpty() && mCodes.get(mCodes.size() - 1) != 1 && mCodes.get(mCodes.size() - 1) != 2);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void activate(String token) throws InterruptedException {
        mCodes.clear();
        ActivationManager.getInstance(mContext).activate(url(), token, mHandler);
        awaitEnd();
    }

    @Test
    public void tokenActivationInstallsTheProfileAndStoresTheAccount() throws Exception {
        ApplicationPrefs.getInstance(mContext).setSDKKey("sdk-key-1");
        activate("TKN-4711-DEMO");

        assertEquals(List.of(1, 2, 4), mCodes);
        File profile = new File(Config.getProfilePath());
        for (String name : new String[] {"Directory.xml", "GlobalCMPolicy.XML", "client.properties"})
            assertTrue(name, new File(profile, name).isFile());
        assertEquals(List.of("GlobalCMPolicy.XML"), Config.getInstance(mContext).getPolicyFilesList());
        UserPref user = UserPref.getInstance(mContext);
        assertEquals("demo.user", user.getUserName());
        assertEquals("corp.example", user.getDomain());
        ApplicationPrefs app = ApplicationPrefs.getInstance(mContext);
        assertEquals(2, app.getAppActivatedState());
        assertEquals("CL-1001", app.getClientID());

        JSONObject request = mServer.lastRequest();
        assertEquals("TKN-4711-DEMO", request.getJSONObject("credentialsInfo").getString("token"));
        assertEquals("token", request.getJSONObject("sdkInfo").getString("activationType"));
        assertEquals("sdk-key-1", request.getJSONObject("sdkInfo").getString("key"));
        assertEquals("00000000000000000000000000000000", request.getJSONObject("dsRequest").getString("type"));
        // the hotspot registration is refused, so the device stays unregistered
        assertFalse(com.sollevel.data.DsPref.getInstance(mContext).isDsRegistered());
    }

    @Test
    public void credentialActivationSendsUserAtDomainAndStoresThePrincipal() throws Exception {
        mCodes.clear();
        ActivationManager.getInstance(mContext).activate(url(),
                new SMCCredential("alice", "s3cret!", "corp.example"), mHandler);
        awaitEnd();

        assertEquals(List.of(1, 2, 4), mCodes);
        assertEquals("alice@corp.example",
                mServer.lastRequest().getJSONObject("credentialsInfo").getString("userName"));
        // a later request in the process still carries the hotspot registration
        assertTrue(mServer.lastRequest().getJSONObject("dsRequest").has("sig"));
        UserPref user = UserPref.getInstance(mContext);
        assertArrayEquals(new String[] {"ACA", "alice", "s3cret!"},
                new String[] {user.getPrefix(), user.getUserName(), user.getPassword()});
        assertEquals(2, ApplicationPrefs.getInstance(mContext).getAppActivatedState());
    }

    @Test
    public void failuresReportTheirCodesAndLeaveTheSdkNotActivated() throws Exception {
        activate("NO-SUCH-TOKEN");
        assertEquals(List.of(1, -2), mCodes);
        assertEquals("AUTHENTICATION_FAILED", mLastObj);

        mCodes.clear();
        ActivationManager.getInstance(mContext).activate(url(),
                new SMCCredential("alice", "wrong", "corp.example"), mHandler);
        awaitEnd();
        assertEquals(List.of(1, -2), mCodes);

        // a resource the job names is missing on the server
        assertTrue(new File(mStubs, "activation/resources/Directory.xml").delete());
        activate("TKN-4711-DEMO");
        assertEquals(List.of(1, 2, -1), mCodes);

        mServer.stop();
        activate("TKN-4711-DEMO");
        assertEquals(List.of(1, -2), mCodes);
        assertEquals(0, ApplicationPrefs.getInstance(mContext).getAppActivatedState());
    }

    /** The SDK's activation API: the token path reports progress, then success, to the listener. */
    @Test
    public void smcActivationReportsProgressAndSuccessToTheListener() throws Exception {
        java.lang.reflect.Method setContext = SolleVel.class.getDeclaredMethod("setsContext", Context.class);
        setContext.setAccessible(true);
        setContext.invoke(null, mContext);
        List<String> calls = new ArrayList<>();
        try {
            new SMCActivation("TKN-4711-DEMO").activate(new SMCActivation.ISCActivationListener() {
                public void onPostProgress() { calls.add("progress"); }
                public void onSuccess() { calls.add("success"); }
                public void onFail(int code, String text) { calls.add("fail " + code); }
            });
            await(() -> calls.contains("success") || calls.stream().anyMatch(c -> c.startsWith("fail")));
        } finally {
            setContext.invoke(null, (Context) null);
        }
        assertEquals(List.of("progress", "progress", "success"), calls);
    }
}
