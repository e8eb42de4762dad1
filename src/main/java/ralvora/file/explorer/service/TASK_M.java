/*
 * Creates the app's data, error and test folders on the first request and gives every caller the
 * same shared TASKOUT_M. If creation throws, error is set and valid stays false, so the next
 * request tries again.
 */
package ralvora.file.explorer.service;

import java.io.File;

public class TASK_M{
	V.TASKIN_M	mdata;
	public TASK_M(String[] data){
		this.mdata = (new V()).new TASKIN_M();
	}
	public Object[] Task(Object[] object){
		V.TASKIN_M	objectIN		= (V.TASKIN_M)object[1];
		if(!mdata.out.valid)			valid();

	    objectIN.out		= mdata.out; 
		return new Object[]{object[0],objectIN};
	}

	public boolean cancel(int id){
		return true;
	}

	private void valid(){
		try{
			File file = new File(V.FOLDER_DATA);
			if(!file.isDirectory()){
				file.mkdirs();
			}
			file = new File(V.FOLDER_ERROR);
			if(!file.isDirectory()){
				file.mkdirs();
			}
			file = new File(V.FOLDER_TEST);
			if(!file.isDirectory()){
				file.mkdirs();
			}
			mdata.out.valid			= true;
			mdata.out.error_des		= "Inicializated!";
		}catch(Exception e){
			mdata.out.error			= true;
			mdata.out.error_des		= e.toString();
		}
	}
}
