package com.sollevel.auth.gis;

import android.content.Context;

import com.cytaren.aca.AcaDynamicPasswordJni;
import com.sollevel.auth.AuthNotification;
import com.sollevel.cmpolicy.CMPolicyManager;
import com.sollevel.cmpolicy.TimeoutPolicy;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.Credentials;
import com.sollevel.conn.amion.TestAmIOn;
import com.sollevel.conn.payload.LoginPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.UserPref;
import com.sollevel.http.OMHttpClient;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.Log;
import com.xml.libxml2.LibXml2Jni;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gateway login (GIS, also GC and CG) by the WISPr 1.0 smart-client exchange: the page the am-I-on
 * test is redirected to carries the gateway's XML block (Redirect, MessageType 100) with its login
 * URL; the user name and password are posted there, and the reply's response code, plus 17000, is
 * the result (17050 login succeeded, 17100 login failed). The reply's logoff URL ends the session.
 * A reply naming a CaptchaURL asks the user to solve a captcha: the login then waits until the
 * am-I-on test gets through (CAPTCHA_SUCCESS) or the network's LOGIN timeout passes
 * (CAPTCHA_TIMEOUT, 20003). A dynamic credential's password is made for each session.
 */
public class GisAuthenticator implements ICaptchaAuthenticator
{
	private static final String TAG = "OM.GisAuthenticator";
	private static final int TIMEOUT_MS = 10000;
	private static final int DEFAULT_CAPTCHA_SECS = 180;
	static final int NETWORK_ERROR = 17001;
	static final int LOGIN_SUCCESS = 17050;
	static final int UNEXPECTED_RESPONSE = 17304;
	static final int CAPTCHA_FAILURE = 20003;

	private final Context mContext;
	private volatile String mLogoffUrl;
	private volatile long mCaptchaDeadline;
	private int mCaptchaSecs;

	public GisAuthenticator(Context context)
	{
		mContext = context;
	}

	@Override
	public AuthNotification login(LoginPayload payload, IAuthListener listener)
	{
		WiFiNetwork network = (WiFiNetwork) payload.getNetwork();
		// a captcha page belongs to the login that asked for it
		network.setCaptchaURL(null);
		try
		{
			String page = gatewayPage(payload.getAmIOnList());
			if (page == null || !LibXml2Jni.getIsHtmlNodeWithValueExists(page, "MessageType", "100"))
				return new GisAuthNotification(UNEXPECTED_RESPONSE);
			String reply = post(value(page, "LoginURL"), form(payload.getCredentials()));
			if (LibXml2Jni.getIsHtmlNodeExists(reply, "CaptchaURL"))
				return waitForCaptcha(payload, network, value(reply, "CaptchaURL"), reply, listener);
			return result(reply);
		}
		catch (IOException e)
		{
			Log.e(TAG, "login: ", e.getMessage());
			return new GisAuthNotification(NETWORK_ERROR);
		}
	}

	/** The gateway's answer: 17000 plus its response code, with the URL it redirects to. */
	private GisAuthNotification result(String reply)
	{
		String code = value(reply, "ResponseCode");
		if (code == null || !code.matches("\\d+"))
			return new GisAuthNotification(UNEXPECTED_RESPONSE);
		int responseCode = 17000 + Integer.parseInt(code);
		if (responseCode == LOGIN_SUCCESS)
			mLogoffUrl = value(reply, "LogoffURL");
		return new GisAuthNotification(responseCode, value(reply, "RedirectURL"));
	}

