/*
 * Describes one file-system entry: the constructor joins folder and name into path, takes the
 * extension and MIME type, strips the extension for the display name and reads the size. It then
 * overrides these for directories and sets an alias for the two storage roots.
 */
package ralvora.file.explorer.UI;

import android.webkit.MimeTypeMap;

import ralvora.file.explorer.service.V;

import java.io.File;

public class DATA {
	public String path = V.SDCARD;
	public String folder = V.SDCARD;
	public String namei = "";
	public String name = "";
	public String ext = "";
	public String type = "";	
	public int size = 0;
	
	//alias name
	public String alias = "";
	
	public DATA(){		
	}
	public DATA(String folder, String namei){
		// An empty namei makes path the folder itself, as for a storage root.
		this.path = folder+(namei.equals("") ? "" : File.separator+namei);
		this.folder = folder;
		this.namei = namei;
				
		//-----------------------------------
		File f = new File(path);
		ext = MimeTypeMap.getFileExtensionFromUrl( f.getAbsolutePath() );		
		if (ext != null){				
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(ext);
		}
		//-----------------------------------
		if (type == null){type = "UNKNOW";}
		
		if (namei.contains(".") && !f.isDirectory()){				
			// Only the last extension is dropped: "a.b.txt" gives "a.b". A file name without a dot
			// is the name itself.
			name = namei.substring(0,namei.lastIndexOf("."));
		}else{name = namei;}
		size = (int)f.length();
		
		// Directories keep the full name, even with a dot, and get type "DIR" and size 0, which
		// Utils.getBitmap checks.
		if (f.isDirectory()){
			name = namei;
			ext = "";
			type = "DIR";
			size = 0;
		}
		
		if (path.equals(V.SDCARD)  ){alias = "Internal Memory";}
		if (path.equals(Utils.getSdcard())  ){alias = "External Memory";}
	}
}
