/*
 * Shows one car document, insurance or PUC, picked by the type passed to newInstance and kept in
 * currentDocument. onCreateView binds the views and decides whether the renew button shows.
 * onResume reloads the saved data, sends an analytics view event and calls populateData, which
 * fills the titles, thumbnail and expiry text from the car data file and sets documentBaseName for
 * the image click to read later. A click opens the stored PDF, opens a date picker whose result
 * comes back through onSendResult (which refreshes the screen), or starts a phone call.
 */
package com.valtevex.appcore;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevex.scford.R;

import java.io.File;
import java.util.Date;

public class MyCarDocumentsFragment extends MyFragment implements View.OnClickListener,
	MyPickerDialogFrag.onSendResultListener
{	
	
	ImageView documentImage;
	TextView documentTitle, documentTeaser, expiryDate, expiryRemark, editExpiryButton, renewButton;	
	
	/**
	 * Stays 0 when no arguments were set; 0 matches neither type, so the renew button is hidden,
	 * no view event is sent and populateData returns before touching any view.
	 */
	private int currentDocument = 0;
	private static String TAG = MyCarDocumentsFragment.class.getSimpleName();
	private static String DOC_TYPE_KEY = "document_type";
	
	/**
	 * docType should be DOCUMENT_TYPE_INSURANCE or DOCUMENT_TYPE_PUC; it travels in the arguments
	 * Bundle so onCreate can read it back when the system recreates the fragment.
	 */
	public static MyCarDocumentsFragment newInstance(int docType)
	{
		MyCarDocumentsFragment frag = new MyCarDocumentsFragment();
		Bundle b = new Bundle();
		b.putInt(DOC_TYPE_KEY, docType);
		frag.setArguments(b);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);
		Bundle arguments = getArguments();
		if(arguments != null)
		{
			currentDocument = arguments.getInt(DOC_TYPE_KEY);
		}
	}
	
	/**
	 * The request codes are given to the picker as target request codes and matched again in
	 * onSendResult to tell the two documents apart.
	 */
	public static final int DOCUMENT_TYPE_INSURANCE = 234, DOCUMENT_TYPE_PUC = 567;
	public static final int REQUEST_CODE_INSURANCE_SET_DATE = 17, REQUEST_CODE_PUC_SET_DATE = 23;
	
	/**
	 * Reloaded on every onResume and handed to processSendResult when a picked date comes back.
	 */
	MyJSONData ownData;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.frag_mycar_documents, container, false);
		
		documentImage = (ImageView) v.findViewById(R.id.document_img);
		documentTitle = (TextView) v.findViewById(R.id.document_title);
		documentTeaser = (TextView) v.findViewById(R.id.document_teaser);
		expiryDate = (TextView) v.findViewById(R.id.date_tv);
		expiryRemark = (TextView) v.findViewById(R.id.remark_tv);
		editExpiryButton = (TextView) v.findViewById(R.id.edit_expiry_date);
		renewButton = (TextView) v.findViewById(R.id.renew_button);
		
		editExpiryButton.setOnClickListener(this);
		documentImage.setOnClickListener(this);
		
		// Starts true so that any document type other than the two handled below leaves the renew
		// button GONE.
		boolean hideRenewButton = true;
		
		switch (currentDocument)
		{
			case DOCUMENT_TYPE_INSURANCE: 
				hideRenewButton = "05550100101".equalsIgnoreCase("");
				break;
				
			case DOCUMENT_TYPE_PUC:
				hideRenewButton = "05550100202".equalsIgnoreCase("");
				break;
		}
		
		if(!hideRenewButton)
		{
			renewButton.setVisibility(View.VISIBLE);
			renewButton.setOnClickListener(this);
		}
		else
		{
			renewButton.setVisibility(View.GONE);
		}
		
		return v;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		ownData = new MyJSONData(getSherlockActivity(), MyJSONData.TYPE_OWN);
		switch (currentDocument) 
		{
			case DOCUMENT_TYPE_INSURANCE:
				tracker.send(GATrackerMaps.VIEW_MYCAR_DOCS_INSURANCE);
				break;

			case DOCUMENT_TYPE_PUC:
				tracker.send(GATrackerMaps.VIEW_MYCAR_DOCS_PUC);
				break;
		}
		// The expiry date can only be edited once the car data file exists; without it the edit
		// button is removed from the layout.
		if(MyJSONData.dataFileExists(getSherlockActivity(), MyJSONData.TYPE_CAR))
		{
			editExpiryButton.setVisibility(View.VISIBLE);
		}
		else
		{
			editExpiryButton.setVisibility(View.GONE);
		}
		// Runs on each resume, so data saved while the user was elsewhere shows when they return.
		populateData();
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.document_img:
				switch (currentDocument) 
				{
					case DOCUMENT_TYPE_INSURANCE:
						tracker.send(GATrackerMaps.EVENT_CAR_DOCS_INSURANCE_VIEW_DOC);
						break;
						
					case DOCUMENT_TYPE_PUC:
						tracker.send(GATrackerMaps.EVENT_CAR_DOCS_PUC_VIEW_DOC);
						break;	
				}
				// documentBaseName comes from the last populateData; when it is empty nothing
				// opens, though the event above has already been sent.
				if(!documentBaseName.equalsIgnoreCase(""))
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					File f = new File(getFilesDir(), documentBaseName+".pdf");
					i.setDataAndType(Uri.fromFile(f), "application/pdf");
					try
					{
						// With no app able to view a PDF, startActivity throws
						// ActivityNotFoundException, which becomes a toast here.
						startActivity(i);
					}
					catch (ActivityNotFoundException e)
					{
						Toast.makeText(getSherlockActivity(), "Please install a PDF reader to view this file!", Toast.LENGTH_LONG).show();
					}
				}
				break;

			case R.id.edit_expiry_date:
				MyPickerDialogFrag pickerFragDialog;
				// Both documents share the same picker type; only the target request code and the
				// fragment tag differ.
				pickerFragDialog = MyPickerDialogFrag.newInstance(MyPickerDialogFrag.TYPE_DATE_PICKER);
				switch (currentDocument) 
				{
					case DOCUMENT_TYPE_INSURANCE:
						tracker.send(GATrackerMaps.EVENT_CAR_DOCS_EDIT_DATE_INSURANCE);
						pickerFragDialog.setTargetFragment(this, REQUEST_CODE_INSURANCE_SET_DATE);
						pickerFragDialog.show(getSherlockActivity().getSupportFragmentManager(), "insuDatePicker");
						break;
						
					case DOCUMENT_TYPE_PUC:
						tracker.send(GATrackerMaps.EVENT_CAR_DOCS_EDIT_DATE_PUC);
						pickerFragDialog.setTargetFragment(this, REQUEST_CODE_PUC_SET_DATE);
						pickerFragDialog.show(getSherlockActivity().getSupportFragmentManager(), "pucDatePicker");
						break;	
				}
				break;
				
			case R.id.renew_button:
				// i stays null for an unknown document type, so no call is tried; startCall turns
				// a refused or unsupported call into a toast.
				Intent i = null;
				switch (currentDocument) 
				{
					case DOCUMENT_TYPE_INSURANCE:
						tracker.send(GATrackerMaps.EVENT_CAR_INSURANCE_CALL);
						i = new Intent(Intent.ACTION_CALL);
						i.setData(Uri.parse("tel:05550100101"));
						break;
						
					case DOCUMENT_TYPE_PUC:
						tracker.send(GATrackerMaps.EVENT_CAR_PUC_CALL);
						i = new Intent(Intent.ACTION_CALL);
						i.setData(Uri.parse("tel:05550100202"));
						break;	
				}
				if(i != null)
				{
					startCall(i);
				}
				break;
		}
	}
	
	/**
	 * Base file name of the current document without extension; the image click appends .pdf and
	 * the thumbnail lookup .jpg, and empty means no document is stored.
	 */
	String documentBaseName = "";
	
	private void populateData()
	{
		// Read fresh on each call, so values written since the last call are seen.
		MyJSONData car = new MyJSONData(getSherlockActivity(), 
				MyJSONData.TYPE_CAR);
		
		String expDateStr;
		Date today = new Date();
		
		switch (currentDocument) 
		{
			case DOCUMENT_TYPE_INSURANCE:
				// actionBarTitleView is set in MyFragment.onAttach, so this must run after attach,
				// as it does from onResume and onSendResult.
				actionBarTitleView.setText("Car Insurance");
				
				expDateStr = car.fetchData(MyJSONData.FIELD_CAR_INSURANCE_EXPIRY);
				documentTitle.setText("Car Insurance Policy");
				documentTeaser.setText("Renew your Insurance with Northgate Motors and see your policy document here!");	
				renewButton.setText("Renew Insurance");
				expiryRemark.setText("Insurance expires on");
				// The normal typeface is restored because an earlier past-expiry pass may have
				// left it bold.
				expiryRemark.setTypeface(null, Typeface.NORMAL);
				
				documentBaseName = car.fetchData(MyJSONData.FIELD_CAR_INSURANCE_DOCUMENT);
				
				if(!documentBaseName.equalsIgnoreCase(""))
				{
					// decodeFile returns null when the thumbnail cannot be read, which leaves the
					// image view empty.
					File f = new File(getFileThumbsDir(), documentBaseName+".jpg");
					documentImage.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
					documentTeaser.setVisibility(View.GONE);
				}
				else
				{
					documentImage.setImageDrawable(getResources().getDrawable(R.drawable.dummy_document));
					documentTeaser.setVisibility(View.VISIBLE);
				}
				break;
				
			case DOCUMENT_TYPE_PUC:
				actionBarTitleView.setText("Car PUC");
				
				expDateStr = car.fetchData(MyJSONData.FIELD_CAR_PUC_EXPIRY);
				documentTitle.setText("Car PUC Certificate");
				documentTeaser.setText("Renew your PUC with Northgate Motors and see your PUC Certificate here!");	
				renewButton.setText("Renew PUC");
				expiryRemark.setText("PUC expires on");
				expiryRemark.setTypeface(null, Typeface.NORMAL);
				
				documentBaseName = car.fetchData(MyJSONData.FIELD_CAR_PUC_DOCUMENT);
				
				if(!documentBaseName.equalsIgnoreCase(""))
				{
					// The PUC thumbnail is looked up with getFileStreamPath, in the app's private
					// files directory, not in the Thumbs folder used for insurance.
					File f = getSherlockActivity().getFileStreamPath(documentBaseName+".jpg");
					documentImage.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
					documentTeaser.setVisibility(View.GONE);
				}
				else
				{
					documentImage.setImageDrawable(getResources().getDrawable(R.drawable.dummy_document));
					documentTeaser.setVisibility(View.VISIBLE);
				}
				break;
				
			default:
				// Returning here also keeps expDateStr from being read unassigned below.
				return;
		}
		// Empty means no expiry was saved, since fetchData returns an empty string for a missing
		// key.
		if(expDateStr.equalsIgnoreCase(""))
		{
			editExpiryButton.setText("Set Expiry Date");
			expiryDate.setText("---");
		}
		
		else
		{
			editExpiryButton.setText("Edit Expiry Date");
			// formatFileDateToDisplay gives an empty string for text that does not parse, so a bad
			// value shows as a blank date with the normal remark.
			expiryDate.setText(MyJSONData.formatFileDateToDisplay(expDateStr));
			
			Date expDate = MyJSONData.parseFileDate(expDateStr);
			
			if(expDate != null)
			{
				// The parsed date is midnight of its day while today carries the current time, so
				// a document expiring today already counts as expired.
				if(expDate.before(today))
				{
					switch (currentDocument) 
					{
						case DOCUMENT_TYPE_INSURANCE:
							expiryRemark.setText("Insurance expired on");
							break;
							
						case DOCUMENT_TYPE_PUC:
							expiryRemark.setText("PUC expired on");
							break;	
					}
					expiryRemark.setTypeface(null, Typeface.BOLD);
				}
			}
		}
	}

	@Override
	public void onSendResult(String result, int requestCode)
	{
		// Only when processSendResult returns true is an event sent and the screen refreshed; a
		// false result leaves the shown date as it was.
		if(MyCarBaseFragment.processSendResult(getSherlockActivity(), result, requestCode, ownData))
		{
			switch (requestCode) 
			{
				case REQUEST_CODE_INSURANCE_SET_DATE:
					tracker.send(GATrackerMaps.EVENT_CAR_SET_DATE_INSURANCE);
					break;

				case REQUEST_CODE_PUC_SET_DATE:
					tracker.send(GATrackerMaps.EVENT_CAR_SET_DATE_PUC);
					break;
			}
			populateData();
		}
	}
	
	public static File getFilesDir()
	{
		// Public pictures folder plus a fixed subpath, created on first use; the mkdirs result is
		// not checked, so callers get the path either way.
		File ret = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/Accessbox/Documents");
		if(!ret.exists())
			ret.mkdirs();
		return ret;
	}
	
	public static File getFileThumbsDir()
	{
		// One level below getFilesDir; mkdirs also creates the parent folder when it is missing.
		File ret = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/Accessbox/Documents/Thumbs");
		if(!ret.exists())
			ret.mkdirs();
		return ret;
	}
}
