/*
 * Shows the admission status of one application form to a parent. The form number, child name and
 * session arrive as Intent extras, and a cached row from Database_admissionstatus replaces them
 * when the extra "rows" is positive. With no connection the screen shows only those values and
 * stops there. Otherwise it starts WorkerTaskAdmissionMessage, which calls the
 * MessageAdmisssionDetail SOAP method on a background thread. When that call succeeds,
 * onPostExecute shows the first returned message and date and replaces the cached row for that
 * form, so the next offline visit sees the newest status. A static active flag, set in onStart and
 * cleared in onStop, makes a second instance started while one is running finish itself.
 */
package com.drarenex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Admission_Status extends Activity {

	public static String StudentC;
	private static int myProgress;
	public static String name;
	static String regId;
	
	private ProgressBar progressBar;
	public static final int progress_bar_type = 0;
	private ProgressDialog pDialog;
	ImageView Submit_Staus,backbtn;
	Button studentname;
	int row;
	ImageView exitbtn;
	/**
	 * Static, so all instances share it; onCreate builds a new one every time, before any code
	 * reads it.
	 */
	static Database_admissionstatus admisiondatabase;
	String formnumner,messages,submiteddate,childname,childclass,session,updated;
	public static SharedPreferences prefs;
	SoapObject result,soapObject;
	ConnectionDetector cd;
	Boolean GCMPageStatus;
	/**
	 * Parallel arrays that the worker fills, with one slot for each child of the SOAP response;
	 * only index 0 is ever shown or stored.
	 */
	String []formno,messagetext,lastupdate;
	AlertDialogManager alert = new AlertDialogManager();
	private Handler myHandler = new Handler();
	Handler handler,handler1;
	ProgressDialog show,show2;
	String formn;
	TextView tv1,tv2,message,lastupdatetext;
	AsyncTask<Void, Void, Void> mRegisterTask;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.admissionstatus);
        System.out.println("Inside SHOWassigment");
        
        backbtn = (ImageView)findViewById(R.id.imageView1);
        exitbtn = (ImageView) findViewById(R.id.imageView2);
        
        
        backbtn.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
            	// The back button finishes without setting a result, so the caller gets the
            	// default result code rather than 200.
            	Admission_Status.this.finish();
            	
            }
        });
        
        exitbtn.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
            	// Code 200 goes back to whichever activity started this one for a result; this
            	// class finishes when it receives 200 in onActivityResult, so screens built the
            	// same way can close one after another.
            	Admission_Status.this.setResult(200);
                finish();
                
            }
        });
        System.out.println("after imgbtn");
        cd = new ConnectionDetector(getApplicationContext());
        tv1 = (TextView)findViewById(R.id.textView1);
        tv2 = (TextView)findViewById(R.id.textView2);
        studentname = (Button)findViewById(R.id.studentname);
        message = (TextView) findViewById(R.id.message);
        lastupdatetext = (TextView) findViewById(R.id.lastupdate);
        Intent i = getIntent();
		Bundle b = i.getExtras();
		// Without extras, every field below stays null and row stays 0, so neither cache lookup
		// runs.
		if(b!=null)
		{
			formnumner = b.getString("formno");
			childname = b.getString("childnames");
			childclass = b.getString("childclass");
			submiteddate = b.getString("formsubmited");
			session = b.getString("session");
			
			System.out.println("formnumner formnumner--"+formnumner);
			System.out.println("childname childname--"+childname);
			System.out.println("childclass childclass--"+childclass);
			System.out.println("submiteddate submiteddate--"+submiteddate);
			System.out.println("session session--"+session);
			
		}
        
		
		// Opened before the cache lookups below; the constructor opens a writable database
		// straight away.
		admisiondatabase = new Database_admissionstatus(getApplicationContext());
		
		if(b!=null)
		{
			// A positive row means the caller found a stored entry for formn; at 0 the values from
			// the extras are used as they are.
			row  = b.getInt("rows");
			formn = b.getString("formn");
			System.out.println("row row admission--"+row);
			System.out.println("formn formn formn--"+formn);
		}
		
		// Offline branch: it only shows values already on hand and returns before any network call
		// is made.
		if(!cd.isConnectingToInternet())
        {
            Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_LONG).show();
            
            if(row>0)
            {
            	
            	// The cached row overrides the values from the extras; childclass and submiteddate
            	// are never read from the cache.
            	ArrayList<HashMap<String, String>> mylist = admisiondatabase.selectAdmission(formn);
    	   		System.out.println("value of mylist is:"+mylist);
    	   		HashMap<String, String> map = mylist.get(0);
    	   		System.out.println("value of map is:"+map);
    	   		
    	   		formnumner = map.get("formno");
    	   		childname = map.get("childnames");
    	   		
    	   		// The cache key is "sessiontime", the column name, not "session" as in the extras.
    	   		session = map.get("sessiontime");
			
    	   		messages = map.get("message_text");
    	   		updated = map.get("lastupdated");
    	   		System.out.println("messages messages--"+messages);
            }
            // With no cached row, messages and updated stay null, so only the student line carries
            // values from the extras.
            studentname.setText(formnumner+" - "+childname);
            message.setText(messages);
            lastupdatetext.setText(updated);
			
            // Returning here is what stops the worker from starting when offline.
            return;
        }
		 
        else
		{
        	 // The same lookup as the offline branch, so the request below sends the cached
        	 // session and form number when a cached row exists.
        	 if(row>0)
             {
             	
             	ArrayList<HashMap<String, String>> mylist = admisiondatabase.selectAdmission(formn);
     	   		System.out.println("value of mylist is:"+mylist);
     	   		HashMap<String, String> map = mylist.get(0);
    	   		System.out.println("value of map is:"+map);
    	   		formnumner = map.get("formno");
    	   		childname = map.get("childnames");
    	   		
    	   		session = map.get("sessiontime");
			
    	   		messages = map.get("message_text");
    	   		updated = map.get("lastupdated");
    	   		
             }
        	System.out.println("child name----"+childname);
        	 studentname.setText(formnumner+" - "+childname);
        	 
		// The worker reads the session and formnumner fields, so they must be final before
		// execute, and it writes its results back into fields of this activity.
		workermessage = new WorkerTaskAdmissionMessage();
	       	workermessage.execute();
		}
	}
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	
	    	                    if(resultCode==200)
	                       {
	    		                   finish( );
	                       }
	    }
		public void onBackPressed()
		{
			
			finish( );
		}
		  /**
		   * Static across instances: the first instance to start sets it, and any instance that
		   * starts while it is still true finishes.
		   */
		  static boolean active = false;
			@Override
			  public void onStart() { 
			    super.onStart();
			    // Example: screen A starts and sets active to true; screen B starts on top, sees
			    // true and finishes. A's onStop later clears the flag.
			    if(active)
			    	finish( );
			    else
			    	active = true;
			   
			  }
			 protected void onDestroy() {
				
				 super.onDestroy();
				 
				 
				 
			   }
			 
			 @Override
			  public void onStop() { 
			    super.onStop(); 
			    
			    // Cleared here so that the next instance to start is not finished at once.
			    active = false;
			    
			  }
			 WorkerTaskAdmissionMessage workermessage;
			 ProgressDialog pd;
				/**
				 * Assigned in doInBackground each time, just before the request is built.
				 */
				private static String SOAP_ACTION; 
				private static String METHOD_NAME;
				private static String NAMESPACE, URL;
				private class WorkerTaskAdmissionMessage extends AsyncTask<String, Void, String> {
						
					/**
					 * Holds either "true" or "exception"; onPostExecute reads this field rather
					 * than its parameter, which carries the same value.
					 */
					String authenticated = "true";
					String exceptiontext;
					int count = 0;
					/**
					 * Only slot 0 is used. The loop overwrites it on every pass, so after three
					 * children it holds the third child's FormNo.
					 */
					String[] BlankText = new String[5];
					
					
					@Override
					protected void onPreExecute() {
					// An indeterminate dialog that cannot be cancelled and stays up until
					// onPostExecute dismisses it.
					pd = ProgressDialog.show(Admission_Status.this, "", "Loading...", true, false);
						
					}

					@SuppressLint("ShowToast")
					@Override
					protected String doInBackground(String... arg0) {

							SOAP_ACTION="http://tempuri.org/MessageAdmisssionDetail";

							 NAMESPACE = "http://tempuri.org/";

							 METHOD_NAME = "MessageAdmisssionDetail";

							 URL ="https://m.portal.example/webservice/webservice_admission.asmx";
							 
						 SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
						 
						 // ClientId is always "20"; Session and Formno come from the fields set in
						 // onCreate.
						 request.addProperty("ClientId", "20");
						 request.addProperty("Session", session);
						 request.addProperty("Formno", formnumner);
						
						 
						 System.out.println("Session --"+ session +"\n"+" Formno--"+formnumner);
						 
						 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					        
							envelope.setOutputSoapObject(request);

							// Makes ksoap2 format the request the way .NET web services expect.
							envelope.dotNet = true;
							try{ 
							HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
							System.out.println("Before SOAP_ACTION");
							androidHttpTransport.call(SOAP_ACTION, envelope);
							System.out.println("Before envelope.getResponse");
							// A response that is not a SoapObject makes this cast throw, which the
							// catch below turns into the exception path.
							SoapObject response = (SoapObject) envelope.getResponse();
							System.out.println("Before");
							 count = response.getPropertyCount();
							 System.out.println("count"+ count);
							
							// Reached only after the cast has already succeeded, so this check
							// just logs.
							if (!(response instanceof SoapObject)) {
								System.out.println("sahkajshk");
							}
							else{
								System.out.println("xxxxxxxxxxxxxxxxxxxxx inside getChild");
							}
							// Arrays sized to count; when count is 0 they are empty and the loop
							// below does not run.
							formno = new String[count];
							messagetext = new String[count];
							lastupdate = new String[count];
							
							for (int i = 0; i < count; i++) {
								
								System.out.println("date date--");
								// Each child must carry FormNo, Message and Date; if one is
								// missing, getProperty throws and the whole task takes the
								// exception path.
								soapObject = (SoapObject) response.getProperty(i);
								formno[i] = soapObject.getProperty("FormNo").toString();
								BlankText[0] = soapObject.getProperty("FormNo").toString();
								messagetext[i] = soapObject.getProperty("Message").toString();
								System.out.println("date date--");
								lastupdate[i] = soapObject.getProperty("Date").toString();
								
								System.out.println("date date--"+lastupdate[0]);
							}
					
					
						}catch(Exception e){
								// Any failure (network, cast or missing property) lands here and
								// is reported with one generic dialog.
								authenticated = "exception";
								exceptiontext = "Exeption in IndexPage "+e.toString();

								
						}
						return authenticated;
						
						
					}
					 
					@SuppressLint("ShowToast")
					@Override
					protected void onPostExecute(String result) {
						// Dismissed before the branches so that the dialog never outlives the
						// task.
						pd.dismiss();
						
						// The exception case is checked first because count and BlankText are not
						// reliable after a failure.
						if(authenticated.equals("exception"))
						{
							
							AlertDialog.Builder builder = new AlertDialog.Builder(Admission_Status.this);
							builder.setMessage("Unable to connect to server, please contact the school.");
							builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									
									return;
								}
							});
							builder.show();

						}
						else if(count == 0 || BlankText[0].toUpperCase().equals("BLANK"))
						{
							
							// Shown when the response has no children, or when the last child's
							// FormNo is "BLANK" in any letter case; the count == 0 test runs
							// first, so a null BlankText[0] is never read.
							AlertDialog.Builder builder = new AlertDialog.Builder(Admission_Status.this);
							builder.setMessage("Student Details not available.");
							builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									
									return;
								}
							});
							builder.show();

							
						}
					
						else{ 
							
							// Only the first returned entry is displayed, even when count is
							// greater than 1.
							message.setText(messagetext[0]);
							lastupdatetext.setText(lastupdate[0]);
							
							// Deleting before inserting keeps this path to one row per form
							// number, which the later selectAdmission(...).get(0) reads.
							admisiondatabase.deleteAdmissiondetails(formnumner);
							
							// childname may come from the extras or from the cache; childclass and
							// submiteddate are not stored.
							long inserted = admisiondatabase.insertAdmissiondetais(formnumner,session,childname,messagetext[0],lastupdate[0]);
							System.out.println("inserted inserted"+inserted);
						}
					}
				}
				
	}