	private AuthNotification waitForCaptcha(LoginPayload payload, WiFiNetwork network, String captchaUrl, String reply,
			IAuthListener listener)
	{
		TimeoutPolicy.Timeout timeout = CMPolicyManager.getInstance().getTimeout(network.getSSID(), TimeoutPolicy.Type.LOGIN);
		mCaptchaSecs = timeout != null ? timeout.getSeconds() : DEFAULT_CAPTCHA_SECS;
		resetCaptchaTimeOut();
		network.setCaptchaURL(captchaUrl);
		listener.onAuthStatus(EnumConnectionStatus.CAPTCHA_PENDING, new CaptchaNotification(17000 + 201));
		while (System.currentTimeMillis() < mCaptchaDeadline)
		{
			if (TestAmIOn.test(payload.getAmIOnList(), null) == TestAmIOn.INTERNET_STATUS.CONNECTED)
			{
				mLogoffUrl = value(reply, "LogoffURL");
				listener.onAuthStatus(EnumConnectionStatus.CAPTCHA_SUCCESS, new AuthNotification(LOGIN_SUCCESS));
				return new GisAuthNotification(LOGIN_SUCCESS, value(reply, "RedirectURL"));
			}
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
		listener.onAuthStatus(EnumConnectionStatus.CAPTCHA_TIMEOUT, new AuthNotification(CAPTCHA_FAILURE));
		return new CaptchaNotification(CAPTCHA_FAILURE);
	}

	@Override
	public void resetCaptchaTimeOut()
	{
		mCaptchaDeadline = System.currentTimeMillis() + mCaptchaSecs * 1000L;
	}

	/** Ends the gateway session at the logoff URL of the last login (WISPr logoff reply 150). */
	@Override
	public void logout()
	{
		String url = mLogoffUrl;
		mLogoffUrl = null;
		if (url == null)
			return;
		try
		{
			Log.i(TAG, "logoff response ", value(fetch(url, null, 0), "ResponseCode"));
		}
		catch (IOException e)
		{
			Log.e(TAG, "logout: ", e.getMessage());
		}
	}

	/** The login form: the user name with prefix and domain, and the password (made for a dynamic credential). */
	private String form(Credentials creds) throws IOException
	{
		UserPref pref = UserPref.getInstance(mContext);
		String user = creds.getUserName();
		if (creds.getDomain() != null && creds.getDomain().length() > 0)
			user += "@" + creds.getDomain();
		if (pref.getPrefix().length() > 0)
			user = pref.getPrefix() + "/" + user;
		String password = creds.getPassword();
		String session = "";
		if (pref.getSecret().length() > 0)
		{
			ConnectionManagerSM cm = ConnectionManagerSM.getInstance(mContext);
			password = AcaDynamicPasswordJni.getDynamicPassword(pref.getAuthToken(), pref.getSecret(),
					AcaDynamicPasswordJni.PLATFORM_IDENTIFIER.eANDROID.getValue(), cm.getDialerCounter(), cm.getDialerId());
			session = "&SessionId=" + enc(cm.getCurrentSessionId());
		}
		return "UserName=" + enc(user) + "&Password=" + enc(password) + session + "&FNAME=0&button=Login";
	}

	/** The gateway's page: the am-I-on page, or the page its redirect leads to, carrying the XML block. */
	private static String gatewayPage(List<AmIOnEntry> amIOnList) throws IOException
	{
		if (amIOnList == null)
			return null;
		for (AmIOnEntry entry : amIOnList)
		{
			String page = fetch(entry.getUrl(), null, 3);
			if (LibXml2Jni.getIsHtmlNodeExists(page, "WISPAccessGatewayParam"))
				return page;
		}
		return null;
	}

	private static String post(String url, String body) throws IOException
	{
		if (url == null)
			throw new IOException("no login URL");
		return fetch(url, body, 0);
	}

	/** GET (or POST the form body), following up to that many redirects by hand; the body of the last page. */
	private static String fetch(String url, String body, int redirects) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setConnectTimeout(TIMEOUT_MS);
		c.setReadTimeout(TIMEOUT_MS);
		c.setUseCaches(false);
		if (body != null)
		{
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream())
			{
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int code = c.getResponseCode();
		InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
		String page = in == null ? "" : OMHttpClient.read(in);
		String location = c.getHeaderField("Location");
		c.disconnect();
		if (code / 100 == 3 && location != null && redirects > 0 && !LibXml2Jni.getIsHtmlNodeExists(page, "WISPAccessGatewayParam"))
			return fetch(new URL(new URL(url), location).toString(), null, redirects - 1);
		return page;
	}

	/** The text of the first element of that name in the gateway's XML, entities decoded; null when absent. */
	static String value(String xml, String name)
	{
		Matcher m = Pattern.compile("<" + name + ">\\s*(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?\\s*</" + name + ">",
				Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&") : null;
	}

	private static String enc(String s) throws IOException
	{
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}
}
