/*
 * Holds one offer and can travel between Android components as a Parcelable. It stores text
 * fields, an image name and a list of CallForAction entries. The type string is meant to be one of
 * the TYPE_ constants, which TYPE_RESOURCE_MAP links to a drawable. writeToParcel and the private
 * Parcel constructor must use the same field order, and CREATOR is what Android calls to rebuild
 * an instance from a parcel.
 */
package com.valtevex.appcore;

import android.os.Parcel;
import android.os.Parcelable;

import com.valtevex.scford.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Offers implements Parcelable {

	public static final String TYPE_NEW_CAR = "sales";
	public static final String TYPE_USED_CAR = "true_value";
	public static final String TYPE_SERVICE = "service";
	public static final String TYPE_INSURANCE = "insurance";
	public static final String TYPE_DRIVING_SCHOOL = "school";
	public static final String TYPE_ACCESSORIES = "accessories";
	
	/**
	 * Filled by an instance initializer in an anonymous HashMap subclass; get returns null for any
	 * type string that is not one of the six keys.
	 */
	@SuppressWarnings("serial")
	public static final Map<String, Integer>  TYPE_RESOURCE_MAP = new HashMap<String, Integer>() {{
	    put(TYPE_NEW_CAR, R.drawable.hotline_new_car);
	    put(TYPE_DRIVING_SCHOOL, R.drawable.hotline_learn_driving);
	    put(TYPE_INSURANCE, R.drawable.hotline_renew_insurance);
	    put(TYPE_SERVICE, R.drawable.hotline_book_service);
	    put(TYPE_USED_CAR, R.drawable.hotline_used_car);
	    put(TYPE_ACCESSORIES, R.drawable.hotline_accessories);
	}};

	private int _ID;
	private String _subject = "";
	private String _body = "";
	private String _type = "";
	private String _ribbonText = "";
	private String _teaser = "";
	private String _img = "";
	/**
	 * The constructor and setCFAList replace this with the caller's own list reference; neither
	 * copies it.
	 */
	private ArrayList<CallForAction> _CFAList = new ArrayList<CallForAction>();
	

	public Offers(int id, String sub, String body, String teaser, String type,
			String ribbonText, String imgName,
			ArrayList<CallForAction> cfaList) {
		this._ID = id;
		this._subject = sub;
		this._body = body;
		this._type = type;
		this._teaser = teaser;
		this._ribbonText = ribbonText;
		this._img = imgName;
		this._CFAList = cfaList;
	}

	public void setID(int id) {
		this._ID = id;
	}

	public int getID() {
		return this._ID;
	}

	public void setSubject(String sub) {
		this._subject = sub;
	}

	public String getSubject() {
		return this._subject;
	}

	public void setBody(String body) {
		this._body = body;
	}

	public String getBody() {
		return this._body;
	}

	public void setType(String type) {
		this._type = type;
	}

	public String getType() {
		return this._type;
	}

	public void setTeaser(String teaser) {
		this._teaser = teaser;
	}

	public String getTeaser() {
		return this._teaser;
	}

	public void setRibbonText(String ribbon) {
		this._ribbonText = ribbon;
	}

	public String getRibbonText() {
		return this._ribbonText;
	}

	public void setImage(String name) {
		this._img = name;
	}

	public String getImage() {
		return this._img;
	}

	public void setCFAList(ArrayList<CallForAction> cfaList) {
		this._CFAList = cfaList;
	}

	public ArrayList<CallForAction> getCFAList() {
		// Returns the stored list itself, so callers that change it change this offer.
		return this._CFAList;
	}

	public int getCFACount() {
		return this._CFAList.size();
	}

	/**
	 * An index at or past the count returns a placeholder CallForAction(0, "", "") instead of
	 * throwing; with two actions, index 2 gives the placeholder. A negative index still reaches
	 * ArrayList.get.
	 */
	public CallForAction getCFAatIndex(int index) {
		return ((index >= getCFACount()) ? new CallForAction(0, "", "")
				: this._CFAList.get(index));
	}

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order is id, type, subject, teaser, ribbon text, body, image, list, which differs
	 * from the public constructor's parameter order. The Parcel constructor must read in exactly
	 * this order, or the fields get mixed up.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this._ID);
		dest.writeString(this._type);
		dest.writeString(this._subject);
		dest.writeString(this._teaser);
		dest.writeString(this._ribbonText);
		dest.writeString(this._body);
		dest.writeString(this._img);
		// writeList writes each element through Parcel.writeValue, so CallForAction must be a type
		// Parcel can write.
		dest.writeList(this._CFAList);
	}

	public static final Parcelable.Creator<Offers> CREATOR = new Parcelable.Creator<Offers>() {
		public Offers createFromParcel(Parcel source) {
			return new Offers(source);
		}

		public Offers[] newArray(int size) {
			return new Offers[size];
		}
	};

	private Offers(Parcel in) {
		this._ID = in.readInt();
		this._type = in.readString();
		this._subject = in.readString();
		this._teaser = in.readString();
		this._ribbonText = in.readString();
		this._body = in.readString();
		this._img = in.readString();
		// Reads back the list written by writeList; passing null supplies no class loader for the
		// elements.
		this._CFAList = in.readArrayList(null);
	}
}
