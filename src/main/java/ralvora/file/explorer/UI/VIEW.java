package ralvora.file.explorer.UI;

import java.util.ArrayList;
import java.util.List;

public class VIEW {
	
	/**
	 * Explorer screen state: tabs, their listings and the state machine.
	 */
	public class VIEW_E{
		public boolean exitb = false;
		public boolean initb = false;	
		/*tabs*/
		public TAB tab = new TAB();
		/*data tabs*/
		public List<DATATAB> datatab = new ArrayList<DATATAB>();
		public int xdata = 0;
		/*state machine*/
		public MACHINE.MachineE machine = new MACHINE().new MachineE();	
		
	}
	
	/**
	 * Survives configuration changes through onRetainNonConfigurationInstance.
	 */
	public class VIEW_M{
		
		/*activity started*/
		public static final int START = 0;
		/*activity stopped*/
		public static final int STOP = 1;
		/*status activity*/
		public int status = 0;
		/*valid -- for start activity*/
		public boolean valid = false;
		
	}
}
