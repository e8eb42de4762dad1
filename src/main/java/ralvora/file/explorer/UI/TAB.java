/*
 * Tab kind constants for DATATAB.type, plus two int fields tab1 and tab2 starting at 0.
 */
package ralvora.file.explorer.UI;

public class TAB {
	
	public static final int TAB_TYPE_EXPLORE = 0;
	public static final int TAB_TYPE_SEARCH = 1;
	
	public int tab1 = 0;
	public int tab2 = 0;
	
}
