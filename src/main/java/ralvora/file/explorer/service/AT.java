/*
 * Runs one delete, move, copy or rename on a pool thread, chosen by the option code passed to the
 * constructor, which starts the work at once. Each operation sets progress to 0 first and to 100
 * at the end, and copying updates it as bytes are written. A failed copy or rename sets error, and
 * so does a move of a folder into itself. Pollers read mATb, progress and error, which are
 * volatile because the work thread writes them.
 */
package ralvora.file.explorer.service;

import android.os.AsyncTask;

import ralvora.file.explorer.UI.DATA;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs one file operation on an AsyncTask started by the constructor. Callers poll mATb for
 * V.START/V.STOP and read progress (0 to 100), and error once progress is 100.
 */
public class AT{
	/**
	 * Set to START in onPreExecute, which runs inside executeOnExecutor, so it is already START
	 * when the constructor returns; it becomes STOP once onPostExecute runs after the work.
	 */
	public volatile int	mATb		= 0;
	private int			option		= -1;
	private DATA		data1;
	private DATA		data2;
	public volatile int	progress	= 0;
	public volatile boolean	error	= false;
	private AsyncTask<String, String, String[]>	mAT;

	public AT(int option,DATA data1,DATA data2){
		this.option		= option;
		this.data1		= data1;
		this.data2		= data2;
		mAT = new asyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	}

	class asyncTask extends AsyncTask<String, String, String[]>{
		@Override
	    protected String[] doInBackground(String... args){
			// An option code outside the four *_INIT values does nothing, so progress stays 0 and
			// error stays false.
			switch(option){
				case V.TASKIN_E.DELETE_INIT:	DELETE();		break;
				case V.TASKIN_E.MOVE_INIT:		MOVE();			break;
				case V.TASKIN_E.COPY_INIT:		COPY();			break;
				case V.TASKIN_E.RENAME_INIT:	RENAME();		break;
			}
	        return args;
	    }
		@Override
		protected void onPreExecute(){
			mATb = V.START;
		}
		@Override
		protected void onPostExecute(String[] args){
			mATb = V.STOP;
		}
	}

	private void DELETE(){
		progress = 0;
		File folder = new File(data1.path);
		// File.delete removes only an empty directory, so a directory's contents are emptied
		// first; a plain file is deleted directly by the next line.
		if(folder.isDirectory()) DELETE2(folder);
		folder.delete();
		progress = 100;
	}

	private void DELETE2(File folder){
		File[] files = folder.listFiles();
		// Depth first: each subdirectory is emptied before its own delete call, so every delete
		// meets an empty folder.
		for(int x = 0; x < files.length; x++){
			if(files[x].isDirectory()){
				DELETE2(files[x]);
			}
			files[x].delete();
		}
	}

	private void MOVE(){
		progress = 0;
		// The copy keeps the source name inside data2.folder, and data2.namei is not used. DELETE
		// then removes data1.path, only when the copy worked. A folder is not moved into itself,
		// since DELETE would remove the copy too.
		error = (data2.folder + File.separator).startsWith(data1.path + File.separator);
		if(!error) COPY2(data1.folder,data1.namei,data2.folder,data1.namei);
		// After the copy has left progress near 99, DELETE resets it to 0 and then sets it to 100.
		if(!error) DELETE();
		progress = 100;
	}

	private void COPY(){
		progress = 0;
		COPY2(data1.folder,data1.namei,data2.folder,data2.namei);
		progress = 100;
	}

	private void COPY2(String fold1, String file1, String fold2, String file2){
        File sourceLocation	= new File (fold1 + File.separator + file1);
        File targetLocation	= new File (fold2 + File.separator + file2);
        // If source is a directory then we need to recurse
        if (sourceLocation.isDirectory()){
        	// Subdirectories are copied first and plain files second, each through a recursive
        	// call that keeps the child's name.
        	String[] children = sourceLocation.list(new FilenameFilter(){
	    		@Override
	    		public boolean accept(File dir, String filename){
	    		    return new File(dir, filename).isDirectory();
	    		}
			});
            // mkdir makes one level only; its parent is data2.folder, or a folder made by the
            // calling level.
            if(!targetLocation.exists()) targetLocation.mkdir();
            for(int i = 0; i < children.length; i++){
                COPY2(fold1 + File.separator + file1, children[i], fold2 + File.separator + file2, children[i]);
            }
            children = sourceLocation.list(new FilenameFilter(){
	    		@Override
	    		public boolean accept(File dir, String filename){
	    		    return !new File(dir, filename).isDirectory();
	    		}
			});
            for(int i = 0; i < children.length; i++){
                COPY2(fold1 + File.separator + file1, children[i], fold2 + File.separator + file2, children[i]);
            }
        }else{
            InputStream in  = null;
            OutputStream out= null;
            try{
            	float mbytes	= 0;
            	float longitud	= new File(fold1 + File.separator + file1).length();
                in  = new FileInputStream(new File(fold1 + File.separator + file1));
                // FileOutputStream replaces the content of an existing target file.
                out = new FileOutputStream(new File(fold2 + File.separator + file2));
                byte[] buf = new byte[1024];
                int l;
                while((l = in.read(buf))>0){
                	out.write(buf, 0, l);
                	mbytes += l;
                	// For a 2048-byte file, the first 1024-byte chunk gives 100*1024/2048 - 1 =
                	// 49, and the last gives 99; only COPY or MOVE set it to 100. An empty file
                	// skips the loop.
                	progress= (int) (100.0F*mbytes/longitud) - 1;
                }
                in.close();
                out.close();
            }catch (Exception e){
            	// Error stays true, but the remaining siblings are still copied by the caller's
            	// loop.
            	error = true;
            	if(in != null) try{in.close();}catch(Exception e2){}
            	if(out != null) try{out.close();}catch(Exception e2){}
            }
        }
    }

	private void RENAME(){
		progress = 0;
		try{
			// renameTo reports failure by returning false, which becomes error = true.
			error = !(new File(data1.path)).renameTo(new File(data2.path));
			progress = 100;
		}catch(Exception e){
			error = true;
			progress = 100;
		}
	}
}
