/*
 * Takes a 5-character one-time password, sends it with the stored mobile number to the login
 * endpoint, and on success creates the TYPE_OWN record and restarts MainActivity. onCreateView
 * reuses the same layout as LoginMobileFragment, turning login_mobile_no into a 5-character text
 * field and wiring both the previous and submit buttons to onClick. Submit checks length before
 * network, saves the password to TYPE_LOGIN, and starts an AsyncInvokeURLTask. A rejected password
 * clears the field, and onResume later refills it from the saved record.
 */
package com.valtevex.appcore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPasswordFragment extends LoginBaseFragment implements
		View.OnClickListener {
	EditText passText;
	ProgressDialog progressDialog;
	JSONObject urlResult;
	/**
	 * Records whether TYPE_OWN was created. The flow leaves the login screens only when it is
	 * true.
	 */
	Boolean goFlag;
	String passOnFile, mobileFrmFile;
	MyJSONData loginData;
	InputMethodManager imm;
	View view;
	private static final String TAG = LoginPasswordFragment.class
			.getSimpleName();
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_login, container, false);
		passText = (EditText) view.findViewById(R.id.login_mobile_no);
		// The caps flag only asks the keyboard for upper case. It does not change typed text, so
		// the value is sent as entered.
		passText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		passText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(5)});
		passText.setHint("Enter the password");
		((TextView)view.findViewById(R.id.title_text)).setText("Enter the password");
		imm = (InputMethodManager) getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		TextView previousText = (TextView) view.findViewById(R.id.login_previous);
		TextView loginText = (TextView) view.findViewById(R.id.login_submit);
		previousText.setOnClickListener(this);
		loginText.setOnClickListener(this);
		return view;
	}

	public void onClick(View v) {
		// The keyboard is hidden for both buttons before either acts.
		imm.hideSoftInputFromWindow(getSherlockActivity().getWindow() .getDecorView().getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.login_previous:
			// Returns to the number screen, whose onResume refills the saved number.
			loginListener.onFragmentReplace(new LoginMobileFragment(), false);
			break;
		case R.id.login_submit:
			ConnectivityManager cm = (ConnectivityManager) getSherlockActivity() .getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// The filter caps the field at 5 characters. A trimmed length of 5 therefore means the
			// raw text has no surrounding spaces, so the untrimmed text saved and sent below is
			// the same five characters.
			if(passText.getText().toString().trim().length() == 5){
				// Unlike the number screen, length is checked before the network here.
				if (activeNetwork != null	&& activeNetwork.isConnected()) {
					progressDialog = ProgressDialog.show(getSherlockActivity(),	"Authenticating your password", "Please wait a moment");
					// Reads the number saved by LoginMobileFragment in TYPE_LOGIN. The request uses
					// this stored value, not anything typed on this screen.
					mobileFrmFile = new MyJSONData(getSherlockActivity(), MyJSONData.TYPE_LOGIN).fetchData("mobile_number");
					// The typed password is saved to TYPE_LOGIN before the request, so onResume
					// refills it when this screen is shown again, even after the field was cleared
					// on rejection.
					MyJSONData.editMyData(getSherlockActivity(),new String[]{"one_time_password"}, new String[]{passText.getText().toString()}, MyJSONData.TYPE_LOGIN);
					try{
					String urlData = "https://www.vendor.example/cms/dealer/app_login.php";
					urlData = urlData + "?phone="	+ URLEncoder.encode(mobileFrmFile, "UTF-8");
					// Both values go as query parameters, for example
					// "?phone=9876543210&otp=AB12C".
					urlData = urlData + "&otp="+ URLEncoder.encode(passText.getText().toString(),"UTF-8");
					AsyncInvokeURLTask task = new AsyncInvokeURLTask(new AsyncInvokeURLTask.OnPostExecuteListener() {
						public void onPostExecute(String result) {{
								// Once the screen is gone, its dialog is gone with it and the
								// reply is dropped.
								if (getSherlockActivity() == null)
									return;
								// Dismissed before parsing, so the dialog closes for any reply
								// that reaches this point, JSON or not.
								progressDialog.dismiss();
								try {
									urlResult = new JSONObject(result);
									if(urlResult.has("success")){
										// Success creates TYPE_OWN, with keys and vals matched by
										// position. nextInt(12) makes random_hour 0 to 11. Both
										// check dates start at the same fixed value, the second
										// with a ":P" suffix.
										String[] keys = new String[]{"own_num", "last_reminder_check", "last_api_check", "random_hour", "one_time_password"};
										String[] vals = new String[]{mobileFrmFile, "01-01-2013", "01-01-2013:P"
												, ""+new Random().nextInt(12), passText.getText().toString()};
										// If the record cannot be created, nothing further happens
										// and the user stays on this screen.
										goFlag = MyJSONData.createMyData(getSherlockActivity(), keys, vals, MyJSONData.TYPE_OWN);
										if (goFlag) {
											Toast.makeText(getSherlockActivity().getApplicationContext()	, "Successfully authenticated! \n" + "Fetching car details matching your credentials..."
													,Toast.LENGTH_LONG).show();
											// BackgroundService is stopped first. MainActivity
											// then starts with FLAG_ACTIVITY_CLEAR_TOP, and finish
											// closes this activity so back does not return to the
											// login screens.
											getSherlockActivity().stopService(new Intent(getSherlockActivity(), BackgroundService.class));
											Intent j = new Intent(getSherlockActivity(), MainActivity.class);
											j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(j);
											getSherlockActivity().finish();
									} 
									} else{
										Toast.makeText(getSherlockActivity(), "Incorrect password! Please verify the password and try again.", Toast.LENGTH_LONG).show();
										// Only the field is cleared; the record still holds the
										// rejected password.
										passText.setText("");
									}
								} catch (JSONException e) {
									Toast.makeText(getSherlockActivity(), "Problem verifying the password, please try again", Toast.LENGTH_LONG).show();
								}
							}
						}
					}, 1);
					
					task.execute(new String[] { urlData});
				} catch (UnsupportedEncodingException e) {
				} catch (Exception e) {}
			} else Toast.makeText(getSherlockActivity(), "Network unavailable, Please try again later", Toast.LENGTH_LONG).show();
		} else Toast.makeText(getSherlockActivity(), "Please enter a valid 5 letter password.", Toast.LENGTH_LONG).show();
			break;
	  }
    }
	
    @Override
	public void onResume() {
		super.onResume();
		// The record is reread on every resume, so it picks up the password onClick saved before
		// leaving.
		loginData = new MyJSONData(getSherlockActivity(), MyJSONData.TYPE_LOGIN);
		// Prefills only when TYPE_LOGIN holds a non-empty one_time_password.
		if (!loginData.fetchData("one_time_password").equals("")) {
			passOnFile = loginData.fetchData("one_time_password");
			passText.setText(passOnFile);
		}
	}

}
