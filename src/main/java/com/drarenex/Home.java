/*
 * Entry screen that decides whether the user must look up a mobile number or can go straight to
 * the saved records. On create it checks the server and sender constants, opens three preference
 * stores into static fields that IndexPage also writes through, and opens ParentChildPage at once
 * if a mobile number was saved by an earlier lookup. Otherwise the login image opens IndexPage
 * when a connection exists. Result codes coming back from either child screen decide whether Home
 * closes too, so an exit chosen deeper in the stack unwinds to here.
 */
package com.drarenex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import org.ksoap2.serialization.SoapObject;

public class Home extends Activity {
	ProgressDialog pd;
	ImageView login;
	int AppCounter, AppCounter1;
	
	static boolean active0=false;
	
	/**
	 * Assigned only in onCreate and only when the configuration check passes; IndexPage writes
	 * through spmobi and spdetails, so Home must have been created first.
	 */
	public static SharedPreferences sp1,spmobi,spdetails;
	public static SharedPreferences.Editor Ed;
	ConnectionDetector cd;
	String GCMPassChangeSP,GCMPassChangeSP1,device_id;
	int ver1,ver;AlertDialogManager alert = new AlertDialogManager();
	private static String NAMESPACE,URL,SOAP_ACTION,METHOD_NAME;
	SoapObject result,soapObject;
	/**
	 * exiting takes the "exit" extra of the launching intent; the value 10 makes onActivityResult
	 * finish this screen.
	 */
	int AppCounterVal=0,appTime = 0,exiting;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("inside on create");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_home);
		System.out.println("after view created");
		
		login = (ImageView)findViewById(R.id.imageView1);
		
		cd = new ConnectionDetector(getApplicationContext()); // Connection detector class 		
		System.out.println("Internet Connection is OK");			
		
		// Server URL and GCM sender ID must both be configured
		if (CommonUtilities.SERVER_URL != null && CommonUtilities.SENDER_ID != null
				&& CommonUtilities.SERVER_URL.length() != 0 && CommonUtilities.SENDER_ID.length() != 0) {				
			
			System.out.println("Server Data is ok");
			
			sp1 = this.getSharedPreferences("Login", MODE_PRIVATE);		
			ver1 = sp1.getInt("ver1", 0);
			
			GCMPassChangeSP1 = sp1.getString("PassChange", null);
			System.out.println("Server Data is ok------");
			
			//Check version	
			int oldver = sp1.getInt("ver1", 0);
			System.out.println("oldver = "+ oldver);
			if(oldver!=0){
				System.out.println("inside oldver!=0");					
				System.out.println("oldver = "+ oldver);	
				int version=1;
				try {
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					version = pInfo.versionCode;
					System.out.println("Newver = "+ version);
						
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				System.out.println("new version = "+ version);					
			}
			 
			// spmobi keeps the saved number ("MobileNo") and record count ("counterv"); spdetails
			// keeps the per-record fields that IndexPage writes under indexed keys.
			spmobi = getSharedPreferences("ParentChild1", MODE_PRIVATE);
			spdetails = getSharedPreferences("ParentChild21", MODE_PRIVATE);
			String mobi = spmobi.getString("MobileNo", null);
			int count = spmobi.getInt("counterv", 0);
			System.out.println("count---"+count);
			// A saved number exists only after a successful lookup in IndexPage, so the login
			// screen is skipped and the stored count and number are passed on.
			if (mobi!= null)
			{
				Intent i1 = new Intent(this, ParentChildPage.class);
				i1.putExtra("count", count);
				i1.putExtra("mobileno", mobi);
				startActivityForResult(i1, 100);
			}
			
			System.out.println("before loginbtn");
			
			login.setOnClickListener(new View.OnClickListener() {					
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {	
					
					// Connectivity is checked at click time, so a connection that drops after
					// start is still caught here.
					if (!cd.isConnectingToInternet()) {
						AlertDialog.Builder bilder = new AlertDialog.Builder(Home.this);
			      		bilder.setMessage("Please check your network connection.");	 
			      		bilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
			      		{
			      			public void onClick(DialogInterface dialog, int which) 
			      			{
			      				
			      			}
			      		});
			      		bilder.show();
					}else {						
						Intent intent = new Intent(Home.this,IndexPage.class);
						startActivityForResult(intent, 100);
					}
				}
			});											
			
		} 
		else {
			// sender id or server url is empty
			alert.showAlertDialog(Home.this, "Configuration Error!","Please set your Server URL and GCM Sender ID",false);
			
		}	
	}
				
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This reads the intent that started Home, not the returned data; if it carries any extras
		// at all, Home finishes whatever the result code.
		Intent intent1 = getIntent();
		Bundle extras1 = intent1.getExtras();
		if (extras1 != null) {  
			exiting = extras1.getInt("exit");
			System.out.println("email email Home---"+exiting);				
			finish();	
		}
		System.out.println("count---&&&&&Home********"+resultCode);
		// For example, the exit image in IndexPage sets 200 and finishes, and Home then finishes
		// as well, closing both screens.
		if(resultCode == 200||exiting == 10){
			finish();		            
		}
	}
	
	@Override	
	public void onPause() {
		super.onPause();
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}
}
