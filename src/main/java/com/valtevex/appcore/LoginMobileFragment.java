/*
 * Collects a 10-digit mobile number, saves it in the TYPE_LOGIN record through MyJSONData, then
 * asks the server to send a one-time password by SMS and moves on to LoginPasswordFragment.
 * onResume prefills the field and sets fileExists and mobileOnFile, which onClick reads to choose
 * between editing and creating the record. onClick checks the network first, then digits-only,
 * then length, then saves. Only after a save succeeds does it show a progress dialog and start an
 * AsyncInvokeURLTask. That task's callback shows the server's message, swaps the fragment through
 * loginListener and closes the dialog.
 */
package com.valtevex.appcore;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevex.scford.R;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMobileFragment extends LoginBaseFragment implements
		View.OnClickListener {
	private static final String TAG = LoginMobileFragment.class.getSimpleName();
	ProgressDialog progressDialog;
	EditText txtField;
	InputMethodManager imm;
	String urlData, mobileOnFile;
	View view;
	MyJSONData loginData;
	/**
	 * goFlag holds whether the save for the current submit succeeded. fileExists stays false until
	 * onResume finds a saved record.
	 */
	Boolean goFlag = false, fileExists = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_login,container, false);
		((TextView) view.findViewById(R.id.title_text)).setText("Enter your mobile number");
	    ((TextView) view.findViewById(R.id.login_previous)).setVisibility(View.GONE);
		TextView lgnText = (TextView) view.findViewById(R.id.login_submit);
		txtField = (EditText) view.findViewById(R.id.login_mobile_no);
		txtField.setHint("Enter mobile number");
		// The filter caps the field at 10 characters, so the later check for exactly 10 only
		// rejects shorter input.
		txtField.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(10)});
		txtField.setInputType(InputType.TYPE_CLASS_PHONE);
		// Kept so onClick can hide the keyboard once a submit passes the network check.
		imm = (InputMethodManager)getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		lgnText.setOnClickListener(this);
		return view;
	}
	
	public void onClick(View v) {
    	ConnectivityManager cm = (ConnectivityManager)getSherlockActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    	switch(v.getId()){
    		case R.id.login_submit:
    			// Without a connection nothing is validated or saved; only the message is shown.
    			if (activeNetwork != null && activeNetwork.isConnected()) {
    				imm.hideSoftInputFromWindow(getSherlockActivity().getWindow().getDecorView().getWindowToken(), 0);
    				String mobileNoInput = ((EditText) view.findViewById(R.id.login_mobile_no)).getText().toString().trim();
    			// String.matches must match the whole string, so this needs one or more digits and
    			// nothing else after trimming. " 9876543210 " passes, while "98 76" or "+9198"
    			// fail.
    			if(mobileNoInput.matches("^[0-9]+")){
    				if(mobileNoInput.length() ==10){
    					goFlag = false;
    					// fileExists is set in onResume. A changed number overwrites TYPE_LOGIN and
    					// blanks its one_time_password. The same number proceeds without writing.
    					// With no saved record, a new one is created.
    					if(fileExists){
    						if(!mobileNoInput.equals(mobileOnFile)){
    							goFlag = MyJSONData.editMyData(getSherlockActivity(),new String[]{"mobile_number", "one_time_password"},
    									new String[]{mobileNoInput, null}, MyJSONData.TYPE_LOGIN);
    						} else goFlag = true;
    					} else
    						goFlag = MyJSONData.createMyData(getSherlockActivity(),
    								new String[]{"mobile_number"}, new String[]{mobileNoInput}, MyJSONData.TYPE_LOGIN);
    				if(goFlag){
    					progressDialog = ProgressDialog.show(getSherlockActivity(),"Requesting password",
    							"Please wait for a moment");
    					try{
    					urlData = "https://www.vendor.example/cms/dealer/register_request.php";
    					// The input is digits only, so encoding leaves it unchanged, giving for
    					// example "?phone=9876543210".
    					urlData = urlData + "?phone=" + URLEncoder.encode(mobileNoInput, "UTF-8");
    					AsyncInvokeURLTask task = new AsyncInvokeURLTask(new AsyncInvokeURLTask.OnPostExecuteListener() {
    						public void onPostExecute(String result) {
    							// Once the screen is gone, its dialog is gone with it and the
    							// reply is dropped.
    							if (getSherlockActivity() == null)
    								return;
    							{
    								try {
    									JSONObject returnMsg = new JSONObject(result);
    									if(returnMsg.has("success")){
    										Toast.makeText(getSherlockActivity(), "Please check your SMS for the generated one time password",Toast.LENGTH_LONG).show();
    									} else Toast.makeText(getSherlockActivity(),returnMsg.getString("error"),Toast.LENGTH_LONG).show();
    									// The password screen opens after any JSON reply, success
    									// or error. A reply that is not JSON stays on this screen
    									// with a message, and the dialog is dismissed either way.
    									loginListener.onFragmentReplace(new LoginPasswordFragment(),true);
									} catch (JSONException e) {
										Toast.makeText(getSherlockActivity(), "Problem requesting the password, please try again",Toast.LENGTH_LONG).show();
									}
    								} progressDialog.dismiss();
    							}
    						},1);
 
    					// The request runs off the main thread. onClick returns at once and the
    					// callback does the rest.
    					task.execute(new String[] { urlData });
    					}catch(Exception e) {}
    					} else Toast.makeText(getSherlockActivity(), "Problem saving mobile no. please try again",Toast.LENGTH_LONG).show();
	    			} else Toast.makeText(getSherlockActivity(), "Please enter a valid 10-digit mobile number!",Toast.LENGTH_LONG).show(); 
				} else Toast.makeText(getSherlockActivity(), "Please enter numbers only",Toast.LENGTH_LONG).show();
			}else Toast.makeText(getSherlockActivity(), "Network is not available",Toast.LENGTH_LONG).show();
    		break;
    	}
    }

	@Override
	public void onResume() {
		super.onResume();
		// Prefills the field from TYPE_LOGIN and records whether a saved record exists, which decides
		// edit versus create on submit.
		if(MyJSONData.dataFileExists(getSherlockActivity(), MyJSONData.TYPE_LOGIN)){
			fileExists = true;
			loginData = new MyJSONData(getSherlockActivity(), MyJSONData.TYPE_LOGIN);
			// Kept so onClick can compare it with the typed number and skip rewriting the record
			// when they match.
			mobileOnFile = loginData.fetchData("mobile_number");
			EditText mobileInputText = (EditText) view.findViewById(R.id.login_mobile_no);
			mobileInputText.setText(mobileOnFile);
		}
	}
}
