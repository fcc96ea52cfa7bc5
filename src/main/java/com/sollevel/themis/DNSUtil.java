package com.sollevel.themis;

import com.sollevel.util.Log;

import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.Type;

/**
 * This class implements methods for sending DNS queries and returning the
 * response for the queries made. 
 */
public class DNSUtil
{
	private static final String TAG = "OM.DNSUtil";

	/**
	 * Per instance, so each DNSUtil configures the resolver on its first request.
	 */
	private boolean mIntializedDnsParams = false;

	/**
	 * Configures the default resolver's retries once.
	 */
	private synchronized void initializeDnsParams() {
		try 
		{
			if(!mIntializedDnsParams) 
			{
				Resolver resolver = Lookup.getDefaultResolver();

				// Exact class match only; subclasses are left unchanged.
				if(resolver.getClass() == ExtendedResolver.class) 
				{
					ExtendedResolver extendedResolver = (ExtendedResolver) resolver;
					extendedResolver.setRetries(1);
				}

				mIntializedDnsParams = true;
			}
		} catch (Exception e) 
		{
			Log.e(TAG, "initializeDnsParams: exception:", e.getMessage());
		}
	}


	/**
	* This method sends a DNS query and appends the first answer to the response
	* @return true if the lookup was run, false if an exception occurred
	*/
	public Boolean sendDNSRequest(String query, int timeout, StringBuilder response )
	{
		// let it fail!
		Boolean bRet = false;
		Log.i(TAG, "Start sendDNSRequest: query=", query);

		try
		{
			if(!mIntializedDnsParams) 
			{
				initializeDnsParams();
			}
			Name name = Name.fromString(query);
			Lookup lookup = new Lookup(name, Type.ANY);
			// We do not want to cache responses.
			lookup.setCache(null);

			Resolver defResolver = Lookup.getDefaultResolver();
			// Though we have a timeout parameter, adjust for the connection time.
			int dnsTimeout = timeout - 100;
			if (dnsTimeout <=0)
			{
				dnsTimeout = timeout;
			}
			// This changes the process-wide default resolver, so it affects every other lookup
			// too.
			defResolver.setTimeout(0, dnsTimeout);
			
			lookup.run();
			// For successful requests, Record[] has the answers.
			// Otherwise getErrorString() describes the error.
			Record records[] = lookup.getAnswers();

			if (records != null)
			{
				for (int i =0; i < records.length; i++)
				{
					// Only the first record is appended, in the order the resolver returned them.
					if (i == 0)
					{
						// We take the first returned answer.
						response.append(records[i].rdataToString());
					}
					Log.i(TAG, "DNS RESPONSE :"+ records[i].rdataToString());
				}
			} else
			{
				Log.i(TAG, "DNS RESPONSE : <empty>, DNS Error:", lookup.getErrorString());
			}
			// True whenever no exception occurred, even with no answers and response left
			// untouched.
			bRet = true;
		} catch (Exception ex)
		{
			Log.e(TAG, ex.getMessage());
		}
		Log.i(TAG, "End sendDNSRequest: query=", query);
		return bRet;
	}
}
