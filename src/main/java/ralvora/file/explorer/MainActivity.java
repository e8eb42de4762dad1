/*
 * Startup screen that binds to the background service, queues one check task for it and opens the
 * Explorer activity once the service's reply reports valid. An AsyncTask loop on a pool thread
 * hands queued {tag, payload} arrays to the service, takes its replies and passes them to the UI
 * thread through publishProgress, where TASKUI_M reads them. The loop, the binding and the launch
 * share mATb and mUI.status: mATb ends the loop, and status STOP makes the next onResume release
 * the service and close this activity. Config changes carry mUI over through
 * onRetainNonConfigurationInstance and LoadInit.
 */
package ralvora.file.explorer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import ralvora.file.explorer.UI.VIEW;
import ralvora.file.explorer.service.V;
import ralvora.file.explorer.service.service;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
	
	private service mservice;
	private ServiceConnection mConnection;
	private AsyncTask<String, String, String[]> mAT;
	/**
	 * Loop flag: 0 means no loop is running, 1 means the loop runs (set in onPreExecute), 2 means
	 * the loop is asked to end and leaves at its next check.
	 */
	private int mATb = 0;
	/**
	 * Tasks waiting for the service, each as {tag string, payload}; added on the UI thread and
	 * taken from the front by the loop.
	 */
	private List<Object[]> mTASKfUI = new ArrayList<Object[]>();
	/**
	 * Status and valid flag that outlive a config change; a fresh instance starts with status 0,
	 * which is START.
	 */
	private VIEW.VIEW_M mUI = new VIEW().new VIEW_M();

	private TextView mtext1_main;
			
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		//INIT VIEW
		mtext1_main = (TextView)findViewById(R.id.text1_main);				
		
		//INIT		
		LoadInit();
			
		//MAIN UI TASK
		UITASK_M();
	}
	
	//START
	protected void start(){		
		if (mUI.status != VIEW.VIEW_M.STOP){
			// Setting status STOP lets this block run at most once and makes the next onResume
			// release the service and close this activity.
			mATb = 2;
			mUI.status = VIEW.VIEW_M.STOP;
		    Intent intent = new Intent(this,Explorer.class);
		    intent.putExtra("id", "xx");
		    startActivity(intent);
		}		
	}
	
	//UI TASK	
	private void UITASK_M(){
		V.TASKIN_M objectIN = new V().new TASKIN_M();				
		mTASKfUI.add(new Object[]{"0",objectIN});		
	}
	
	//UITASK		
	private void TASKUI(){	
	}
	
	//UITASK 0
	private void TASKUI_M(Object[] object){
		V.TASKIN_M objectIN = (V.TASKIN_M)object[1];
		
		//SHARED INFO
		mUI.valid = objectIN.out.valid;
		
		// valid comes only from the service's reply; when it is false the text stays as it is and
		// the loop goes on polling.
		if (mUI.valid){
			mtext1_main.setText("Ready!");   
			start();				
		}				
	}	
	//------------------------------------------------------------------------------------
		
	//EVENTS
	@Override
	public void onResume() {
		//STOP WORKERS	
		if (mUI != null && mUI.status == VIEW.VIEW_M.STOP){
			// Back from Explorer: the activity releases the service, ends the loop and closes
			// instead of showing again.
			if (mservice !=  null) {mservice.cancel(V.TASK_99);};
			if (mConnection != null){unbindService(mConnection);}
			mATb = 2;				
			onDestroy();
			finish();
		}else{
			//LAUNCH ASYNCTASK
			if (mATb == 0) {mAT = new asyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);}
			super.onResume();	
		}
	}	
	@Override
	public void onPause() {		
		// The loop ends on pause; onPostExecute then sets mATb back to 0 so a later onResume can
		// start a new one.
		mATb = 2;	
		super.onPause();
	}	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}		
	
	//ASYNCTASK: updateGUI
	class asyncTask extends AsyncTask<String, String, String[]>{
		private int option = -1;private volatile Object[] object = null;		
		@Override
		protected String[] doInBackground(String... arg0) {			
	        //-processing loop
			while (mATb == 1) {
				//--main loop time --> miliseconds:
				try {Thread.sleep(V.SLEEP);	} catch (Exception e) {} 				
				// Once the loop is asked to end, no reply is taken: it may already be Explorer's.
				if (mservice != null && mATb == 1){
					// Only one queued task is sent per pass, so n queued tasks take n sleeps to
					// reach the service.
					if (mTASKfUI.size() > 0){						
						mservice.SetTask(mTASKfUI.get(0));
						mTASKfUI.remove(0);						
					}						
					// Filled on the background thread and read in onProgressUpdate on the UI
					// thread, which empties it; a new reply is taken only once it is empty.
					if (object == null) {object = mservice.GetTask();}				
				}else{object = null;}								
				// Runs on every pass, even with no reply, so onProgressUpdate and TASKUI run once
				// per V.SLEEP interval.
				publishProgress(arg0);
			}
            return arg0;
        }
		@Override
		protected void onProgressUpdate(String... values) {			
			//AT TASK 0
			if (object != null){				
				// The reply's first element is read as a decimal tag string; non-numeric text
				// throws NumberFormatException on the UI thread.
				option = Integer.valueOf((String)object[0]);
				switch (option){
					case V.TASK_M:{TASKUI_M(object);}break;
				}
				object = null;
			}
			//TASK UI
			TASKUI();			
			Log.i("asynctask : main", "progress");
		}
		@Override
		protected void onPreExecute() {
			mATb = 1;
		}	
		@Override
		protected void onPostExecute(String[] result) {
			mATb = 0;
		}				
	}	
		
	
	//SERVICES	****************************************************************
	private void bindservice(){
		//bid service
		mConnection = new ServiceConnection() {			
			@Override
			public void onServiceConnected(ComponentName className, IBinder binder) {
				mservice = ((service.MyBinder)binder).getService();
			}			
			@Override
			public void onServiceDisconnected(ComponentName className) {				
				mservice = null;
			}
		};
        // BIND_AUTO_CREATE starts the service if it is not running; mservice stays null until
        // onServiceConnected, and the loop skips every service call until then.
        bindService(new Intent(MainActivity.this, service.class), mConnection , Context.BIND_AUTO_CREATE);
	}
	
	//EVENTS BUTTONS PUSH -->
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean back = false;
	     switch (keyCode) {
	         case KeyEvent.KEYCODE_BACK:
	     		// Back tears down the same way as onResume after Explorer, and returning true
	     		// keeps the key from being passed on.
	     		if (mservice !=  null){mservice.cancel(V.TASK_99);};
	     		if (mConnection != null){unbindService(mConnection);}
	     		mATb = 2;
	     		onDestroy();
	     		finish();
	     		back = true;
        	 break;
	         default:
	        	 back = super.onKeyDown(keyCode, event);
         }         
         return back;
     }	
	 //-<---------------
	
	//SAVE STATE
	@Override
	public Object onRetainNonConfigurationInstance(){
		// The next instance reads mUI back from element 0 in LoadInit; this instance's service
		// binding and loop are released first, and the next one binds its own.
		Object[] list = new Object[]{mUI};
		if (mservice != null){mservice.cancel(V.TASK_99);};
		if (mConnection != null){unbindService(mConnection);}
		mATb = 2;
		return list;
	}	
	
	//INIT LOAD APP
	public void LoadInit(){				
        //get -->		
        Object data = getLastNonConfigurationInstance(); 
        if (data != null){  
        	Object[] list = (Object[])data;    		       	
        	mUI = (VIEW.VIEW_M)list[0];        	
        }
        // executeOnExecutor runs onPreExecute at once on this thread, setting mATb to 1, so the
        // mATb == 0 checks here and in onResume see 1 right after a launch.
        if (mUI.status != VIEW.VIEW_M.STOP){        
			//SERVICES
			bindservice();
			//LAUNCH ASYNCTASK
			if (mATb == 0) {mAT = new asyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);}						
	        //set debug cautch
	        Thread.setDefaultUncaughtExceptionHandler(new cautch());
		}
	}
	
	/**
	 * Writes each uncaught stack trace to error.txt in V.FOLDER_ERROR; any write error is ignored.
	 * Then the handler that was there before takes the exception, which on a device ends the process.
	 */
	public static class cautch implements Thread.UncaughtExceptionHandler{		
		private final Thread.UncaughtExceptionHandler mdefault = Thread.getDefaultUncaughtExceptionHandler();
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {                    
	        try {                        
	            // FileWriter without append truncates the file, so only the latest trace is kept.
	            FileWriter fstream = new FileWriter(V.FOLDER_ERROR+"/"+"error.txt");
	            BufferedWriter out = new BufferedWriter(fstream);
	            Writer result = new StringWriter();
	            PrintWriter printWriter = new PrintWriter(result);
	            ex.printStackTrace(printWriter);
	            String stacktrace = result.toString();
	            out.write(stacktrace+"\r\n"+"\r\n");				                        
	            printWriter.close();
	            // Closing the buffered writer flushes it; the trace reaches the file only here.
	            out.close();                            
	        } catch (Exception e) {}                
	        if (mdefault != null) {mdefault.uncaughtException(thread, ex);}
	    }
	}	
}
