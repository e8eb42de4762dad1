/*
 * Pre-checks for the copy, delete, move and rename dialogs: each returns a RETURN with valid false
 * and a message for a blank name or a clash on disk, else valid true.
 */
package ralvora.file.explorer.UI;

import java.io.File;

public class Valid {
	
	public static RETURN COPY(DATA data1, DATA data2){
		RETURN r = new Valid().new RETURN(true, "");		
		//blank name
		if (data2.namei.equals("")){
			r.valid = false;
			r.msg = "Blank name";
		}else{
			//file already exist
			if (new File(data2.path).exists()){
				r.valid = false;
				r.msg = "File already exists";				
			}
		}		
		return r;
	}
	
	public static RETURN DELETE(DATA data1){
		RETURN r = new Valid().new RETURN(true, "");		
		//blank name
		if (data1.namei.equals("")){
			r.valid = false;
			r.msg = "Blank name";
		}else{
			//file not exist
			if (!new File(data1.path).exists()){
				r.valid = false;
				r.msg = "File does not exist";
			}
		}		
		return r;
	}
	
	public static RETURN MOVE(DATA data1, DATA data2){
		RETURN r = new Valid().new RETURN(true, "");		
		//blank name
		if (data1.namei.equals("")){
			r.valid = false;
			r.msg = "Blank name";
		}else{
			//file already exist
			if (new File(data2.folder + File.separator + data1.namei).exists()){
				r.valid = false;
				r.msg = "File already exists";				
			}
		}		
		return r;
	}
	
	public static RETURN RENAME(DATA data1, DATA data2){
		// Only rename gives a message on success, "Renamed"; the others leave it empty.
		RETURN r = new Valid().new RETURN(true, "Renamed");		
		//blank name
		if (data2.namei.equals("")){
			r.valid = false;
			r.msg = "Blank name";
		}else{
			//file already exist
			if (new File(data1.folder + File.separator + data2.namei).exists()){
				r.valid = false;
				r.msg = "File already exists";				
			}
		}		
		return r;
	}	
	public class RETURN{
		public boolean valid = true;
		public String msg = "";
		RETURN(boolean valid, String msg){
			this.valid = valid;
			this.msg = msg;
		}
	}
}
