/*
 * Sets WPA/WPA2 enterprise attributes on a WifiConfiguration through reflection. The constructor
 * matches WifiConfiguration's public fields by name against the eight attribute keys and records
 * whether every key was found. It then looks up a public setValue method on the nested
 * EnterpriseField class. getInstance builds one shared instance lazily. setEapAttr reads the
 * matched field's object out of a given config and invokes setValue on it.
 */
package com.sollevel.conn.wlan;

import android.net.wifi.WifiConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This API class aims to support WPA and WPA2 enterprise configuration in Android.
 * The method used is that of reflection to use private classes that are not publicly readable/useable.
 */
public class EapApi 
{
	private static EapApi mInstance = null;
	
	/**
	 * Each key must equal the exact name of a public WifiConfiguration field, or the matching
	 * entry keeps a null field.
	 */
	public static final String EAP             		= "eap";
	public static final String PHASE2           	= "phase2";
	public static final String IDENTITY 	 		= "identity";
	public static final String ANON_IDENTITY 		= "anonymous_identity";
	public static final String CA_CERT    			= "ca_cert";
	public static final String CLIENT_CERT 			= "client_cert";
	public static final String PASSWORD 	 		= "password";
	public static final String PRIVATE_KEY 			= "private_key";
	
	
	/**
	 * The '$' is the binary-name separator Class.forName needs for a nested class.
	 */
	private final String INT_ENTERPRISEFIELD_NAME 	= "android.net.wifi.WifiConfiguration$EnterpriseField";
	
	/**
	 * True only when all eight keys found a field; it keeps its default false if getFields throws
	 * before the check runs.
	 */
	private boolean eapLoaded;
	private EnterpriseField[] enterpriseFields;
	/**
	 * The first public method named setValue, matched by name only; it stays null if the class
	 * lookup fails.
	 */
	private Method setValueMethod;
		
	private EapApi()
	{
		 enterpriseFields = new EnterpriseField[] {
			new EnterpriseField(EAP),
			new EnterpriseField(PHASE2),
			new EnterpriseField(IDENTITY),
			new EnterpriseField(ANON_IDENTITY),
			new EnterpriseField(CA_CERT),
			new EnterpriseField(CLIENT_CERT),
			new EnterpriseField(PASSWORD),
			new EnterpriseField(PRIVATE_KEY)
		};
		 
		 try {
			 //start off by finding which fields are supported by WifiConfiguration (e.g. identity, password, etc.)
			 Field[] wcFields = WifiConfiguration.class.getFields();
			 for (Field wcField : wcFields) {
				 for (EnterpriseField ef : enterpriseFields) {
					 // The keys are distinct, so at most one entry matches a given field, and the
					 // break ends the inner scan early.
					 if (wcField.getName().equals(ef.name)) {
						 ef.field = wcField;
						 break;
					 } 
				 }
			 }
			 eapLoaded = true;
			 for (EnterpriseField ef : enterpriseFields) {
				 if (ef.field == null)
					 eapLoaded = false;
			 }			 
			
			// A ClassNotFoundException here leaves the field matches already stored but no setter.
			Class fieldClass = Class.forName(INT_ENTERPRISEFIELD_NAME); //API located in: android.net.wifi.WifiConfiguration$EnterpriseField
			Method[] methods = fieldClass.getMethods();
			
			for (Method m : methods) {
				if (m.getName().equals("setValue")) 
				{
					setValueMethod = m;
					break;
				}
			}
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();		
		}
	}
	
	public static EapApi getInstance() 
	{
		if (mInstance == null) {
			mInstance = new EapApi();
		}
		return mInstance;
	}
	
	/**
	 * Example: "password" finds its matched Field, reads that object from config and calls
	 * setValue("...") on it, returning true. An unknown key such as "pin", or a key whose field
	 * was not found, returns false without any reflection.
	 */
	boolean setEapAttr(String attr, String value, WifiConfiguration config)
	{
		Field wcField = null;
		boolean success = false;		 
		 
		for (EnterpriseField ef : enterpriseFields) {
			if (attr.equals(ef.name)) {
				 wcField = ef.field;
				 break; 
			 }
		}
		
		if (wcField != null) {
			 try {
				 setValueMethod.invoke(wcField.get(config), value);
				 success = true;
			 } catch (IllegalArgumentException e) {
				 e.printStackTrace();
			 } catch (IllegalAccessException e) {
				 e.printStackTrace();
			 } catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		
		}				
		
		return success;
	}
	
	private class EnterpriseField {
		String name;
		Field field;
		
		EnterpriseField(String pName) {
			name = pName;
		}
	}
}
