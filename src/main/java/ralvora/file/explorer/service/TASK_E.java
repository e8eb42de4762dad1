package ralvora.file.explorer.service;

import ralvora.file.explorer.UI.DATA;
import ralvora.file.explorer.UI.Utils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Handles explorer requests, where object[1] must be a V.TASKIN_E. Each *_INIT option starts an
 * AT, and the matching plain option copies that AT's current progress and error into the reply.
 */
public class TASK_E{
	private V.TASKIN_E	mdata;
	private AT			mAT;
	public TASK_E(String[] data){
		this.mdata = (new V()).new TASKIN_E();
	}
	public Object[] Task(Object[] object){
		V.TASKIN_E	objectIN	= (V.TASKIN_E)object[1];
		    // This is cleared on every call so a reply does not carry the previous message.
		    mdata.out.error_des	= "";
		switch(objectIN.option){
			case V.TASKIN_E.INIT:			objectIN.folder = init(objectIN.folder);															break;
			case V.TASKIN_E.DELETE_INIT:	actionInit(objectIN.option,objectIN.data1,objectIN.data2);						break;
			case V.TASKIN_E.DELETE:			action();																		break;
			case V.TASKIN_E.MOVE_INIT:		actionInit(objectIN.option,objectIN.data1,objectIN.data2);						break;
			case V.TASKIN_E.MOVE:			action();																		break;
			case V.TASKIN_E.COPY_INIT:		actionInit(objectIN.option,objectIN.data1,objectIN.data2);						break;
			case V.TASKIN_E.COPY:			action();																		break;
			case V.TASKIN_E.RENAME_INIT:	actionInit(objectIN.option,objectIN.data1,objectIN.data2);						break;
			case V.TASKIN_E.RENAME:			action();																		break;
			default:						mdata.out.error_des	= "bad!";													break;
		}
		Runtime.getRuntime().gc();
	    // Every reply refers to the same out object, so a later call changes what earlier replies
	    // show.
	    objectIN.out		= mdata.out; 
		return new Object[]{object[0],objectIN};
	}

	public boolean cancel(int id){
		return true;
	}

	private String init(String folder){
		mdata.out.data.clear();
		// An empty folder asks for the roots. With a valid sdcard, two root entries are returned;
		// otherwise V.SDCARD is listed. Returns the folder listed ("" for the roots).
		if(folder.equals("")){
			if(!Utils.validSdcard()) folder = V.SDCARD;
			else{
				mdata.out.data.add(new DATA(V.SDCARD,""));
				mdata.out.data.add(new DATA(Utils.getSdcard(),""));
				return folder;
			}
		}
		File dir = new File(folder);
		String[] children = dir.list(new FilenameFilter(){
    		@Override
    		public boolean accept(File dir, String filename){
    		    return new File(dir, filename).exists();
    		}
		});
		children = Utils.orderlist(children);
	    for(int x = 0; x < children.length; x++){
	    	DATA data = new DATA(folder, children[x]);
	        mdata.out.data.add(data);
	    }
	    mdata.out.error_des= "Inited!";
	    return folder;
	}

	private void actionInit(int option, DATA data1, DATA data2){
		mAT = new AT(option,data1,data2);
	}

	/**
	 * A prior *_INIT request is required, since mAT is only assigned there.
	 */
	private void action(){
		mdata.out.progress = mAT.progress;
		mdata.out.error = mAT.error;
	}
}
