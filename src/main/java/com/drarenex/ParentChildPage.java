/*
 * Shows one button per child, using the form details that Home stored in Home.spdetails. Each
 * button opens Admission_Status: with full form details when online, or with the count of cached
 * rows for that form number when offline. onCreate first checks the form number saved under
 * "PassChange" in Home.sp1 and jumps straight to Admission_Status if the local database already
 * has rows for it. It then builds the buttons and, when connected, handles GCM registration. A
 * result code of 200 from a started screen finishes this one and passes 200 back, so a whole chain
 * of screens can close.
 */
package com.drarenex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import org.ksoap2.serialization.SoapObject;

// * This is show to Child name on this 
//page ,their are two key or username together *parent contact number + @drarenex          

public class ParentChildPage extends Activity
{
	AlertDialogManager alert=new AlertDialogManager();
    String TotalChild,ClassName,membertype,stuname,sturollno;
    TextView tv1,tv2;
    ConnectionDetector cd;
	ImageView backbtn,exitBtn;
	/**
	 * Static editor shared across instances; creatbutton points it at the "transalert"
	 * preferences.
	 */
	public static SharedPreferences.Editor Ed;
	ProgressDialog pd;
	/**
	 * Opened on "ParentChild" in onCreate, but creatbutton reassigns it to "transalert".
	 */
	public static SharedPreferences sp2;
	public static String name,mobilenum; 
	static String regId;
	String buttonName,gcmval,stuclass,stucode,forn;
	//for dynamic button
	int counter; 
	String[] formnumber;
	String[] childfullname;
	String[] childclass;
	String[] formsubmitdate;
	String[] session;
	
	
	
	private static String SOAP_ACTION;
    private static String URL,METHOD_NAME,NAMESPACE;
	
