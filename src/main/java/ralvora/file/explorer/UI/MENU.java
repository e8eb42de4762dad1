/*
 * Builds the five entries of the item menu, each pairing a label and icon bitmap with an ACTION_
 * code, and defines the DIALOG_ codes for the dialogs that menu opens.
 */
package ralvora.file.explorer.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ralvora.file.explorer.R;

import java.util.ArrayList;
import java.util.List;

public class MENU {
	
	//dialogs
	public static final int DIALOG_MENU = 0;	
	public static final int DIALOG_DELETE = 1;
	public static final int DIALOG_MOVE = 2;
	public static final int DIALOG_COPY = 3;
	public static final int DIALOG_RENAME = 4;
	public static final int DIALOG_DETAILS = 5;
	
	//actions in menu
	public static final int ACTION_DELETE = 0;
	public static final int ACTION_MOVE = 1;
	public static final int ACTION_COPY = 2;
	public static final int ACTION_RENAME = 3;
	public static final int ACTION_DETAILS = 4;
	
	/**
	 * Each call decodes all five icons again and returns a new list in the fixed order Delete,
	 * Move, Copy, Rename, Details, so a list position equals its ACTION_ value.
	 */
	public List<DATA> getMenuList(Context context){
		List<DATA> list = new ArrayList<DATA>();  
        list.add(new DATA("Delete", BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_delete), MENU.ACTION_DELETE));
        list.add(new DATA("Move", BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_move), MENU.ACTION_MOVE));
        list.add(new DATA("Copy", BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_copy), MENU.ACTION_COPY));
        list.add(new DATA("Rename", BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_rename), MENU.ACTION_RENAME));
        list.add(new DATA("Details", BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_details), MENU.ACTION_DETAILS));
        return list;	
	}
	
	/**
	 * Inner class of MENU, apart from UI.DATA; it is created through a MENU instance, as
	 * getMenuList does.
	 */
	public class DATA{
		public String name = "Menu";
		public Bitmap bitmap = null;		
		public int action = MENU.ACTION_DETAILS;
		
		public DATA(String name, Bitmap bitmap, int action){
			this.name = name;
			this.bitmap = bitmap;			
			this.action = action;
		}
	}
}
