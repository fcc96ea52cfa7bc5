package com.sollevel.sqm;

import android.content.Context;

import com.sollevel.util.Util;

import java.io.File;

/**
 *  This class has attributes and functions to package information needed for sending connect/disconnect record to the backend.
 *
 */
public abstract class SQMConnectionRecord extends SQMHashtable implements SQMRecord
{
    protected final static String SQMFILE = "sqm_connection";
    protected static final String SQMDIR  = "SQM";
    protected static final String SQM_CONNECTION_DIR = "Queued/SQMConnection";  
    private String mRecType;
    private String mRecSubType;
    /**
     * A new record starts by expecting SQM_START_BEGIN.
     */
    private NextCall mNextCall = NextCall.SQM_START_BEGIN;
    
	/**
	 * This enum is set to say the call we are expecting next for Connection Record case.
	 */
	public enum NextCall
	{
		SQM_START_BEGIN,
		SQM_START_END,
		SQM_STOP_BEGIN,
		SQM_STOP_END
	}
	
	/**
	 * This is call to return File Name for SQM connection record file name
	 * @param context
	 * @return path of sqm_connection_<timestamp>.xml in the queued connection directory
	 */
	@Override
	public String getFileName(Context context)
    {
      File sqmDir = Util.getSubDirectory(context, SQMDIR, SQM_CONNECTION_DIR);
    
      // The name carries the current time in milliseconds, for example sqm_connection_1000.xml.
      String filePath = SQMFILE + "_" + System.currentTimeMillis() +".xml";      
      File sqmFile = new File(sqmDir, filePath);
      // On a name clash, one more name is built from a fresh clock read plus one, for example
      // sqm_connection_1001.xml, and it is returned without checking whether it exists.
      if (sqmFile.exists())
      {
       filePath =  SQMFILE + "_" + (System.currentTimeMillis() + 1) + ".xml";
       sqmFile = new File(sqmDir, filePath);
      }
      return sqmFile.toString();
    }
	
	/**
	 * Returns default File Name for SQM connection record log (sqm_connection.xml)
	 * @param context
	 * @return path of sqm_connection.xml in the private SQM directory
	 */
	@Override
	public String getSQMLogFileName(Context context)
    {
      // Unlike getFileName, this always gives the same single file, and it sits in the private SQM
      // directory rather than the queued subdirectory.
      File sqmDir = context.getDir(SQMDIR, Context.MODE_PRIVATE);

      String filePath = SQMFILE + ".xml";    
      File sqmFile = new File(sqmDir, filePath);
      return sqmFile.toString();
    }
	
    /**
     * This is start tag for the XML string.
     * @return String <tag> is returned
     */
    public String getXMLHeader()
    {
      return "<connectionList>";
    }

    /**
     * This is end tag for the XML string.
     * @return String </tag> is returned
     */
    public String getXMLFooter()
    {
      return "</connectionList>";
    }
    
    /**
     * Get the current call we are expecting in Connection Record.
     * @return the expected next call
     */
	public NextCall getNextCall() {
		return mNextCall;
	}


	/**
	 * Set the value of the next call we are expecting in Connection Record.
	 * @param nextCall
	 */
	public void setNextCall(NextCall nextCall) {
		this.mNextCall = nextCall;
	}

	@Override
    public boolean appendFile()
    {
      return true;
    }
    
    @Override
    public boolean containsAttribute(String key) 
    {
      return this.containsKey(key);
    }
    
    @Override
    public String getAtrributeValue(String key) 
    {
      return this.get(key);
    }

    @Override
    public String getRecType()
    {
        return mRecType;
    }

    @Override
    public void setRecType(String recType)
    {
        mRecType = recType;
    }

    @Override
    public String getSubRecType()
    {
        return mRecSubType;
    }

    @Override
    public void setSubRecType(String strSubType)
    {
        mRecSubType = strSubType;
    }
    
    /**
     * This function forms the element list for connection/disconnection record XML string.
     * sample element: <sessionId>value</sessionId>
     * @return String - returns element list in sqm connection record XML string.
     */
    public String formatCommonConnectionFields()
    {
        // Elements come out in this fixed order, and any attribute that is absent or empty is left
        // out entirely.
        StringBuffer connectionRecStrBuff = new StringBuffer(1000);

        // generic for connect/disconnect
        addAttribute(connectionRecStrBuff, "startTime");
        addAttribute(connectionRecStrBuff, "endTime");
        addAttribute(connectionRecStrBuff, "sessionId");
        addAttribute(connectionRecStrBuff, "userId"); 
        addAttribute(connectionRecStrBuff, "profileId");  
        addAttribute(connectionRecStrBuff, "connectionStatus");
        addAttribute(connectionRecStrBuff, "connectionStatusCode");
        addAttribute(connectionRecStrBuff, "disconnectReasonCode");
        addAttribute(connectionRecStrBuff, "connectReason");
        addAttribute(connectionRecStrBuff, "clientIPAddress");
        addAttribute(connectionRecStrBuff, "uploadedBytes");
        addAttribute(connectionRecStrBuff, "downloadedBytes");
        addAttribute(connectionRecStrBuff, "baseSessionId");
        // connectionDiagnostics is read through getRawAttribute, while every other field uses
        // getAttribute.
        addRawAttribute(connectionRecStrBuff, "connectionDiagnostics");
        return connectionRecStrBuff.toString();

    }
    
    /** Helper function
     * This function adds an attribute to string buffer.
     * @param strBuffer StringBuffer - connection/disconnection record XML string.
     * @param xmlAttr String - Attribute to enter the string buffer
     */
    protected void addAttribute(StringBuffer strBuffer, String xmlAttr)
    {
        String attrvalue =  getAttribute(xmlAttr);
        if (attrvalue != null && attrvalue.length() > 0)
        {
            // The value is inserted as is, for example sessionId "abc" becomes
            // <sessionId>abc</sessionId> followed by a newline.
            strBuffer.append(String.format("<%s>%s</%s>\n", xmlAttr, attrvalue,xmlAttr));
        }
    }
    
    /** Helper function
     * This function adds a raw attribute to string buffer.
     * @param strBuffer StringBuffer - connection/disconnection record XML string.
     * @param xmlAttr String - Attribute to enter the string buffer
     */
    protected void addRawAttribute(StringBuffer strBuffer, String xmlAttr)
    {
        String attrvalue =  getRawAttribute(xmlAttr);
        if (attrvalue != null && attrvalue.length() > 0)
        {
            strBuffer.append(String.format("<%s>%s</%s>\n", xmlAttr, attrvalue,xmlAttr));
        }
    }
    
}
