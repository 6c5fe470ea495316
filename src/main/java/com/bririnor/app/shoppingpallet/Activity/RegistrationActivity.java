/*
 * Shows a registration form, fills the country and state drop-downs from the server, and posts the
 * new account once every field passes its checks. onCreate builds the toolbar, binds the views,
 * fills the name and email fields from the launching intent, and starts the country download.
 * Picking a country stores country_id and starts the state download for that country. Picking a
 * state stores zone_id. The register task reads both ids together with the form text. Each task
 * does its HTTP call on a worker thread and keeps the reply in its own textResult field. It then
 * parses that reply in onPostExecute on the UI thread.
 */
package com.bririnor.app.shoppingpallet.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bririnor.app.shoppingpallet.R;
import com.bririnor.app.shoppingpallet.extras.Utils;
import com.bririnor.app.shoppingpallet.projo.Country;
import com.bririnor.app.shoppingpallet.projo.Zone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends ActionBarActivity implements
		View.OnClickListener {

	private EditText password, firstname, lastname, email, number, address,
			address2, city, code, confirmpassword, pincode;
	private Button mButton, cancel;
	private Toolbar mtoolbar;
	private ImageView toolbar_icon, image;
	private TextView ToolbarTitle;
	/**
	 * These lists hold the names shown by the spinners, with a placeholder at index 0. Spinner
	 * position n therefore matches countryList or zoneList index n - 1.
	 */
	private List<String> countryStringList, zoneStringList;
	private ArrayList<Country> countryList;
	private Spinner country, region;
	private ArrayAdapter<String> countryAdapter, zoneAdapter;
	/**
	 * Written by the spinner listeners and read by the zone and register tasks. Both stay null
	 * until a real item is selected. zone_id becomes "" when the state placeholder or another
	 * country is selected.
	 */
	private String country_id, zone_id;
	private ArrayList<Zone> zoneList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception thrown during setup is only printed, so the activity stays open with
		// whatever views were set up before it.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_registration);
			// bind must run before filldatafromfacebook and the listener calls, because they use
			// fields that bind assigns.
			toolbar();
			bind();

			filldatafromfacebook();
			mButton.setOnClickListener(this);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			// The country download is the first step of the country, then state, then register
			// chain. Without a network the spinners stay empty until the activity is opened again.
			if (Utils.isNetworkAvailable(RegistrationActivity.this)) {
				new AsyncGetCountryList().execute();
			} else {
				Toast.makeText(RegistrationActivity.this,
						"There is No Network..", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void filldatafromfacebook() {

		try {
			// If the intent has no extras, or any of the three keys is missing, the
			// NullPointerException is caught here. The fields filled before that point keep their
			// text and the rest stay empty.
			Bundle bundle = getIntent().getExtras();
			String first_name = bundle.getString("first_name");
			String last_name = bundle.getString("last_name");
			String e_mail = bundle.getString("email");

			firstname.setText(first_name.toString());
			lastname.setText(last_name.toString());
			email.setText(e_mail.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void bind() {
		try {
			mButton = (Button) findViewById(R.id.btn_registration);
			firstname = (EditText) findViewById(R.id.user_fname);
			city = (EditText) findViewById(R.id.user_city);
			lastname = (EditText) findViewById(R.id.user_lname);
			email = (EditText) findViewById(R.id.user_email);
			code = (EditText) findViewById(R.id.user_code);
			number = (EditText) findViewById(R.id.user_number);
			address = (EditText) findViewById(R.id.user_address1);
			address2 = (EditText) findViewById(R.id.user_address2);
			country = (Spinner) findViewById(R.id.user_country);
			region = (Spinner) findViewById(R.id.user_state);
			password = (EditText) findViewById(R.id.user_password);
			confirmpassword = (EditText) findViewById(R.id.user_confirmpassd);
			pincode = (EditText) findViewById(R.id.user_pincode);
			cancel = (Button) findViewById(R.id.cancel_btn);
			// The name lists and zoneList are created here so the tasks can fill them and the
			// listeners clear them.
			// countryList is only created once the country reply is parsed.
			countryStringList = new ArrayList<String>();
			zoneStringList = new ArrayList<String>();
			zoneList = new ArrayList<Zone>();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void toolbar() {
		// This part is outside the inner try, so a missing toolbar view throws up to the catch in
		// onCreate and skips bind.
		mtoolbar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(mtoolbar);
		ToolbarTitle = (TextView) findViewById(R.id.app_bar).findViewById(
				R.id.toolbar_title);
		ToolbarTitle.setText("Register");
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		try {
			toolbar_icon = (ImageView) findViewById(R.id.app_bar).findViewById(
					R.id.toolbar_icon);
			toolbar_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(RegistrationActivity.this,
							HomeActivity.class);
					// REORDER_TO_FRONT brings an existing HomeActivity instance forward instead of
					// stacking a new one on top of this screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		// The checks run top to bottom and stop at the first failure. Only that field gets an
		// error and focus, so a form with both an empty last name and an empty city reports only
		// the last name. The task is started only when every check passes.
		try {
			if (Utils.isEmpty(firstname)) {
				firstname.setError("Please Enter FirstName");
				firstname.requestFocus();
			} else if (Utils.isEmpty(lastname)) {
				lastname.setError("Please Enter LastName");
				lastname.requestFocus();
			} else if (Utils.isEmpty(email)) {
				email.setError("Please Enter Email");
				email.requestFocus();
			} else if (!Utils.emailValidator(email.getText().toString().trim())) {
				email.setError("Email Formate Invalid");
				email.requestFocus();
			} else if (Utils.isEmpty(number)) {
				number.setError("Please Enter Number");
				number.requestFocus();
			} else if (!Utils.iscontactvalid(number.getText().toString().trim())) {
				number.setError("Number Formate Invalid");
				number.requestFocus();
			} else if (Utils.isEmpty(address)) {
				address.setError("Please Enter Address");
				address.requestFocus();
			} else if (Utils.isEmpty(city)) {
				city.setError("Please Enter City");
				city.requestFocus();
			} else if (Utils.isEmpty(code)) {
				code.setError("Please Enter Mobile Code");
				code.requestFocus();
			} else if (Utils.isEmpty(pincode)) {
				pincode.setError("Please Enter pincode");
				pincode.requestFocus();
			} else if (country_id == null) {
				Toast.makeText(RegistrationActivity.this, "Please Select Country",
						Toast.LENGTH_SHORT).show();
			} else if (zone_id == null || zone_id.length() == 0) {
				Toast.makeText(RegistrationActivity.this, "Please Select State",
						Toast.LENGTH_SHORT).show();
			} else if (Utils.isEmpty(password)) {
				password.setError("Please Enter Password");
				password.requestFocus();
			} else if (!Utils
					.isValidPassword(password.getText().toString().trim())) {
				password.setError("Password Should Contain 6 Character");
				password.requestFocus();
			} else if (Utils.isEmpty(confirmpassword)) {
				confirmpassword.setError("Enter Confirm Password");
				confirmpassword.requestFocus();
			} else if (confirmpassword.getText().toString()
					.compareTo(password.getText().toString()) != 0) {
				confirmpassword.setError("Password Doesnot Match");
				confirmpassword.requestFocus();
			} else {
				if (Utils.isNetworkAvailable(RegistrationActivity.this)) {
					new register().execute();
				} else {
					Toast.makeText(RegistrationActivity.this,
							"There is No Network..", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Fetches the states for the current country_id. It rebuilds zoneList and zoneStringList, so
	 * when two replies arrive one after another only the last one's states are shown.
	 */
	class AsyncGetZoneList extends AsyncTask<String, String, String> {
		String textResult = "";

		@Override
		protected String doInBackground(String... args) {

			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						"https://store.example/index.php?route=api/data/getAllzoneList");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);

				nameValuePairs.add(new BasicNameValuePair("country_id",
						country_id));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// textResult stays "" when the call fails. onPostExecute then takes the "There is
				// Problem" branch.
				textResult = responseHandler.handleResponse(response);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The reply is accepted only if it literally starts with the zones key. Any other
			// shape, including an empty reply, only shows a toast.
			if (textResult.startsWith("{\"zones\"")) {
				try {
					JSONObject jsonObject = new JSONObject(textResult);
					JSONArray data = jsonObject.getJSONArray("zones");
					if (data == null) {
						Toast.makeText(RegistrationActivity.this,
								"There is Problem", Toast.LENGTH_SHORT).show();
					} else {
						zoneList = new ArrayList<Zone>();
						zoneStringList = new ArrayList<String>();

						for (int i = 0; i < data.length(); i++) {

							JSONObject c = data.getJSONObject(i);

							Zone zone = new Zone();
							zone.setZone_id(c.getString("zone_id").toString());
							zone.setCountry_id(c.getString("country_id")
									.toString());
							zone.setName(c.getString("name").toString());
							zone.setCode(c.getString("code").toString());
							zoneList.add(zone);
							// Both lists were just recreated, so index i here is the zone added in
							// this same pass.
							zoneStringList.add(zoneList.get(i).getName());
						}
						// Inserting the placeholder at 0 shifts every state name up by one. With
						// three zones, the list becomes the placeholder followed by names at
						// positions 1 to 3.
						zoneStringList.add(0, "Select State");

						zoneAdapter = new ArrayAdapter<String>(
								RegistrationActivity.this,
								R.layout.support_simple_spinner_dropdown_item,
								zoneStringList) {
							@Override
							public View getDropDownView(int position,
									View convertView, ViewGroup parent) {
								View v;
								// hide the "Select State" placeholder in the drop-down
								if (position == 0) {
									TextView tv = new TextView(
											RegistrationActivity.this);
									tv.setHeight(0);
									tv.setVisibility(View.GONE);
									v = tv;
								} else {
									// Passing null instead of convertView makes the adapter
									// inflate a fresh row. Otherwise the hidden zero-height
									// TextView made for position 0 could be recycled into a real
									// row and stay invisible.
									v = super.getDropDownView(position, null,
											parent);
								}

								parent.setVerticalScrollBarEnabled(false);
								return v;
							}

						};

						zoneAdapter
								.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

						region.setAdapter(zoneAdapter);

						region.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {

								// Position 2 maps to zoneList.get(1). Position 0, the placeholder,
								// clears zone_id instead.
								int index = arg0.getSelectedItemPosition();

								if (index == 0) {
									zone_id = "";
								} else {
									zone_id = zoneList.get(index - 1)
											.getZone_id().toString();

								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {

							}

						});
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(RegistrationActivity.this, "There is Problem",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Fetches every country once, at start-up, with an empty POST body. It then fills the country
	 * spinner and attaches the listener that starts the state download.
	 */
	class AsyncGetCountryList extends AsyncTask<String, String, String> {

		String textResult = "";

		@Override
		protected String doInBackground(String... args) {

			try {
				HttpClient httpclient = new DefaultHttpClient();

				HttpPost httppost = new HttpPost(
						"https://store.example/index.php?route=api/data/getAllCountryList");

				HttpResponse response = httpclient.execute(httppost);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				textResult = responseHandler.handleResponse(response);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Same literal prefix check as for zones. A failed or empty reply shows the toast and
			// leaves the spinner without an adapter.
			if (textResult.startsWith("{\"countries\"")) {
				try {
					JSONObject jsonObject = new JSONObject(textResult);
					JSONArray data = jsonObject.getJSONArray("countries");
					if (data == null) {
						Toast.makeText(RegistrationActivity.this,
								"There is Problem", Toast.LENGTH_SHORT).show();
					} else {
						countryList = new ArrayList<Country>();
						for (int i = 0; i < data.length(); i++) {

							JSONObject c = data.getJSONObject(i);
							Country country = new Country();
							country.setCountry_id(c.getString("country_id")
									.toString());
							country.setName(c.getString("name").toString());
							country.setIso_code_2(c.getString("iso_code_2")
									.toString());
							country.setIso_code_3(c.getString("iso_code_3")
									.toString());
							country.setStatus(c.getString("status").toString());
							countryList.add(country);
							// countryStringList is never cleared here, so the names are added to
							// whatever the list already holds.
							countryStringList
									.add(countryList.get(i).getName());
						}
						// This shifts every country name up by one, so position 1 shows
						// countryList.get(0).
						countryStringList.add(0, "Select Country");

						countryAdapter = new ArrayAdapter<String>(
								RegistrationActivity.this,
								R.layout.support_simple_spinner_dropdown_item,
								countryStringList) {
							@Override
							public View getDropDownView(int position,
									View convertView, ViewGroup parent) {
								View v = null;
								try {
									// hide the "Select Country" placeholder in the drop-down
									if (position == 0) {
										TextView tv = new TextView(
												RegistrationActivity.this);
										tv.setHeight(0);
										tv.setVisibility(View.GONE);
										v = tv;
									} else {
										// convertView is replaced with null for the same reason as
										// in the state adapter: a recycled hidden placeholder view
										// must not be reused for a real row.
										v = super.getDropDownView(position,
												null, parent);
									}
								} catch (Exception e) {
									e.printStackTrace();

								}
								parent.setVerticalScrollBarEnabled(false);
								return v;
							}

						};

						countryAdapter
								.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

						country.setAdapter(countryAdapter);

						country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								try {
									// Selecting the placeholder leaves country_id and the state
									// spinner as they were.
									int index = arg0.getSelectedItemPosition();

									if (index == 0) {

									} else {
										// For position 5, this reads countryList.get(4).
										country_id = countryList
												.get(index - 1).getCountry_id();
										// Both state lists are emptied before each new download,
										// so states from a previously selected country are not
										// kept, and the state chosen for the old country is
										// forgotten. Only a selection that starts the task
										// changes them; selecting the placeholder does not.
										zoneStringList.clear();
										zoneList.clear();
										zone_id = "";
										if (Utils
												.isNetworkAvailable(RegistrationActivity.this)) {
											// Each change of country starts a new task. Replies
											// arrive on the UI thread and each one rebuilds
											// zoneList and attaches a new adapter to the region
											// spinner.
											new AsyncGetZoneList().execute();
										} else {
											Toast.makeText(
													RegistrationActivity.this,
													"There is No Network..",
													Toast.LENGTH_SHORT).show();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}

						});
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(RegistrationActivity.this, "There is Problem",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Shows a non-cancelable progress dialog, posts the form values with both spinner ids, and
	 * acts on the success field of the reply.
	 */
	class register extends AsyncTask<String, String, String> {

		String textResult = "";
		private ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			try {
				dialog = new ProgressDialog(RegistrationActivity.this);
				dialog.setTitle("");
				dialog.setMessage("Please Wait");
				dialog.setIndeterminate(true);
				// Because the dialog cannot be cancelled, the user cannot act on the form until
				// onPostExecute dismisses it.
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... args) {

			try {

				// The form values are read from the EditTexts on the worker thread after the
				// checks in onClick passed. Every value is trimmed except the two spinner ids.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("firstname", firstname
						.getText().toString().trim()));
				params.add(new BasicNameValuePair("lastname", lastname.getText()
						.toString().trim()));
				params.add(new BasicNameValuePair("email", email.getText()
						.toString().trim()));
				params.add(new BasicNameValuePair("telephone", number.getText()
						.toString().trim()));
				params.add(new BasicNameValuePair("address_1", address.getText()
						.toString().trim()));
				params.add(new BasicNameValuePair("address_2",
						address2.getText().toString().trim()));
				params.add(new BasicNameValuePair("city", city.getText()
						.toString().trim()));
				params.add(new BasicNameValuePair("postcode", pincode.getText()
						.toString().trim()));
				// These ids come straight from the spinner listeners; onClick starts this task
				// only once a country and a state are selected.
				params.add(new BasicNameValuePair("country_id", country_id));
				params.add(new BasicNameValuePair("zone_id", zone_id));
				params.add(new BasicNameValuePair("password", password
						.getText().toString().trim()));
				params.add(new BasicNameValuePair("confirm",
						confirmpassword.getText().toString().trim()));
				HttpClient httpclient = new DefaultHttpClient();

				HttpPost httppost = new HttpPost(
						"https://store.example/index.php?route=api/data/register");

				httppost.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse response = httpclient.execute(httppost);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// On any failure textResult stays "". Parsing it in onPostExecute then throws a
				// JSONException and shows "Error".
				textResult = responseHandler.handleResponse(response);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before parsing, so it closes whatever the reply holds.
			dialog.dismiss();

			try {
				JSONObject json = new JSONObject(textResult);
				// A reply without a success key throws a JSONException and lands in the catch
				// below.
				String tag = json.getString("success");
				// Only a value starting with "Success" counts as registered. It opens
				// LoginActivity, shows the server's text, and closes this screen.
				if (tag.startsWith("Success")) {
					Intent intent = new Intent(RegistrationActivity.this,
							LoginActivity.class);
					RegistrationActivity.this.startActivity(intent);
					Toast.makeText(RegistrationActivity.this, tag,
							Toast.LENGTH_SHORT).show();
					finish();
				} else if (tag.startsWith("error")) {
					Toast.makeText(RegistrationActivity.this, "Error",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RegistrationActivity.this, "Error",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException j) {
				j.printStackTrace();
				Toast.makeText(RegistrationActivity.this, "Error",
						Toast.LENGTH_SHORT).show();
			}
		}

	}
}
