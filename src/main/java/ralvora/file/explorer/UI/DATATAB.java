/*
 * Holds one tab's state: its name, folder, kind from TAB, the listed entries, two DATA slots data1
 * and data2, and the layout showing them.
 */
package ralvora.file.explorer.UI;

import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class DATATAB {
	public String name = "Tab";
	public String folder = "";
	public int type = TAB.TAB_TYPE_EXPLORE;
	public List<DATA> data = new ArrayList<DATA>();
	public DATA data1 = new DATA();
	public DATA data2 = new DATA();
	public LinearLayout layout;
	public DATATAB(){	
	}
	
	public DATATAB(String name, String folder, int type){
		this.name = name;
		this.folder = folder;
		this.type = type;
	}	
}
