/*
 * Bound service that runs queued requests one at a time on a pool thread. Callers add Object[]
 * requests with SetTask. Element 0 is a String holding TASK_M or TASK_E, and element 1 is the
 * matching TASKIN object. The loop sends the head request to that handler and moves the reply to
 * the finished list, which GetTask drains oldest first. When mATb is false the loop runs, and
 * setting it to true stops the loop.
 */
package ralvora.file.explorer.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class service extends Service{
	private final IBinder				mBinder				= new MyBinder();
	private volatile boolean			mATb				= false;
	private TASK_M						mTASK_M;
	private TASK_E						mTASK_E;
	/**
	 * Only the loop thread takes requests from the head; both lists are synchronized because
	 * callers add and remove entries from other threads.
	 */
	private List<Object[]>				mTASK				= Collections.synchronizedList(new ArrayList<Object[]>());
	private List<Object[]>				mTASKEND			= Collections.synchronizedList(new ArrayList<Object[]>());
	private AsyncTask<String, String, String[]>	mAT;

	@Override
	public void onCreate(){
		super.onCreate();
		init();
	}
	public void SetTask(Object[] object){
		if(object != null){
			mTASK.add(object);
		}
	}
	/**
	 * Returns and removes the oldest finished reply, or returns null when none is ready.
	 */
	public Object[] GetTask(){
		Object[] object = null;
		if(mTASKEND.size() > 0){
			object = mTASKEND.get(0);
			Integer.valueOf((String)object[0]);
		
			mTASKEND.remove(0);

			Log.i("service task", "size : "+mTASK.size());
		}
		return object;
	}
	public int GetTaskSize(){
		return mTASK.size();
	}
	public int GetTaskSizeEND(){
		return mTASKEND.size();
	}
	public void cancel(int id){
		switch(id){
		case V.TASK_M:		mTASK_M.cancel(id);									break;
		case V.TASK_E:		mTASK_E.cancel(id);									break;
		// Setting mATb to true ends the polling loop, and only onCreate starts a new one; onDestroy
		// ends it too.
		case V.TASK_99:		mTASK_M.cancel(id);mTASK_E.cancel(id);mATb = true;	break;
		}
	}
	@Override
	public void onDestroy(){
		mTASK_M.cancel(V.TASK_M);
		mTASK_E.cancel(V.TASK_E);
		mATb = true;
		super.onDestroy();
	}
	public class MyBinder extends Binder{
		public service getService(){
			return service.this;
		}
	}
	@Override
	public IBinder onBind(Intent arg0){
		return mBinder;
	}
	private void init(){
		mTASK_M	= new TASK_M(new String[0]);
		mTASK_E	= new TASK_E(new String[0]);
		// onPreExecute runs inside executeOnExecutor and sets this back to false before the loop
		// starts.
		mATb	= true;
		mAT 	= new asyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	}
	class asyncTask extends AsyncTask<String, String, String[]>{
		private int			option 			= -1;
		private Object[]	object			= null;
		private int			count			= 0;

		@Override
	    protected String[] doInBackground(String... args){
			while(!mATb){
				// Short pause between polls of the task queue
			    try {Thread.sleep(V.SLEEP3);}
			    catch (Exception e){}
			    if(mTASK.size() > 0){
			    	// Any id other than TASK_M or TASK_E leaves the request unchanged, so it still
			    	// moves to the finished list.
			    	option	= Integer.valueOf((String)mTASK.get(0)[0]);
			    	object	= mTASK.get(0);
			    	switch(option){
			    	case V.TASK_M: object = mTASK_M.Task(object);break;
			    	case V.TASK_E: object = mTASK_E.Task(object);break;
			    	}
					if(object != null){
						// The head is removed only after its handler returns; the *_INIT handlers
						// just start an AT, so long file work does not hold up the queue.
						mTASK.remove(0);
						mTASKEND.add(object);
					}
			    }
			    Log.i("service", "progress.............: "+count++);
			}
	        return args;
	    }
		@Override
		protected void onPreExecute(){
			mATb = false;
		}
		@Override
	    protected void onProgressUpdate(String... progress){}
		@Override
		protected void onPostExecute(String[] args){
			mATb = true;
		}
	}
}