	SoapObject soapObject;

	    
   	// Asynctask
	AsyncTask<Void, Void, Void> mRegisterTask;
	
	
/* GCM work start*/ 
    private final BroadcastReceiver mHandleMessageReceiver =
        new BroadcastReceiver()
{
	  @Override
      public void onReceive(Context context, Intent intent)
 {
		  	System.out.println("Inside BroadcastReceiver");
           // The pushed message is only logged; the wake lock below is acquired and released at
           // once.
           String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
		  	    System.out.println("Inside BroadcastReceiver newMessage ="+newMessage);
           // Waking up mobile if it is sleeping
           WakeLocker.acquire(getApplicationContext());
		  	System.out.println("Inside BroadcastReceiver WakeLocker.acquire");
           // Releasing wake lock
           WakeLocker.release();
		  	System.out.println("Inside BroadcastReceiver WakeLocker.release");
      }
};/*GCM work end*/ 
/**
 * Static and assigned in onCreate, so the back and exit dialogs rely on onCreate having run.
 */
static Database_admissionstatus admissiondb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("inside busparentchild");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.parentchildpagelayout);
		
		pd = ProgressDialog.show(this, "","Loading...", true, false);	
		cd=new ConnectionDetector(getApplicationContext());	
		sp2 = getSharedPreferences("ParentChild", MODE_PRIVATE);
		// Reads Home's static preferences, so Home must have set Home.sp1 before this activity
		// starts.
		String GCMPassChangeSP1=Home.sp1.getString("PassChange",null);
		
		System.out.println("Server Data is ok------"+GCMPassChangeSP1);
		System.out.println("Gcmpasssp1 Gcmpasssp1--"+GCMPassChangeSP1);
		
		tv1=(TextView)findViewById(R.id.textView1);
		tv2=(TextView)findViewById(R.id.textView2);
		backbtn = (ImageView)findViewById(R.id.imageView1);
		exitBtn = (ImageView)findViewById(R.id.imageView2);
		backbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        ParentChildPage.this);
 
                // set dialog message
                alertDialogBuilder.setMessage("Do you want to enter another mobile number.");
                alertDialogBuilder.setCancelable(false).setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, close
                                // current activity
                            	finish();
                            	
                            	// finish() only schedules the close, so this clearing still runs
                            	// in the same click.
                            	SharedPreferences sp = getSharedPreferences("ParentChild1", MODE_PRIVATE);
        						SharedPreferences.Editor Ed = sp.edit();
        						Ed.clear();
        						Ed.commit();
        						SharedPreferences sp12 = getSharedPreferences("ParentChild21", MODE_PRIVATE);
        						SharedPreferences.Editor Ed12 = sp12.edit();
        						Ed12.clear();
        						Ed12.commit();
        						// Removes every cached admission row, so a later offline tap on a
        						// child button shows the connection toast.
        						admissiondb.deleteall_admissiondetails(); 
                            	
                            }
                          })
                        .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                dialog.cancel();
                            }
                        });
 
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
 
                // show it
                alertDialog.show();
			}
		});
		
		exitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(ParentChildPage.this, Home.class);
		           intent.putExtra("exit", 10);
		           // Sets result 200 as well, so a caller that treats 200 as in onActivityResult
		           // below also finishes.
		           startActivityForResult(intent,100);
				setResult(200);
				finish();
				
			}
		});
	
		
		// Keeps the text before the first colon, so "123:xyz" gives "123". When nothing was
		// stored, forn stays null.
		if(GCMPassChangeSP1!=null)
		forn = GCMPassChangeSP1.split(":")[0].trim();
		
		admissiondb = new Database_admissionstatus(getApplicationContext());
		
		
		int row=admissiondb.countAdmissiondetails(forn);
		System.out.println("row row row row-----"+row);
		// With cached rows, the Login preferences are cleared and Admission_Status is opened.
		// onCreate does not return here, so the child buttons are still built behind it.
		if(row>0)
		{
			SharedPreferences sp13 = getSharedPreferences("Login", MODE_PRIVATE);
			SharedPreferences.Editor Ed13 = sp13.edit();
			Ed13.clear();
			Ed13.commit();
			Intent intent12= new Intent(ParentChildPage.this, Admission_Status.class);
			intent12.putExtra("rows", row);
			intent12.putExtra("formn", forn);
	        startActivityForResult(intent12, 100);
			
		}
		
		
		
		Intent intent1 =getIntent();
		Bundle extras = intent1.getExtras();
		if(extras !=null)
		{ 
			// Without extras, counter keeps its default of 0. The arrays are then empty and no
			// buttons are made, but creatbutton still dismisses the progress dialog.
			counter = extras.getInt("count");
			mobilenum = extras.getString("mobileno");
			gcmval  = extras.getString("gcmvalue");
			
			System.out.println("counter counter ---"+counter);
			System.out.println("mobilenum mobilenum ---"+mobilenum);
			System.out.println("gcmval gcmval ---"+gcmval);
			
		}
		
		// Server user name is the mobile number plus a suffix: "12345" gives "12345@drarenex".
		name = mobilenum + "@drarenex";
		// All five arrays share index i, which is also the id given to that child's button.
		formnumber     = new String[counter];
		childfullname  = new String[counter];
		childclass     = new String[counter];
		formsubmitdate = new String[counter]; 
		session		   = new String[counter]; 
		System.out.println("counter counter ---");
		for(int i=0;i<counter;i++ )
		{
			
			// Keys are numbered from 0, e.g. "formnu0" to "formnu2" for a count of 3. A missing
			// key gives null, which shows as "null" in the button text.
			formnumber[i]      = Home.spdetails.getString("formnu"+i,null);
			childfullname[i]   = Home.spdetails.getString("childname"+i,null);
			System.out.println("childfullname childfullname --"+childfullname[i]);
			childclass[i]      = Home.spdetails.getString("childclass"+i,null);
			formsubmitdate[i]  = Home.spdetails.getString("submitdate"+i,null);
			session[i]  	   = Home.spdetails.getString("session"+i,null);
			
			System.out.println("session session --"+session[i]);
			
		}
		// Must come after pd is shown, because creatbutton dismisses it.
		creatbutton();
		
		
		/* GCM work start*/		 
		
		if(cd.isConnectingToInternet()){
		
	    GCMRegistrar.checkDevice(this);
	    GCMRegistrar.checkManifest(this);
	    registerReceiver(mHandleMessageReceiver,new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
	    // GCMRegistrar returns an empty string when the device has no registration, which makes
	    // the length test below skip the server call.
	    regId = GCMRegistrar.getRegistrationId(this);
		
		System.out.println("regId before if= "+regId);
		// A non-null gcmvalue forces a fresh GCM registration; otherwise the stored id, if any, is
		// sent to the server only if not yet registered there.
		if (gcmval != null) 
		{
			 GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
			 String regId3 = GCMRegistrar.getRegistrationId(this);
			 System.out.println("reg Id = "+regId3);
		} 
		else
		{
			   String regId2 = GCMRegistrar.getRegistrationId(this);
			   System.out.println("regId = "+regId2);
			   // name and mobilenum are the static fields set earlier in onCreate, so they are
			   // read when the task runs.
			   if (regId.length() > 0 && !GCMRegistrar.isRegisteredOnServer(this)) 
			   {
				   System.out.println("Sending data to server......");
				   mRegisterTask = new AsyncTask<Void, Void, Void>() 
				   {
		                @Override
		                protected Void doInBackground(Void... params)
		                {
		                	
		                	// Register on our server
		                    // On server creates a new user
		                	ServerUtilities.register(ParentChildPage.this, name, mobilenum, regId);
		                	
		                	return null;
		                }
	
		                @Override
		                protected void onPostExecute(Void result) 
		                {
		                    // Clearing the field keeps onDestroy from cancelling a task that has
		                    // already finished.
		                    mRegisterTask = null;
		                }
				   };
				   mRegisterTask.execute(null, null, null);
			   }	   
		
		}
	}
		
		else {
			Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_LONG).show();
			
		}
    /* GCM work end*/
		
		
}
	
	public void creatbutton(){
		// Each child's details are copied from Home.spdetails into "transalert" under the same key
		// names, and a commit is made on every pass.
		sp2 = getSharedPreferences("transalert", MODE_PRIVATE);
		Ed = sp2.edit();
		LinearLayout linear=(LinearLayout)findViewById(R.id.main);
		linear.setGravity(Gravity.CENTER);
		 System.out.println("for loop for dynamic button");
		 for(int i=0;i<counter;i++)
		 {
		
		//just to size configuration
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		//adding layout
		
		Button btn=new Button(this);
		
		// The id is the array index, so the click handler can turn view.getId() back into the
		// child's position.
		btn.setId(i);
		final int id_ = btn.getId();
		
		// For form "A1" and child "B", the text reads "A1 - B".
		btn.setText( formnumber[i]+ " - " + childfullname[i]);
		btn.setBackgroundResource(R.drawable.studentbutanname);
		btn.setTextColor(Color.parseColor("#034262"));
		linear.addView(btn,params);
		Button b=(Button)findViewById(id_); 
		b.setOnClickListener(new View.OnClickListener(){
		
			
			public void onClick(View view) {
				
			// Connectivity is checked at tap time, not when the button is built.
			if(cd.isConnectingToInternet())
			{
				int buttid =view.getId();
		    
			    Intent intent= new Intent(ParentChildPage.this, Admission_Status.class);
				intent.putExtra("formno",formnumber[buttid] );
				intent.putExtra("childnames",childfullname[buttid] );
				intent.putExtra("childclass",childclass[buttid] );
				intent.putExtra("formsubmited",formsubmitdate[buttid] );
				intent.putExtra("session",session[buttid] );
				startActivityForResult(intent,100);

			}
			else{
				int buttid =view.getId();
				// String.valueOf turns a null form number into the text "null" before the cached
				// rows are counted.
				String forn = String.valueOf(formnumber[buttid]);
				
				System.out.println("forn forn forn-----"+forn);
				
				// Only the row count and form number are passed here, unlike the online branch,
				// which passes the full form details.
				int row=admissiondb.countAdmissiondetails(forn);
				
				System.out.println("row row row row-----"+row);
				if(row>0)
				{
					Intent intent12= new Intent(ParentChildPage.this, Admission_Status.class);
					intent12.putExtra("rows", row);
					intent12.putExtra("formn", forn);
			        startActivityForResult(intent12, 100);
					
				}
				else
				{
					Toast.makeText(ParentChildPage.this, "Please check your internet connection.", Toast.LENGTH_LONG).show();
					
				}
			}
			
			}
		
		});
		System.out.println("LinearLayout ");
		
		Button btn1=new Button(this);
		// An empty spacer button follows each child button.
		btn1.setBackgroundResource(R.drawable.blank);
		linear.addView(btn1,params);
		Ed.putString("formnu"+i, formnumber[i]);
		Ed.putString("childname"+i, childfullname[i]);
		Ed.putString("childclass"+i, childclass[i]);
		Ed.putString("submitdate"+i, formsubmitdate[i]);
		Ed.putString("session"+i, session[i]);
		Ed.commit();
		 }
		// Runs even when counter is 0, so the loading dialog always closes.
		pd.dismiss();
		
	}
	


