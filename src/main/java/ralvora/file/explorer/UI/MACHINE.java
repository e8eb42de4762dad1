/*
 * State machine for the item menu and file-operation dialogs: changeState takes an option and
 * moves state along a fixed table, ignoring any option the current state does not list.
 */
package ralvora.file.explorer.UI;

//state machine
public class MACHINE {
	/**
	 * Inner class, so it is created through a MACHINE instance, as VIEW does with new
	 * MACHINE().new MachineE().
	 */
	public class MachineE{
		
		public static final int STATE_INIT = 0;
		
		/**
		 * Dialog states are spaced by eight, with each dialog's follow-up states numbered just
		 * above it.
		 */
		public static final int STATE_MENU = 64;
		
		public static final int STATE_DIALOG_DELETE = 80;
		public static final int STATE_DIALOG_DELETE_PROGRESS = 81;
		public static final int STATE_DIALOG_MOVE = 88;
		public static final int STATE_DIALOG_MOVE_PROGRESS = 89;
		public static final int STATE_DIALOG_COPY = 96;
		public static final int STATE_DIALOG_COPY_OK = 97;
		public static final int STATE_DIALOG_COPY_PROGRESS = 98;
		public static final int STATE_DIALOG_RENAME = 104;
		public static final int STATE_DIALOG_RENAME_PROGRESS = 105;
		public static final int STATE_DIALOG_DETAILS = 112;
		
		public static final int OPTION_0 = 0;
		public static final int OPTION_1 = 1;		
		public static final int OPTION_2 = 2;
		public static final int OPTION_3 = 3;
		public static final int OPTION_4 = 4;
		public static final int OPTION_5 = 5;
		public static final int OPTION_6 = 6;		
		/**
		 * OPTION_R cancels: from the menu and from each dialog that lists it, it returns to
		 * STATE_INIT; no progress state accepts it.
		 */
		public static final int OPTION_R = 99;	
		
		public int state = STATE_INIT;
		/**
		 * This field is not read by changeState, whose parameter of the same name shadows it.
		 */
		public int option = OPTION_0;
		
		MachineE(){			
		}
		
		/**
		 * Example: from STATE_MENU, OPTION_3 gives STATE_DIALOG_COPY, OPTION_1 gives
		 * STATE_DIALOG_COPY_OK, OPTION_1 again gives STATE_DIALOG_COPY_PROGRESS and a last
		 * OPTION_1 returns to STATE_INIT; copy is the only operation with the extra OK step.
		 */
		public void changeState(int option){
			switch (state){
				case STATE_INIT:{
					switch (option){
						case OPTION_1:{state = STATE_MENU;}break;
					}
				}break;
				case STATE_MENU:{
					switch (option){
						case OPTION_1:{state = STATE_DIALOG_DELETE;}break;
						case OPTION_2:{state = STATE_DIALOG_MOVE;}break;
						case OPTION_3:{state = STATE_DIALOG_COPY;}break;
						case OPTION_4:{state = STATE_DIALOG_RENAME;}break;
						case OPTION_5:{state = STATE_DIALOG_DETAILS;}break;
						case OPTION_R:{state = STATE_INIT;}break;
					}
				}break;
				case STATE_DIALOG_DELETE:{
					switch (option){
						case OPTION_1:{state = STATE_DIALOG_DELETE_PROGRESS;}break;
						case OPTION_R:{state = STATE_INIT;}break;
					}
				}break;				
				case STATE_DIALOG_DELETE_PROGRESS:{
					switch (option){
						case OPTION_1:{state = STATE_INIT;}break;
					}
				}break;
				case STATE_DIALOG_COPY:{
					switch (option){
						case OPTION_1:{state = STATE_DIALOG_COPY_OK;}break;
						case OPTION_R:{state = STATE_INIT;}break;
					}
				}break;
				case STATE_DIALOG_COPY_OK:{
					switch (option){
						case OPTION_1:{state = STATE_DIALOG_COPY_PROGRESS;}break;
						case OPTION_R:{state = STATE_INIT;}break;
					}
				}break;
				case STATE_DIALOG_COPY_PROGRESS:{
					switch (option){
						case OPTION_1:{state = STATE_INIT;}break;
					}
				}break;
				case STATE_DIALOG_MOVE:{
					switch (option){
						case OPTION_1:{state = STATE_DIALOG_MOVE_PROGRESS;}break;
						case OPTION_R:{state = STATE_INIT;}break;
					}
				}break;
				case STATE_DIALOG_MOVE_PROGRESS:{
					switch (option){
						case OPTION_1:{state = STATE_INIT;}break;
					}
				}break;
				case STATE_DIALOG_RENAME:{
					switch (option){
						case OPTION_1:{state = STATE_DIALOG_RENAME_PROGRESS;}break;
						case OPTION_R:{state = STATE_INIT;}break;
					}
				}break;
				case STATE_DIALOG_RENAME_PROGRESS:{
					switch (option){
						case OPTION_1:{state = STATE_INIT;}break;
					}
				}break;
				// Details has no progress step; only OPTION_R leaves it.
				case STATE_DIALOG_DETAILS:{
					switch (option){						
						case OPTION_R:{state = STATE_INIT;}break;
					}
				}break;
			}
		}
	}
}
