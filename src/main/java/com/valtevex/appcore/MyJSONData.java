/*
 * Stores app data as JSON objects in text files, one file per TYPE_ constant. An instance reads
 * its file once in the constructor and then serves lookups from memory, returning empty or null
 * values instead of throwing. The static methods change a file by reading it again, putting keys
 * into the object and rewriting the whole text. An instance therefore does not see later writes,
 * and callers build a new one to reread. The date helpers convert between the stored dd-MM-yyyy
 * form and the dd MMM yyyy display form.
 */
package com.valtevex.appcore;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJSONData
{
	
	private static final String TAG = MyJSONData.class.getSimpleName();

	/**
	 * getFileNameFromType maps these to the file names below, for example TYPE_CAR to
	 * car_data.txt; any other value gives an empty string, which the static methods check before
	 * using the file.
	 */
	public static final int TYPE_OWN = 0, TYPE_CAR = 1, TYPE_EMERGENCY = 2, TYPE_LOGIN = 3;
	
	public static final String 	OWN_DATA_FILE = "own_data.txt", CAR_DATA_FILE = "car_data.txt",
								EMG_DATA_FILE = "emg_data.txt", LOGIN_DATA_FILE = "login_data.txt";
	
	/**
	 * Both use the default locale, so month names from fmtDisplay follow the device language.
	 */
	private static SimpleDateFormat fmtFile = new SimpleDateFormat("dd-MM-yyyy"),
									fmtDisplay = new SimpleDateFormat("dd MMM yyyy");
	
	private static String getFileNameFromType(int type) 
	{
		String s = "";
		switch(type)
		{
			case TYPE_OWN:
				s = MyJSONData.OWN_DATA_FILE;
				break;
			case TYPE_CAR:
				s = MyJSONData.CAR_DATA_FILE;
				break;
			case TYPE_EMERGENCY:
				s = MyJSONData.EMG_DATA_FILE;
				break;
			case TYPE_LOGIN:
				s = MyJSONData.LOGIN_DATA_FILE;
				break;
		}
		return s;
	}
	
	/**
	 * FIELD_OWN_OTP and FIELD_LOGIN_OTP use the same key string; they live in different files, so
	 * they do not collide.
	 */
	public static final String FIELD_OWN_NUMBER = "own_num",
							   FIELD_CAR_REGNUM = "reg_num",
							   FIELD_CAR_CHASSIS = "chassis_num",
							   FIELD_CAR_MODEL = "model",
							   FIELD_CAR_OWNER = "owner",
							   FIELD_CAR_SERVICE_HISTORY_JSON_ARRAY = "service_history",
							   FIELD_CAR_INSURANCE_PROVIDER = "insurance_provider",
							   FIELD_CAR_INSURANCE_DOCUMENT = "insurance_document_name",
							   FIELD_CAR_PHOTO_ATTEMPT_PATH = "car_photo_attempt_path",
							   FIELD_QUOTE_PHOTO_ATTEMPT_PATH = "live_quote_attempt_path",
							   FIELD_CAR_PHOTO_PATH = "car_photo_path",
							   FIELD_ERROR = "error",
							   FIELD_CAR_INSURANCE_EXPIRY = "insurance_expiry",
							   FIELD_CAR_PUC_EXPIRY = "puc_expiry",
							   FIELD_CAR_PUC_DOCUMENT = "puc_document_name",
							   FIELD_CAR_NEXT_SERVICE_DATE = "next_service_date",
							   FIELD_CAR_LAST_SERVICED_AT = "service_provider",
							   FIELD_CAR_DATA_VERIFIED = "data_verified",
							   FIELD_EMERGENCY_CONTACT_NAME = "emg_name",
							   FIELD_EMERGENCY_CONTACT_NUMBER = "emg_number",
							   FIELD_OWN_TOOLTIPS_CHANGESET = "changeset",
							   FIELD_OWN_OTP = "one_time_password",
							   FIELD_OWN_UPDATE_REMINDED_FOR = "app_update_reminded_for",
							   FIELD_OWN_LATEST_VERSION = "latest_version",
							   FIELD_OWN_OFFERS_CHANGESET = "offers_changeset",
							   FIELD_LOGIN_NUMBER = "mobile_number",
							   FIELD_LOGIN_OTP = "one_time_password",
							   FIELD_RANDOM_HOUR = "random_hour",
							   FIELD_LAST_API_CHECK = "last_api_check",
							   FIELD_LAST_REMIND_CHECK = "last_reminder_check",
							   FIELD_SECOND_CHECK = "second_check",
							   FIELD_LAST_REMINDER_MESSAGE_ID = "last_reminder_message_id",
							   ALARM_SERVICE = "alarm_service",
							   ALARM_INSURANCE = "alarm_insurance",
							   ALARM_PUC = "alarm_puc";
	
	/**
	 * Starts as an empty object, so if the file text does not parse, every lookup falls back to
	 * its empty or null result.
	 */
	private JSONObject jso = new JSONObject();
	
	MyJSONData(Context context, int type)
	{
		try 
		{
			jso = new JSONObject(MyIO.fileToString(context, getFileNameFromType(type)));
		}
		catch (JSONException e)
		{}
	}
	
	public String fetchData(String name)
	{
		String s = "";
		try
		{
			// A missing key gives an empty string, and trimming turns a value of only spaces into
			// an empty string too.
			s = jso.getString(name).trim();
		}
		catch (JSONException e)
		{}
		
		return s;
	}
	
	/**
	 * Null when the key is missing or its value is not an array, so callers must check for null.
	 */
	public JSONArray fetchJSONArray(String name)
	{
		JSONArray array = null;
		try
		{
			array = jso.getJSONArray(name);
		}
		catch (JSONException e) {}
		
		return array;
	}
	
	/**
	 * Null when the key is missing or its value is not an object.
	 */
	public JSONObject fetchJSONObject(String name)
	{
		JSONObject object = null;
		try
		{
			object = jso.getJSONObject(name);
		}
		catch (JSONException e) {}
		
		return object;
	}
	
	/**
	 * Writes a new object with just these two fields, replacing the whole emergency file instead
	 * of merging as editMyData does.
	 */
	public static boolean changeEmergencyContact(Context context, String name, String phoneno)
	{
		boolean b = false;
		JSONObject JSONEmgData;
		try
		{
			JSONEmgData = new JSONObject();
			JSONEmgData.put(MyJSONData.FIELD_EMERGENCY_CONTACT_NAME, 
							name);
			JSONEmgData.put(MyJSONData.FIELD_EMERGENCY_CONTACT_NUMBER, phoneno);
			b = MyIO.writeStringToFile(context, EMG_DATA_FILE, JSONEmgData.toString());
		}
		catch (JSONException e) {}
		return b;
	}
	
	
	/********************The changeDetails*****************/
	/*The changeDetails group provides methods to:
	 * 	a) Add field(s) along with value(s) to a particular type of file
	 *  b) Edit the value of a field already existing within a particular type the file */
	
	public static boolean editMyData(Context context, String[] name, String[] value, int type)
	{
		// Mismatched lengths return false without touching the file; for example names a and b
		// with only one value.
		if(name.length == value.length)
		{
			String fileToEdit = getFileNameFromType(type);
			if(!fileToEdit.equalsIgnoreCase(""))
			{
				try 
				{
					JSONObject jsoTemp = new JSONObject(MyIO.fileToString(context, fileToEdit));
					// Later pairs overwrite earlier ones with the same name; if the current file
					// text is not a JSON object, the JSONException leads to false and nothing is
					// written.
					for(int i = 0; i < name.length; i++)
						jsoTemp.put(name[i], value[i]);
					return MyIO.writeStringToFile(context, fileToEdit, jsoTemp.toString());
				}
				catch (JSONException e) {}
			}
		}	
		return false;
	}
	
	public static boolean editMyData(Context context, String key, JSONArray jsonArray, int type)
	{
		String fileToEdit = getFileNameFromType(type);
		if(!fileToEdit.equalsIgnoreCase(""))
		{
			try
			{
				JSONObject jsoTemp = new JSONObject(MyIO.fileToString(context, fileToEdit)); 
				jsoTemp.put(key, jsonArray);
				return MyIO.writeStringToFile(context, fileToEdit, jsoTemp.toString());
			}
			catch (JSONException e) {}
		}
		return false;
	}
	
	public static boolean editMyData(Context context, String key, JSONObject jsonObject, int type)
	{
		String fileToEdit = getFileNameFromType(type);
		if(!fileToEdit.equalsIgnoreCase(""))
		{
			try
			{
				JSONObject jsoTemp = new JSONObject(MyIO.fileToString(context, fileToEdit)); 
				jsoTemp.put(key, jsonObject);
				return MyIO.writeStringToFile(context, fileToEdit, jsoTemp.toString());
			}
			catch (JSONException e) {}
		}
		return false;
	}
	
	
	/********************The deleteDetails*****************/
	/*The deleteDetails group provides methods to:
	 * 	a) Delete existing field within a particular type of file */
	
	public static boolean deleteMapping(Context c, String name, int type)
	{
		// new String[1] holds one null, and putting null into a JSONObject removes that key, so
		// the rewritten file lacks the field.
		return editMyData(c, new String[] {name}, new String[1], type);
	}
	
	
	/********************The status methods*****************/
	/*The status methods provide methods for:
	 * 	a) Checking whether a particular type of datafile exists
	 *  b) Creating a particular type of datafile */
	
	public static boolean dataFileExists(Context ctxt, int type)
	{
		// An unknown type returns false without asking MyIO.
		String fileToChk = getFileNameFromType(type);
		if(fileToChk.equalsIgnoreCase(""))
			return false;
		return MyIO.fileExistsInContext(ctxt, fileToChk);
	}
	
	
	/**
	 * Replaces the file's whole content with value as given; the text is not checked to be JSON.
	 */
	public static boolean createMyData(Context c, String value, int type)
	{
		String fileToCreate = getFileNameFromType(type);
		if(fileToCreate.equalsIgnoreCase(""))
			return false;
		return MyIO.writeStringToFile(c, fileToCreate, value);
	}
	
	/**
	 * Builds a new object from the pairs and overwrites the file, so existing fields not in key
	 * are lost; mismatched lengths return false.
	 */
	public static boolean createMyData(Context c, String[] key, String[] value, int type)
	{
		try
		{
			if(key.length == value.length)
			{
				JSONObject keyValue = new JSONObject();		
				for(int i = 0; i < key.length;i++)
					keyValue.put(key[i], value[i]);
				return createMyData(c, keyValue.toString(), type);
			}					
		}
		catch (JSONException e) {}
		return false;
	}
	
	
	
	/********************The Parsing Methods*****************/
	
	/**
	 * The array under key in the given JSON object text; an empty array when the text does not
	 * parse or holds no such array.
	 */
	public static JSONArray parseList(String json, String key) {
		try {
			return new JSONObject(json).getJSONArray(key);
		} catch (JSONException e) {
			return new JSONArray();
		}
	}
	
	public static Date parseFileDate(String fileDate) {
		Date date = null;
		try {
			// Null when the text does not parse; SimpleDateFormat is lenient by default, so an
			// out-of-range day rolls into the next month instead of failing.
			date = fmtFile.parse(fileDate);
		} catch (ParseException e) {}
		return date;
	}
	
	public static String formatFileDateToDisplay(String fileDate) {
		String ret = "";
		// An unparseable date gives an empty string, not an exception.
		Date dt = parseFileDate(fileDate);
		if (dt != null)
			ret = fmtDisplay.format(dt);
		return ret;
	}


	
}
