/*
 * Static helpers for the explorer: sorting names, choosing an icon, formatting sizes, appending to
 * a log file and finding the storage roots. The external root comes from the SECONDARY_STORAGE
 * environment variable and counts only when that path exists and can be listed; getParentFolder
 * and isRoot treat both roots as tops with no parent.
 */
package ralvora.file.explorer.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ralvora.file.explorer.R;
import ralvora.file.explorer.service.V;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Utils {
			
	//ORDER BY LIST
	public static String[] orderlist(String[] items) {
			//list
			String[] array = new String[]{};
			if (items != null){array = items;}
			Collator comparador = Collator.getInstance();
			comparador.setStrength(Collator.PRIMARY);
			List<String> data = new ArrayList<String>();
			for (int x=0; x<array.length; x++){
				int y = 0;
				// Insertion sort: each name goes before the first kept name it compares less than,
				// so equal names keep their input order; PRIMARY strength ignores case and
				// accents, so "a" and "A" count as equal.
				for (y = 0; y < data.size(); y++) {
		    	     int resultado = comparador.compare(array[x], data.get(y));
		    	     if (resultado < 0) {break;}     
				}
				data.add(y, array[x]);      
			}
			//set to array: the caller's array is sorted in place and returned
			for (int x=0; x<array.length; x++){
				array[x] = data.get(x);
			}
			return array;
	}		

	//BITMAP FOR EVERY ICON
	public static Bitmap getBitmap(Context context, DATA data){
		// Checks run in order and the last match wins: a path equal to V.SDCARD gets the phone
		// icon even though its type is "DIR".
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder_document);         
		if (data.type.equals("DIR")) 		{bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder);}      		
		if (data.type.equals("UNKNOW")) 	{bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder_unknow);}
		if (data.type.contains("video")) 	{bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder_video);}
		if (data.type.contains("audio")) 	{bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder_music);}
		if (data.type.contains("image")) 	{bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder_image);}
		if (data.type.contains("text")) 	{bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder_text);}		
		if (data.path.equals(V.SDCARD)) 		{bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder_phone);}		
		if (data.path.equals(getSdcard()))  {bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder_sdcard);}		
		return bitmap;
	}
	
	//GET SIZE FILE
	public static String getSizeFile(int pos){
		// Uses units of 10,000 and 10 bytes: 1,234,567 gives p = 123, "0123", "01.23 Mb"; 5,000
		// gives p = 0, then 500 and "05.00 Kb"; under 10 bytes gives "". From 100,000,000 up only
		// p's last four digits show.
		int p = pos/10000;
		String sp = "0000"+p;
		sp = sp.substring(sp.length()-4,sp.length());
		String data = 	sp.substring(0,2)+"."+
				sp.substring(2,4)+" Mb";
		if (p == 0){
			p = pos/10;
			sp = "0000"+p;
			sp = sp.substring(sp.length()-4,sp.length());
			data = sp.substring(0,2)+"."+
				sp.substring(2,4)+" Kb";
			if (p == 0){data = "";}
		}		
		return data;
	}
	
	//WRITE LOG
	public static void writeLog(String file, String log){
		try {   
	        // true appends, so each call adds a timestamped line plus blank lines; any error, such
	        // as a missing folder, is ignored.
	        FileWriter fichero = new FileWriter(file, true);
	        PrintWriter pw = new PrintWriter(fichero);	
			pw.println(new Timestamp((new Date()).getTime())+" : "+ log +"\r\n\r\n");    	
	        fichero.close();
	    } catch (Exception e) {
	    }    	
	}
	
	//GET PARENT FOLDER
	public static String getParentFolder(String folder){				
		// Returns "" for either storage root and for a path with no parent, marking the top of
		// navigation.
		String parent = new File(folder).getParent();
		if (parent == null){parent = "";}
		if (folder.equals(V.SDCARD)){parent = "";}	
		if (folder.equals(Utils.getSdcard())){parent = "";}
		return parent;
	}
	//GET ROOT FOLDER
	public static boolean isRoot(String folder){		
		// Reduces to: folder is "", or folder is V.SDCARD while validSdcard() is false.
		return (folder.equals(V.SDCARD) && !validSdcard()) || (folder.equals("") && validSdcard()) || (folder.equals("") && !validSdcard());
	}	
	//IS VALID SDCARD WITH FILES
	public static boolean validSdcard(){
		boolean b = false;
		try{
			// getenv gives null when the variable is unset; new File(null) then throws and the
			// catch leaves false.
			String s = System.getenv("SECONDARY_STORAGE");	
			if (new File(s).exists()){
				String[] list = new File(s).list(new FilenameFilter()  {		
					public boolean accept(File dir, String filename) {
						return new File(dir, filename).isDirectory();
					}
				});
				if (list != null){b =  true;}
			}
		}catch (Exception e) {}	
		return b;
	}
	//get sdcard path
	public static String getSdcard(){
		String sdcard = "";
		try{
			String s = System.getenv("SECONDARY_STORAGE");	
			if (new File(s).exists()){
				String[] list = new File(s).list(new FilenameFilter()  {		
					public boolean accept(File dir, String filename) {
						return new File(dir, filename).isDirectory();
					}
				});
				// The path counts only if list() succeeds; a card with no subfolders still gives
				// an empty, non-null list.
				if (list != null){sdcard = s;}
			}
		}catch (Exception e) {}	
		return sdcard;
	}	
}
