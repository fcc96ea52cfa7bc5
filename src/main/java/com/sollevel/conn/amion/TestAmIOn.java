package com.sollevel.conn.amion;

import android.content.Context;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.data.Config;
import com.sollevel.util.AmIOnEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The am-I-on test: fetches the configured am-I-on URLs, without following redirects. The
 * expected answer (204 for an entry without response text, else 200 with a page holding that
 * text) means the internet is reached; any other answer means a gateway is in the way (walled
 * garden); no answer from any URL means no connectivity. Runs on its own thread;
 * the result goes to the registered callback. Each answered request can be traced ("AmIOnTrace")
 * into a connection attempt's accumulator.
 */
public class TestAmIOn
{
	public enum INTERNET_STATUS
	{
		CONNECTED, WALLED_GARDEN, NOT_CONNECTED
	}

	public interface IAmIOnCallback
	{
		void onTestAmIOnCallback(INTERNET_STATUS status, int id);
	}

	static final int TIMEOUT_MS = 5000;
	private IAmIOnCallback mCallback;

	public void registerCallback(IAmIOnCallback callback)
	{
		mCallback = callback;
	}

	public void testConnection(final Context context, final int connectivityType)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				INTERNET_STATUS status = test(Config.getInstance(context).getAmIOnList(), null);
				if (mCallback != null)
					mCallback.onTestAmIOnCallback(status, connectivityType);
			}
		}, "TestAmIOn").start();
	}

	/** Runs the test on the calling thread, tracing the answers into the accumulator when one is given. */
	public static INTERNET_STATUS test(List<AmIOnEntry> entries, OMAccumulator accumulator)
	{
		INTERNET_STATUS result = INTERNET_STATUS.NOT_CONNECTED;
		if (entries != null)
		{
			for (AmIOnEntry entry : entries)
			{
				try
				{
					long start = System.currentTimeMillis();
					HttpURLConnection c = (HttpURLConnection) new URL(entry.getUrl()).openConnection();
					c.setInstanceFollowRedirects(false);
					c.setConnectTimeout(TIMEOUT_MS);
					c.setReadTimeout(TIMEOUT_MS);
					c.setUseCaches(false);
					int code = c.getResponseCode();
					String body = code < 400 ? readBody(c) : "";
					String expected = entry.getResponse();
					boolean reached = (expected == null || expected.isEmpty()) ? code == 204
							: code == 200 && body.contains(expected);
					c.disconnect();
					if (accumulator != null)
						trace(accumulator, entry.getUrl(), code, body, start);
					if (reached)
						return INTERNET_STATUS.CONNECTED;
					result = INTERNET_STATUS.WALLED_GARDEN;
				}
				catch (IOException e)
				{
					// try the next URL
				}
			}
		}
		return result;
	}

	/** One answered request: its URL, status, page, user agent and times; redirects are not followed. */
	private static void trace(OMAccumulator accumulator, String url, int code, String body, long start)
	{
		OMAccumulator trace = new OMAccumulator("AmIOnTrace");
		trace.addLeafAccumulator(new OMLeafAccumulator("URL", url));
		trace.addLeafAccumulator(new OMLeafAccumulator("StatusCode", Integer.toString(code)));
		trace.addLeafAccumulator(new OMLeafAccumulator("ResponseData", body));
		trace.addLeafAccumulator(new OMLeafAccumulator("UserAgent", System.getProperty("http.agent")));
		trace.addLeafAccumulator(new OMLeafAccumulator("manualRedirect", "false"));
		trace.addLeafAccumulator(new OMLeafAccumulator("traceStartMillis", Long.toString(start)));
		trace.addLeafAccumulator(new OMLeafAccumulator("traceEndMillis", Long.toString(System.currentTimeMillis())));
		accumulator.addAccumulator(trace);
	}

	private static String readBody(HttpURLConnection c) throws IOException
	{
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0 && out.size() < 65536;)
			out.write(buf, 0, n);
		in.close();
		return out.toString("UTF-8");
	}
}