@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	System.out.println("resultCode resultCode--parentchild" + resultCode);

	// 200 means a later screen asked the whole chain to close. This activity finishes and passes
	// the same code back to its caller.
	if (resultCode == 200) {
		setResult(200);
		finish();
	}
}

	@Override
	public void onBackPressed() {
		// Same prompt and clearing as the back image: pressing back never leaves this screen
		// without confirming.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                ParentChildPage.this);
 
        // set dialog message
        alertDialogBuilder.setMessage("Do you want to enter another mobile number.");
        alertDialogBuilder.setCancelable(false).setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, close
                        // current activity
                        finish();
                        
                        SharedPreferences sp = getSharedPreferences("ParentChild1", MODE_PRIVATE);
						SharedPreferences.Editor Ed = sp.edit();
						Ed.clear();
						Ed.commit();
						
						SharedPreferences sp12 = getSharedPreferences("ParentChild21", MODE_PRIVATE);
						SharedPreferences.Editor Ed12 = sp12.edit();
						Ed12.clear();
						Ed12.commit();
						
						admissiondb.deleteall_admissiondetails();
                    }
                  })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                });
 
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
 
        // show it
        alertDialog.show();
			}
	/* GCM work start*/	
	@Override
    protected void onDestroy() 
    {
		// Stops a GCM server registration still in flight when the screen goes away.
		if (mRegisterTask != null) 
	    {
			mRegisterTask.cancel(true);
		}
		           
	       try 
	       {
	          // If onCreate ran offline, the receiver was never registered and this call throws.
	          // The catch logs it, but GCMRegistrar.onDestroy is then skipped because it sits in
	          // the same try.
	          unregisterReceiver(mHandleMessageReceiver);
	          GCMRegistrar.onDestroy(this);
		  }
	       catch (Exception e) 
	       {
	          Log.e("UnRegister Receiver Error", "> " + e.getMessage());			
		  }
	       
	      super.onDestroy();  
    }
	
	/**
	 * Static, so the flag is shared by every instance of this activity.
	 */
	static boolean active = false;
	@Override
	public void onStart()
	{
	    super.onStart();
	    
	    // If another instance has started and not yet stopped, this one closes itself. With
	    // instance A visible, a new instance B finishes in its own onStart.
	    if (active) finish();
	    
	    else active = true;
		
	}
	
	@Override
	public void onStop()
	{
	    super.onStop();
	    // Reset on stop so that the next start is allowed to proceed.
	    active = false;
	}
	/* GCM work end*/
}
