/*
 * Takes an eight-digit mobile number, prefixes it with a fixed code and asks a SOAP service for
 * the admission records linked to it. The lookup runs in WorkerTaskAdmissionDetails: the
 * background step fills parallel arrays, one entry per record, and the UI step either shows an
 * error or stores the records in Home's preference stores before opening ParentChildPage. Those
 * stored values are what Home reads on the next launch to skip this screen. Result codes flow back
 * so that 200 closes both this screen and Home.
 */
package com.drarenex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class IndexPage extends Activity{

	ProgressDialog pd;	
	/**
	 * Static so it is shared by every instance; onStart and onStop use it to keep only one started
	 * copy of this screen.
	 */
	static boolean active = false;
	AlertDialogManager alert = new AlertDialogManager();

	public static SharedPreferences sp2,sp3;
	public static SharedPreferences.Editor Ed,Ed1;

	private static String NAMESPACE,URL,SOAP_ACTION,METHOD_NAME;
	WorkerTaskAdmissionDetails workeradmissiondetails;
	int counter4GetChild = 0;
	TextView timehead,tv1,tv2;
	String status_check,mobilenumber,fullmobilenumber;
	ConnectionDetector cd;
	EditText countryco,mobilenum;
	ImageView head;
	public static String name, email;
	Boolean GCMPageStatus;
	SoapObject result,soapObject;
	ImageView submit;
	AsyncTask<Void, Void, Void> mRegisterTask;
	static String regId;
	ImageView backbtn,exitbtn;
	String appTime;

	/**
	 * Parallel arrays: index i of each holds one field of the same record; they are sized and
	 * filled in doInBackground and read in onPostExecute.
	 */
	String  formnumber[],childfullname[],childclass[],formsubmitdate[],session[];
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.indexlayout);


		sp2 = this.getSharedPreferences("ParentChild", MODE_PRIVATE);
		counter4GetChild =sp2.getInt("counterGetCh", 0);

		backbtn = (ImageView)findViewById(R.id.imageView1);
		exitbtn = (ImageView)findViewById(R.id.imageView2);
		
		
		backbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Finishing without setResult returns result code 0 to Home, which does not close
				// Home unless Home's own intent carried extras.
				finish();			
			}		
		});
		
		exitbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 200 is the code Home treats as a request to close as well.
				setResult(200);
				finish();				
			}		
		});
		
		tv1 = (TextView) findViewById(R.id.textView1);
		tv2 = (TextView) findViewById(R.id.textView2);
		countryco = (EditText) findViewById(R.id.countrycode);
		mobilenum = (EditText) findViewById(R.id.mobilenumber);
		submit = (ImageView) findViewById(R.id.submit);

		// Connection detector class
		cd = new ConnectionDetector(getApplicationContext());

		// When offline at creation the submit image gets no listener, so taps on it do nothing
		// until the screen is opened again.
		if (!cd.isConnectingToInternet()){
			System.out.println("not connected to internet");}
		else 
			{
				// Only shown to the user; the number sent to the server is built from the same
				// fixed prefix in code, not from this field's text.
				countryco.setText("9715");
				
				 submit.setOnClickListener(new View.OnClickListener() {
					
					 @Override 
					public void onClick(View v) {
						 mobilenumber =mobilenum.getText().toString();						 
						 // Length is the only check made here: exactly 8 characters passes, 7 or 9
						 // shows the dialog.
						 if(mobilenumber.length()!=8){
							 
							  AlertDialog.Builder builder = new AlertDialog.Builder(IndexPage.this);
									builder.setTitle("Invalid Mobile Number");
									builder.setMessage("Please provide a valid mobile number.");
									builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										}
									});
									
									builder.show();							 
						
						 }else{
							 
							 if (!cd.isConnectingToInternet()){
							 Toast.makeText(IndexPage.this, "Please check your internet connection.",Toast.LENGTH_LONG).show();
							 }
							 else
							 {
							 // For example, an entry of 12345678 is sent as the 12-character
							 // string 971512345678.
							 fullmobilenumber = "9715"+mobilenumber;
							 workeradmissiondetails = new WorkerTaskAdmissionDetails();
							 workeradmissiondetails.execute();
							 
							 }
						 }
						
					}
				});

			}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("resultCode resultCode--IndexPage"+resultCode);
		// 200 is passed on to Home so it closes too; 0, as returned when ParentChildPage is left
		// without a result, drops back to Home.
		if (resultCode == 200) {			
			setResult(200);
			finish();
		}else if(resultCode == 0){
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		finish();	
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// A second instance that starts while another is already started finishes at once; onStop
		// clears the flag so a later start succeeds.
		if (active) {
			finish();
		} else {
			active = true;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		active = false;
	}

	private class WorkerTaskAdmissionDetails extends AsyncTask<String, Void, String> {
		/**
		 * count stays 0 if the call fails before parsing; BlankText[0] ends up holding the form
		 * number of the last record read.
		 */
		int count = 0;
		boolean failed = false;
		String[] BlankText = new String[5];

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(IndexPage.this, "","Loading...", true, false);
		}

		@Override
		protected String doInBackground(String... params) {
			// The static call settings are set again on each run, before the request is built.
			SOAP_ACTION = "http://tempuri.org/AdmisssionDetail";
			NAMESPACE = "http://tempuri.org/";
			METHOD_NAME = "AdmisssionDetail";
			URL = "https://m.school-portal.example/webservice/webservice_school.asmx";

			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("ClientId", "20");
			request.addProperty("Mobile", fullmobilenumber);
			System.out.println("fullmobilenumber--="+fullmobilenumber);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			// Makes the envelope serialize the request in the style .NET web services expect.
			envelope.dotNet = true;
			try {

				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

				System.out.println("Before SOAP_ACTION");
				androidHttpTransport.call(SOAP_ACTION,
						envelope);

				System.out.println("Before envelope.getResponse");

				SoapObject response = (SoapObject) envelope
						.getResponse();
				System.out.println("Before");
				// Each child property of the response is one record, so this count sizes the
				// arrays and later becomes the stored record count.
				count = response.getPropertyCount();
				System.out.println("count" + count);

				if (response instanceof SoapObject) {
					System.out.println("xxxxxxxxxxxxxxxxxxxxx inside getChild");
					} else {
					System.out.println("sahkajshk");
				}
				formnumber = new String[count];
				childfullname = new String[count];
				childclass = new String[count];
				formsubmitdate = new String[count];
				session = new String[count];
				for (int i = 0; i < count; i++) {

					soapObject = (SoapObject) response.getProperty(i);
					System.out.println("inside map for loop2");
					formnumber[i] = soapObject.getProperty(
							"FormNumber").toString();
					
					 BlankText[0] = soapObject.getProperty(
							 "FormNumber").toString();
					
					childfullname[i] = soapObject.getProperty(
							"ChildFullName").toString();
					System.out.println("childfullname childfullname--"+childfullname[0]);
					childclass[i] = soapObject.getProperty(
							"ChildClass").toString();
					formsubmitdate[i] = soapObject.getProperty(
							"FormSubmitDate").toString();
					session[i] = soapObject.getProperty(
							"Session").toString();		
						
				}

			} catch (Exception e) {
				failed = true;
				System.out.println("Exception=" + e);
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before any branch, so it closes on both success and failure.
			pd.dismiss();
System.out.println("inside map for loop2"+count);
		
			// The || short-circuits, so BlankText[0] is read only when count is above 0; a form
			// number of "Blank" counts as no records.
			if(failed || count == 0 || BlankText[0].equals("Blank")){
				AlertDialog.Builder builder = new AlertDialog.Builder(IndexPage.this);

				builder.setMessage(failed ? "Unable to connect to server, please contact the school." : "Mobile number is not valid.");

				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					}
				});

				builder.show();
		
			}else{
			// Keys carry the record index, so count 2 writes formnu0 and formnu1 and so on for
			// each field; commit writes synchronously before the next screen reads them.
			SharedPreferences.Editor editor = Home.spdetails.edit();
			for(int i = 0; i < count; i++) {
				editor.putString("formnu"+i, formnumber[i]);
				editor.putString("childname"+i,childfullname[i]);
				editor.putString("childclass"+i,childclass[i]);
				editor.putString("submitdate"+i,formsubmitdate[i]);
				editor.putString("session"+i,session[i]);
				
			}
			editor.commit();
			
			System.out.println("kjhg kjhg kjhg");
			
			 // These are the values Home checks on launch; once saved, later launches open
			 // ParentChildPage directly.
			 SharedPreferences.Editor editmo = Home.spmobi.edit();
			 editmo.putString("MobileNo", fullmobilenumber);
			 editmo.putInt("counterv", count);
			 editmo.commit();
			 Intent intent1 = new Intent(IndexPage.this, ParentChildPage.class);
			 intent1.putExtra("count", count);
			 intent1.putExtra("gcmvalue", "gcm");
			 intent1.putExtra("mobileno", fullmobilenumber);
			 startActivityForResult(intent1, 100);
		
		}
		}
	}	
}
