/*
 * Holds the service's shared constants and its request and reply types. TASKIN_M and TASKIN_E are
 * inner classes, so they are built through a V instance, as in (new V()).new TASKIN_E(). Each one
 * creates its own reply object in out, which the handlers fill and attach to the request.
 * TASKIN_E.option selects the work, and data1, data2 and folder hold its operands.
 */
package ralvora.file.explorer.service;

import android.os.Environment;

import ralvora.file.explorer.UI.DATA;

import java.util.ArrayList;
import java.util.List;

public class V {
	/**
	 * Read once when V loads; the three folders below are under it.
	 */
	public static final String			SDCARD						= Environment.getExternalStorageDirectory().toString();
	public static final String			FOLDER_DATA					= SDCARD+"/"+"ralvora.file.explorer"+"/"+"ralvora"+"/"+"data";
	public static final String			FOLDER_ERROR				= SDCARD+"/"+"ralvora.file.explorer"+"/"+"ralvora"+"/"+"error";
	public static final String			FOLDER_TEST					= SDCARD+"/"+"ralvora.file.explorer"+"/"+"ralvora"+"/"+"test";

	public static final int				START						= 1;
	public static final int				STOP						= 0;	
	public static final int				WAITING						= 2;

	public static final int				TASK_M						= 0;
	public static final int				TASK_E						= 1;
	public static final int				TASK_99						= 99;

	public static final int				SLEEP						= 100;	
	public static final int				SLEEP2						= 50;	
	/**
	 * SLEEP3 is the number of milliseconds the service loop sleeps between checks of its queue.
	 */
	public static final int				SLEEP3						= 10;	
	public static final int				SLEEP4						= 1;	
		
	public static final int				PORCEN						= 10;	
	public static final int				PORCE2						= 3;	
	public static final int				PORCE3						= 99;
	public static final int				PORCE4						= 6;
	
	public class TASKIN_M {
		public final int	id			= TASK_M;
		public TASKOUT_M	out;
		public TASKIN_M(){
			this.out = new TASKOUT_M();
		}
		public class TASKOUT_M{
			public boolean				valid		= false;
			public boolean				error		= false;
			public String				error_des	= "";
			TASKOUT_M(){
			}
		}
	}

	public class TASKIN_E {
		public final int	id			= TASK_E;

		public static final int		INIT				= 0;

		/**
		 * Each operation has a pair of codes: the *_INIT value (10, 20, 30, 40) starts it, and the
		 * value one higher reports its progress and error.
		 */
		public static final int		DELETE_INIT			= 10;
		public static final int		DELETE				= 11;

		public static final int		MOVE_INIT			= 20;
		public static final int		MOVE				= 21;

		public static final int		COPY_INIT			= 30;
		public static final int		COPY				= 31;

		public static final int		RENAME_INIT			= 40;
		public static final int		RENAME				= 41;

		public int			option		= INIT;

		/**
		 * By default a request is INIT, which lists the sdcard root.
		 */
		public String		folder		= SDCARD;

		public DATA			data1;
		public DATA			data2;

		public TASKOUT_E	out;
		public TASKIN_E(){
			this.data1	= new DATA();
			this.data2	= new DATA();
			this.out	= new TASKOUT_E();
		}
		public class TASKOUT_E{
			public List<DATA>	data					= new ArrayList<DATA>();
			public boolean		error					= false;
			public String		error_des				= "";
			public int 			progress				= 0;
			TASKOUT_E(){
			}
		}
	}
}
