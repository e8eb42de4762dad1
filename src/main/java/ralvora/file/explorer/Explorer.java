/*
 * Runs a file browser screen with tabs of folder listings, driven by a polling loop rather than by
 * callbacks. User actions never touch files directly. They queue request objects in mTASKfUI.
 * After each sleep of V.SLEEP3 ms, an AsyncTask tick on the UI thread hands one queued request to
 * the bound service, takes one finished result back and applies it. Each tick also draws one more
 * row of the current listing, updates the busy icon and bottom strip, and applies a pending
 * state-machine option that opens a dialog or strip. All UI state lives in mUI, which is handed to
 * the next instance on a configuration change.
 */
package ralvora.file.explorer;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import ralvora.file.explorer.UI.DATA;
import ralvora.file.explorer.UI.DATATAB;
import ralvora.file.explorer.UI.MACHINE.MachineE;
import ralvora.file.explorer.UI.MENU;
import ralvora.file.explorer.UI.TAB;
import ralvora.file.explorer.UI.Utils;
import ralvora.file.explorer.UI.VIEW;
import ralvora.file.explorer.UI.Valid;
import ralvora.file.explorer.service.V;
import ralvora.file.explorer.service.service;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields below are shared by UI-thread callbacks and the background loop; that loop's background
 * thread reads only mATb, and everything else runs on the UI thread.
 */
public class Explorer extends FragmentActivity
{
	/**
	 * Pager with one page per entry of mUI.datatab, added in the same order, so the page index
	 * equals the tab index.
	 */
	private ViewPager mppager1;
	/**
	 * Receives page views through addView as tabs are built; it is set on the pager again after
	 * each added page.
	 */
	private MainPagerAdapter pagerAdapter;
	/**
	 * mplinear1 is the tab strip: one child per tab in datatab order, then the "+" view, so child
	 * index equals tab index. mplinear4 is the bottom strip that holds either a progress bar or a
	 * Move/Copy confirm row.
	 */
	private LinearLayout mplinear1, mplinear4;
	/**
	 * mpimage1 shows an animated busy indicator and mpimage2 a refresh button; TASKUI switches the
	 * two in pairs.
	 */
	private ImageView mpimage1, mpimage2;
	/**
	 * Bar of the current strip; null until the first strip with a bar is built, and replaced each
	 * time such a strip is rebuilt.
	 */
	private ProgressBar mbarbar1;

	/**
	 * Bound service instance; null until onServiceConnected and again after a disconnect, and each
	 * use in this class checks for null first.
	 */
	private service mservice;
	/**
	 * Kept so the same connection can be passed to unbindService on exit or before recreation.
	 */
	private ServiceConnection mConnection;

	/**
	 * Loop flag read by the background thread: 0 means no loop, 1 running, 2 asked to stop.
	 * doInBackground leaves its loop once it sees anything but 1.
	 */
	private int mATb = 0;
	/**
	 * Latest loop started by LoadInit or onResume.
	 */
	private AsyncTask<String, String, String[]> mAT;

	/**
	 * Taken from the launching intent's "id" extra, or from the retained array after recreation;
	 * stays empty when the intent has no extras.
	 */
	private String mID = "";
	/**
	 * FIFO of requests built by UITASK_E, each {"1", TASKIN_E}. Only the UI thread touches it:
	 * click handlers and tick code add entries, and onProgressUpdate forwards at most one entry
	 * per tick.
	 */
	private List<Object[]> mTASKfUI = new ArrayList<Object[]>();

	/**
	 * Tabs, listings, the row cursor xdata and state-machine data; the whole object is handed over
	 * across configuration changes, so views rebuilt in onCreate read from it.
	 */
	private VIEW.VIEW_E mUI = new VIEW().new VIEW_E(); // UI

	/**
	 * LoadInit must run before LoadUI because it may swap mUI for the retained one, and LoadUI
	 * then builds views from whatever mUI holds.
	 */
	protected void onCreate(Bundle SavedInstanceState)
	{
		super.onCreate(SavedInstanceState);
		setContentView(R.layout.panel);

		mppager1 = (ViewPager) findViewById(R.id.ppager1);
		pagerAdapter = new MainPagerAdapter();
		mplinear1 = (LinearLayout) findViewById(R.id.plinear1);
		mplinear4 = (LinearLayout) findViewById(R.id.plinear4);
		// The strip starts hidden and appears only when a bar or a confirm row is built into it.
		mplinear4.setVisibility(View.GONE);

		mpimage1 = (ImageView) findViewById(R.id.pimage1);
		mpimage1.setBackgroundResource(R.layout.panelbk5);
		final AnimationDrawable ad = (AnimationDrawable) mpimage1.getBackground();
		// The animation is started from a posted Runnable, on a later pass of the message loop
		// rather than inside onCreate.
		mpimage1.post(new Runnable()
		{
			public void run() { ad.start(); }
		});
		// The busy indicator starts hidden; TASKUI shows it while rows are still being drawn or
		// the service holds tasks.
		mpimage1.setVisibility(View.INVISIBLE);

		mpimage2 = (ImageView) findViewById(R.id.pimage2);

		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		LoadInit();
		// restored comes from the saved-state bundle; when true, LoadUI keeps the tabs already in
		// mUI instead of starting fresh.
		LoadUI(SavedInstanceState != null);
	}

	/**
	 * Wires the refresh button, then builds pages and tabs. A fresh start queues a first listing
	 * request. A restored start instead rewinds mUI.xdata to 0, so TASKUI redraws every row of the
	 * retained listing into the newly inflated page.
	 */
	private void LoadUI(boolean restored)
	{
		mpimage2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Refresh relists the folder of the tab that is active at click time.
				UITASK_E(V.TASKIN_E.INIT, mUI.datatab.get(mUI.tab.tab1).folder);
			}
		});

		LoadUIPager(restored);
		LoadUITab();

		// This first listing request goes through the same queue as any other and is served only
		// once the service is bound and the loop is running.
		if (!restored) { UITASK_E(V.TASKIN_E.INIT, ""); }

		if (restored) { mUI.xdata = 0; }
	}

	/**
	 * Only a fresh start resets the tabs to a single explorer tab at V.SDCARD. Either way each tab
	 * gets a new page view, and its pilinear1 becomes the tab's layout, so rows drawn later go
	 * into this instance's views and not into those of a previous one.
	 */
	private void LoadUIPager(boolean restored)
	{
		if (!restored)
		{
			mUI.datatab.clear();
			mUI.datatab.add(new DATATAB("Explorer", V.SDCARD, TAB.TAB_TYPE_EXPLORE));
		}

		for (int x = 0; x < mUI.datatab.size(); x++)
		{
			View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.paneli, null);
			mUI.datatab.get(x).layout = (LinearLayout) v.findViewById(R.id.pilinear1);
			pagerAdapter.addView(v);
		}

		mppager1.setAdapter(pagerAdapter);
		mppager1.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			public void onPageScrollStateChanged(int state) {}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			public void onPageSelected(int position)
			{
				// Only records the selection; the tab highlight and tab1 follow on the next tick,
				// when TASKUI calls LoadUITab_i.
				mUI.tab.tab2 = position;
			}
		});
		mppager1.setCurrentItem(0);
	}

	/**
	 * Rebuilds the whole tab strip from datatab, appends the "+" view and highlights the selected
	 * tab. Keeping child index equal to tab index is what lets LoadUITab_i find tabs by index.
	 */
	private void LoadUITab()
	{
		mplinear1.removeAllViews();

		for (int x = 0; x < mUI.datatab.size(); x++)
		{
			View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.paneltab, null);
			v.setId(x);
			v.setBackgroundColor(0xff222326);
			// Returning false lets the click listener still fire; the colour change only gives
			// press feedback.
			v.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) { v.setBackgroundColor(0xff414141); }
					else { v.setBackgroundColor(0xff222326); }
					return false;
				}
			});

			// Copied into a final local so each tab's listener keeps its own index.
			final int tabIndex = x;
			v.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Sets the selection and the pager page; the strip highlight changes on the
					// next tick.
					mUI.tab.tab2 = tabIndex;
					mppager1.setCurrentItem(tabIndex);
				}
			});

			TextView t = (TextView) v.findViewById(R.id.tabtext1);
			t.setText(mUI.datatab.get(x).name);
			t.setTextColor(0xff797a7d);

			LinearLayout tablayout1 = (LinearLayout) v.findViewById(R.id.tablayout1);
			// The underline is hidden for every tab here; LoadUITab_i shows it for the selected
			// one.
			tablayout1.setVisibility(View.INVISIBLE);

			mplinear1.addView(v);
		}
		LoadUITab_plus();
		LoadUITab_i();
	}

	/**
	 * Adds the "+" view last in the strip, created with visibility GONE. Its click appends a
	 * search tab at V.SDCARD, adds a page for it, rebuilds the strip and selects the new tab.
	 */
	private void LoadUITab_plus()
	{
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.paneltab, null);
		v.setBackgroundColor(0xff222326);
		v.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) { v.setBackgroundColor(0xff414141); }
				else { v.setBackgroundColor(0xff222326); }
				return false;
			}
		});

		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				mUI.datatab.add(new DATATAB("Search", V.SDCARD, TAB.TAB_TYPE_SEARCH));
				View v = inflater.inflate(R.layout.paneli, null);
				mUI.datatab.get(mUI.datatab.size() - 1).layout = (LinearLayout) v.findViewById(R.id.pilinear1);
				pagerAdapter.addView(v);

				// The adapter is set again so the pager shows the page just added before moving to
				// it.
				mppager1.setAdapter(pagerAdapter);
				mppager1.setCurrentItem(mUI.datatab.size() - 1);
				LoadUITab();
				// Set after LoadUITab, so the next tick's LoadUITab_i moves the highlight to the
				// new tab.
				mUI.tab.tab2 = mUI.datatab.size() - 1;
			}
		});

		TextView t = (TextView) v.findViewById(R.id.tabtext1);
		t.setText("+");
		t.setTextColor(0xff797a7d);

		LinearLayout tablayout1 = (LinearLayout) v.findViewById(R.id.tablayout1);
		tablayout1.setVisibility(View.INVISIBLE);
		v.setVisibility(View.GONE);

		mplinear1.addView(v);
	}

	/**
	 * Moves the highlight from tab1 to tab2 by index into mplinear1: grey text and a hidden
	 * underline for the old tab, white text and a visible underline for the new one. Copying tab2
	 * into tab1 afterwards makes tab1 the tab that later rows and requests use. When both are
	 * equal, the same view is simply highlighted again.
	 */
	private void LoadUITab_i()
	{
		View v = mplinear1.getChildAt(mUI.tab.tab1);
		TextView t = (TextView) v.findViewById(R.id.tabtext1);
		t.setTextColor(0xff797a7d);
		LinearLayout tablayout1 = (LinearLayout) v.findViewById(R.id.tablayout1);
		tablayout1.setVisibility(View.INVISIBLE);

		v = mplinear1.getChildAt(mUI.tab.tab2);
		t = (TextView) v.findViewById(R.id.tabtext1);
		t.setTextColor(0xffffffff);
		tablayout1 = (LinearLayout) v.findViewById(R.id.tablayout1);
		tablayout1.setVisibility(View.VISIBLE);

		mUI.tab.tab1 = mUI.tab.tab2;
	}

	/**
	 * Draws the row at index mUI.xdata of the active tab's listing and advances xdata by one.
	 * TASKUI calls it at most once per tick, so a listing of 50 entries appears over 50 ticks.
	 * Callers must check that xdata is below data.size() first.
	 */
	private void LoadUIData()
	{
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.panelitem, null);
		v.setId(mUI.xdata); // essencial para saber qual objeto pressionado

		View v2 = v.findViewById(R.id.itemrelative1);
		v2.setBackgroundColor(0xff121314);
		v2.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) { v.setBackgroundColor(0xff282828); }
				else { v.setBackgroundColor(0xff121314); }
				return false;
			}
		});

		final int x = mUI.xdata; // indice do item, fixado antes de xdata ser incrementado
		v2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The row is looked up through tab1 at click time, so it acts on the tab that is
				// active when tapped. A "DIR" row relists that folder; anything else becomes data1
				// and is opened with start().
				if (mUI.datatab.get(mUI.tab.tab1).data.get(x).type.equals("DIR"))
				{
					UITASK_E(V.TASKIN_E.INIT, mUI.datatab.get(mUI.tab.tab1).data.get(x).path);
					// The folder is set at once; TASKUI_E_INIT sets it again when the listing
					// arrives.
					mUI.datatab.get(mUI.tab.tab1).folder = mUI.datatab.get(mUI.tab.tab1).data.get(x).path;
				}
				else
				{
					mUI.datatab.get(mUI.tab.tab1).data1 = mUI.datatab.get(mUI.tab.tab1).data.get(x);
					start();
				}
			}
		});

		TextView t = (TextView) v.findViewById(R.id.itemtext1);
		String name = mUI.datatab.get(mUI.tab.tab1).data.get(mUI.xdata).name;
		// A non-empty alias replaces the name shown on the first line.
		if (!mUI.datatab.get(mUI.tab.tab1).data.get(mUI.xdata).alias.equals("")) { name = mUI.datatab.get(mUI.tab.tab1).data.get(mUI.xdata).alias; }
		t.setText(name);

		TextView t2 = (TextView) v.findViewById(R.id.itemtext2);
		// The second line reads the type, a dash, then the size as formatted by Utils.getSizeFile.
		t2.setText(mUI.datatab.get(mUI.tab.tab1).data.get(mUI.xdata).type + " - " + Utils.getSizeFile(mUI.datatab.get(mUI.tab.tab1).data.get(mUI.xdata).size));

		ImageView img = (ImageView) v.findViewById(R.id.itemimage1);
		img.setImageBitmap(Utils.getBitmap(this, mUI.datatab.get(mUI.tab.tab1).data.get(mUI.xdata)));

		Button b = (Button) v.findViewById(R.id.itembutton1);
		// The options button makes the row data1 and posts OPTION_1; the state machine decides on
		// the next tick what to show.
		b.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mUI.datatab.get(mUI.tab.tab1).data1 = mUI.datatab.get(mUI.tab.tab1).data.get(x);
				changeState(MachineE.OPTION_1);
			}
		});

		mUI.datatab.get(mUI.tab.tab1).layout.addView(v);

		mUI.xdata++;
	}

	/**
	 * Builds a request for the service and appends it to mTASKfUI. data1 and data2 of the active
	 * tab are copied into it at this moment, so reassigning them on the tab afterwards does not
	 * reach a request already queued.
	 */
	private void UITASK_E(int option, String folder) // adds to a queue
	{
		V.TASKIN_E objectIN = new V().new TASKIN_E();
		objectIN.option = option;
		objectIN.folder = folder;
		objectIN.data1 = mUI.datatab.get(mUI.tab.tab1).data1;
		objectIN.data2 = mUI.datatab.get(mUI.tab.tab1).data2;

		// "1" is the id that onProgressUpdate reads back, parses to an int and matches against
		// V.TASK_E.
		mTASKfUI.add(new Object[] { "1", objectIN });
	}

	/**
	 * One tick of UI work, run on the UI thread by onProgressUpdate. The order matters: the
	 * highlight moves first so tab1 is current, then at most one row is drawn, then the strip and
	 * icons are updated from the new row count, and the state machine runs last.
	 */
	private void TASKUI()
	{
		if (mUI.tab.tab1 != mUI.tab.tab2) { LoadUITab_i(); }
		if (mUI.xdata < mUI.datatab.get(mUI.tab.tab1).data.size())
		{
			LoadUIData();
			// After LoadUIData, xdata counts the rows drawn, so the bar is fed 1 of 20 after the
			// first row of a 20-entry listing.
			TASKUI_Bar1(mUI.xdata, mUI.datatab.get(mUI.tab.tab1).data.size());
		}
		if (mUI.xdata >= mUI.datatab.get(mUI.tab.tab1).data.size())
		{
			// The strip is hidden once every row is drawn, but only in STATE_INIT, so a confirm
			// row or an operation bar stays up in other states.
			if (mplinear4.getVisibility() == View.VISIBLE && mUI.machine.state == MachineE.STATE_INIT) { mplinear4.setVisibility(View.GONE); }
		}
		// The busy icon shows while the service still holds tasks, or while rows remain to be
		// drawn.
		if (mservice != null && mservice.GetTaskSize() > 0 && mpimage1.getVisibility() != View.VISIBLE)
		{
			mpimage1.setVisibility(View.VISIBLE);
			mpimage2.setVisibility(View.INVISIBLE);
		}
		if (mUI.xdata < mUI.datatab.get(mUI.tab.tab1).data.size() && mpimage1.getVisibility() != View.VISIBLE)
		{
			mpimage1.setVisibility(View.VISIBLE);
			mpimage2.setVisibility(View.INVISIBLE);
		}
		// The refresh button comes back only when the service is idle and all rows are drawn;
		// while mservice is null this branch never runs.
		if (mservice != null && mservice.GetTaskSize() == 0 && mpimage1.getVisibility() == View.VISIBLE && mUI.xdata >= mUI.datatab.get(mUI.tab.tab1).data.size())
		{
			mpimage1.setVisibility(View.INVISIBLE);
			mpimage2.setVisibility(View.VISIBLE);
		}
		// Options posted by clicks are applied here, at most one per tick.
		Machine();
	}

	/**
	 * A par of 1 means the first row was just drawn, so the strip is rebuilt with a bar sized to
	 * max, unless the Move or Copy confirm strip (states 88, 96) is showing. Other values only set
	 * progress, and do nothing before a bar exists.
	 */
	private void TASKUI_Bar1(int par, int max)
	{
		if (par == 1 && mUI.machine.state != MachineE.STATE_DIALOG_MOVE && mUI.machine.state != MachineE.STATE_DIALOG_COPY)
		{
			mplinear4.setVisibility(View.VISIBLE);
			mplinear4.removeAllViews();

			View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.panelbar, null);
			v.setId(0);

			mbarbar1 = (ProgressBar) v.findViewById(R.id.barbar1);
			// The maximum is the listing size, so progress counts the rows drawn; the operation
			// strips use a range of 0 to 100 instead.
			mbarbar1.setMax(max);
			mbarbar1.setSecondaryProgress(max);
			mplinear4.addView(v);
		}
		if (mbarbar1 != null) { mbarbar1.setProgress(par); }
	}

	/**
	 * Applies the option posted by changeState: the machine moves to a new state, and the switch
	 * builds the matching dialog or strip. A state without a case changes nothing on screen.
	 */
	private void Machine()
	{
		if (mUI.machine.option != 0)
		{
			mUI.machine.changeState(mUI.machine.option);
			switch (mUI.machine.state)
			{
				// STATE_INIT hides the strip, which removes a confirm row or a finished bar.
				case MachineE.STATE_INIT:
					mplinear4.setVisibility(View.GONE);
					break;

				case MachineE.STATE_MENU:
					show(MENU.DIALOG_MENU);
					break;
				case MachineE.STATE_DIALOG_DELETE:
					show(MENU.DIALOG_DELETE);
					break;
				case MachineE.STATE_DIALOG_DELETE_PROGRESS:
					DIALOG_DELETE_PROGRESS();
					break;
				case MachineE.STATE_DIALOG_MOVE:
					DIALOG_MOVE();
					break;
				case MachineE.STATE_DIALOG_MOVE_PROGRESS:
					DIALOG_MOVE_PROGRESS();
					break;
				case MachineE.STATE_DIALOG_COPY:
					DIALOG_COPY();
					break;
				case MachineE.STATE_DIALOG_COPY_OK:
					show(MENU.DIALOG_COPY);
					break;
				case MachineE.STATE_DIALOG_COPY_PROGRESS:
					DIALOG_COPY_PROGRESS();
					break;
				case MachineE.STATE_DIALOG_RENAME:
					show(MENU.DIALOG_RENAME);
					break;
				case MachineE.STATE_DIALOG_RENAME_PROGRESS:
					DIALOG_RENAME_PROGRESS();
					break;
				case MachineE.STATE_DIALOG_DETAILS:
					show(MENU.DIALOG_DETAILS);
					break;
			}
			// Cleared so the option is applied once. A second changeState before a tick replaces
			// an option not yet applied.
			mUI.machine.option = 0;
		}
	}

	/**
	 * Only records the option; Machine applies it on the next tick, and of two calls before a tick
	 * the last one wins.
	 */
	private void changeState(int option) { mUI.machine.option = option; }

	/**
	 * Dispatches a service result by its request option. An INIT result replaces the listing, each
	 * *_INIT reply starts the matching operation, and each operation reply carries progress and,
	 * except for delete, an error flag. Options without a case are ignored.
	 */
	private void TASKUI_E(Object[] object)
	{
		V.TASKIN_E objectIN = (V.TASKIN_E) object[1];
		switch (objectIN.option)
		{
			case V.TASKIN_E.INIT:
				TASKUI_E_INIT(objectIN.out.data, objectIN.folder);
				break;

			case V.TASKIN_E.DELETE_INIT:
				TASKUI_E_DELETE_INIT();
				break;
			case V.TASKIN_E.DELETE:
				TASKUI_E_DELETE(objectIN.out.progress);
				break;

			case V.TASKIN_E.MOVE_INIT:
				TASKUI_E_MOVE_INIT();
				break;
			case V.TASKIN_E.MOVE:
				TASKUI_E_MOVE(objectIN.out.progress, objectIN.out.error);
				break;

			case V.TASKIN_E.COPY_INIT:
				TASKUI_E_COPY_INIT();
				break;
			case V.TASKIN_E.COPY:
				TASKUI_E_COPY(objectIN.out.progress, objectIN.out.error);
				break;

			case V.TASKIN_E.RENAME_INIT:
				TASKUI_E_RENAME_INIT();
				break;
			case V.TASKIN_E.RENAME:
				TASKUI_E_RENAME(objectIN.out.progress, objectIN.out.error);
				break;
		}
	}

	/**
	 * Replaces the listing of the active tab with the service's result and clears the rows on
	 * screen. Setting xdata to 0 makes TASKUI redraw from the first entry, one per tick. The
	 * result goes to tab1 as it is at reply time, not necessarily the tab that sent the request.
	 */
	private void TASKUI_E_INIT(List<DATA> data, String folder)
	{
		mUI.datatab.get(mUI.tab.tab1).layout.removeAllViews();
		mUI.datatab.get(mUI.tab.tab1).data.clear();
		// addAll fills the tab's own list instance, so the tab keeps no reference to the result's
		// list.
		mUI.datatab.get(mUI.tab.tab1).data.addAll(data);
		mUI.xdata = 0;

		mUI.datatab.get(mUI.tab.tab1).folder = folder;
	}

	/************************* delete *************************/

	private void TASKUI_E_DELETE_INIT() { UITASK_E(V.TASKIN_E.DELETE, V.SDCARD); }

	/**
	 * Progress protocol shared by delete, move, copy and rename. Each partial result re-queues the
	 * same option to poll again. A value of 100 or more ends the loop, tells whether move, copy
	 * or rename failed, requests option 1 and relists a folder. Delete relists the folder of
	 * data1; the others relist the folder of data2.
	 */
	private void TASKUI_E_DELETE(int progress)
	{
		if (progress >= 100)
		{
			msg("The file has been deleted");
			mbarbar1.setProgress(progress);
			changeState(MachineE.OPTION_1);
			UITASK_E(V.TASKIN_E.INIT, mUI.datatab.get(mUI.tab.tab1).data1.folder);
		}
		else
		{
			mbarbar1.setProgress(progress);
			UITASK_E(V.TASKIN_E.DELETE, V.SDCARD);
		}
	}

	/************************** move **************************/

	private void TASKUI_E_MOVE_INIT() { UITASK_E(V.TASKIN_E.MOVE, V.SDCARD); }

	private void TASKUI_E_MOVE(int progress, boolean error)
	{
		if (progress >= 100)
		{
			// The error flag is read only once progress reaches 100.
			msg(error ? "The file could not be moved" : "The file has been moved");
			mbarbar1.setProgress(progress);
			changeState(MachineE.OPTION_1);
			UITASK_E(V.TASKIN_E.INIT, mUI.datatab.get(mUI.tab.tab1).data2.folder);
		}
		else
		{
			mbarbar1.setProgress(progress);
			UITASK_E(V.TASKIN_E.MOVE, V.SDCARD);
		}
	}

	/************************** copy **************************/

	private void TASKUI_E_COPY_INIT() { UITASK_E(V.TASKIN_E.COPY, V.SDCARD); }

	private void TASKUI_E_COPY(int progress, boolean error)
	{
		if (progress >= 100)
		{
			msg(error ? "The file could not be copied" : "The file has been copied");
			mbarbar1.setProgress(progress);
			changeState(MachineE.OPTION_1);
			UITASK_E(V.TASKIN_E.INIT, mUI.datatab.get(mUI.tab.tab1).data2.folder);
		}
		else
		{
			mbarbar1.setProgress(progress);
			UITASK_E(V.TASKIN_E.COPY, V.SDCARD);
		}
	}

	/************************* rename *************************/

	private void TASKUI_E_RENAME_INIT() { UITASK_E(V.TASKIN_E.RENAME, V.SDCARD); }

	private void TASKUI_E_RENAME(int progress, boolean error)
	{
		if (progress >= 100)
		{
			msg(error ? "The file could not be renamed" : "The file was renamed");
			mbarbar1.setProgress(progress);
			changeState(MachineE.OPTION_1);
			UITASK_E(V.TASKIN_E.INIT, mUI.datatab.get(mUI.tab.tab1).data2.folder);
		}
		else
		{
			mbarbar1.setProgress(progress);
			UITASK_E(V.TASKIN_E.RENAME, V.SDCARD);
		}
	}

	/**
	 * Opens data1 of the active tab in another app through ACTION_VIEW with a file Uri.
	 */
	private void start()
	{
		try
		{
			Intent i = new Intent(android.content.Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(new File(mUI.datatab.get(mUI.tab.tab1).data1.path));
			String url = uri.toString();
			// The MIME type comes only from the file extension. An unknown extension gives null,
			// which leaves the intent without a type. A failure to start an activity is told to the
			// user.
			String newMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
			i.setDataAndType(uri, newMimeType);
			startActivity(i);
		}
		catch (Exception e) { msg("No application can open this file"); }
	}

	private void msg(String msg) { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show(); }

	/**
	 * Goes through the activity's managed dialogs, so onCreateDialog builds each id once until
	 * removeDialog drops it.
	 */
	private void show(int id) { this.showDialog(id); }

	/**
	 * Maps a MENU dialog id to its builder; an unknown id gets a plain empty Dialog. Because the
	 * activity keeps the built dialog for each id, the builders read tab and item data only when
	 * the dialog is first shown, and removeDialog forces a rebuild with current data.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog d = new Dialog(this);
		switch (id)
		{
			case MENU.DIALOG_MENU:
				d = DIALOG_MENU();
				break;

			case MENU.DIALOG_DELETE:
				d = DIALOG_DELETE();
				break;

			case MENU.DIALOG_COPY:
				d = DIALOG_COPY_OK();
				break;

			case MENU.DIALOG_RENAME:
				d = DIALOG_RENAME();
				break;

			case MENU.DIALOG_DETAILS:
				d = DIALOG_DETAILS();
				break;
		}
		return d;
	}

	/****************************** DIALOGONCREATE ******************************/

	public Dialog DIALOG_MENU()
	{
		// Builds one row per entry of MENU.getMenuList, each tied to that entry's action. Each
		// action dismisses the dialog and posts an option to the state machine; delete and move
		// also drop the cached dialog.
		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.panelmenu);

		LinearLayout menulinear1 = (LinearLayout) d.findViewById(R.id.menulinear1);
		final List<MENU.DATA> data = new MENU().getMenuList(this);
		for (int x = 0; x < data.size(); x++)
		{
			View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.panelitem2, null);
			v.setId(x); // essencial para saber qual objeto pressionado

			View v2 = v.findViewById(R.id.item2relative1);
			v2.setBackgroundColor(0xff282828);
			v2.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) { v.setBackgroundColor(0xff30a3cd); }
					else { v.setBackgroundColor(0xff282828); }
					return false;
				}
			});
			// Captured per row so each listener knows its own action.
			final int action = data.get(x).action;
			v2.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					switch (action)
					{
						case MENU.ACTION_DELETE:
							d.dismiss();
							removeDialog(MENU.DIALOG_MENU);
							changeState(MachineE.OPTION_1);
							break;
						case MENU.ACTION_MOVE:
							d.dismiss();
							removeDialog(MENU.DIALOG_MENU);
							changeState(MachineE.OPTION_2);
							break;
						case MENU.ACTION_COPY:
							d.dismiss();
							changeState(MachineE.OPTION_3);
							break;
						case MENU.ACTION_RENAME:
							d.dismiss();
							changeState(MachineE.OPTION_4);
							break;
						case MENU.ACTION_DETAILS:
							d.dismiss();
							changeState(MachineE.OPTION_5);
							break;
					}
				}
			});

			ImageView i = (ImageView) v.findViewById(R.id.item2image1);
			i.setImageBitmap(data.get(x).bitmap);

			TextView t = (TextView) v.findViewById(R.id.item2text1);
			t.setText(data.get(x).name);

			menulinear1.addView(v);
		}

		d.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					// Back posts OPTION_R and drops the dialog, which also dismisses it; returning
					// true keeps the default back handling from running.
					changeState(MachineE.OPTION_R);
					removeDialog(MENU.DIALOG_MENU);
					return true;
				}
				return false;
			}
		});

		return d;
	}

	public Dialog DIALOG_DELETE()
	{
		// Confirmation dialog for deleting data1. Ok validates with Valid.DELETE; a valid item
		// dismisses the dialog and posts OPTION_1, otherwise Valid's message is shown and the
		// dialog stays. The second button is hidden.
		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.panelok);

		TextView t1 = (TextView) d.findViewById(R.id.oktext1);
		t1.setText("Delete?");

		TextView t2 = (TextView) d.findViewById(R.id.oktext2);
		t2.setText("Ok");
		RelativeLayout r = (RelativeLayout) d.findViewById(R.id.okrelative2);
		r.setBackgroundColor(0xff282828);
		r.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) { v.setBackgroundColor(0xff30a3cd); }
				else { v.setBackgroundColor(0xff282828); }
				return false;
			}
		});
		r.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				int tab1 = mUI.tab.tab1; // para q os dados mudem de acordo com o 'tab' pressionado
				Valid.RETURN r = Valid.DELETE(mUI.datatab.get(tab1).data1);
				if (r.valid)
				{
					d.dismiss();
					changeState(MachineE.OPTION_1);
					removeDialog(MENU.DIALOG_DELETE);
				}
				else { msg(r.msg); }
			}
		});

		RelativeLayout okrelative3 = (RelativeLayout) d.findViewById(R.id.okrelative3);
		okrelative3.setVisibility(View.GONE);

		d.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					changeState(MachineE.OPTION_R);
					removeDialog(MENU.DIALOG_DELETE);
					return true;
				}
				return false;
			}
		});

		return d;
	}

	/**
	 * Replaces the strip with a bar from 0 to 100 and queues DELETE_INIT. The service's reply
	 * reaches TASKUI_E_DELETE_INIT, which queues DELETE, and each DELETE reply moves the bar. The
	 * request carries the data1 current at this moment.
	 */
	public void DIALOG_DELETE_PROGRESS()
	{
		mplinear4.setVisibility(View.VISIBLE);
		mplinear4.removeAllViews();
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.panelbar, null);
		v.setId(0);
		mbarbar1 = (ProgressBar) v.findViewById(R.id.barbar1);
		mbarbar1.setMax(100);
		mbarbar1.setSecondaryProgress(100);
		mbarbar1.setProgress(0);
		mplinear4.addView(v);
		UITASK_E(V.TASKIN_E.DELETE_INIT, V.SDCARD);
	}

	/**
	 * Shows a Move confirm row in the bottom strip rather than in a dialog, so the user can keep
	 * browsing while it is up, and TASKUI_Bar1 leaves the strip alone in this state. Ok targets
	 * the folder that the active tab shows at the moment of the tap, with the name "noname";
	 * Cancel posts OPTION_R.
	 */
	public void DIALOG_MOVE()
	{
		mplinear4.setVisibility(View.VISIBLE);
		mplinear4.removeAllViews();
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.panelok, null);
		v.setId(0);

		TextView t1 = (TextView) v.findViewById(R.id.oktext1);
		t1.setText("Move here?");

		TextView t2 = (TextView) v.findViewById(R.id.oktext2);
		t2.setText("Ok");
		RelativeLayout r = (RelativeLayout) v.findViewById(R.id.okrelative2);
		r.setBackgroundColor(0xff282828);
		r.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) { v.setBackgroundColor(0xff30a3cd); }
				else { v.setBackgroundColor(0xff282828); }
				return false;
			}
		});
		r.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				int tab1 = mUI.tab.tab1; // para q os dados mudem de acordo com o 'tab' pressionado
				mUI.datatab.get(tab1).data2 = new DATA(mUI.datatab.get(tab1).folder, "noname");
				Valid.RETURN r = Valid.MOVE(mUI.datatab.get(tab1).data1, mUI.datatab.get(tab1).data2);
				// Only a move that Valid.MOVE accepts advances the state machine; otherwise the
				// row stays and Valid's message is shown.
				if (r.valid) { changeState(MachineE.OPTION_1); }
				else { msg(r.msg); }
			}
		});

		TextView t3 = (TextView) v.findViewById(R.id.oktext3);
		t3.setText("Cancel");
		RelativeLayout r2 = (RelativeLayout) v.findViewById(R.id.okrelative3);
		r2.setBackgroundColor(0xff282828);
		r2.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) { v.setBackgroundColor(0xff30a3cd); }
				else { v.setBackgroundColor(0xff282828); }
				return false;
			}
		});
		r2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				changeState(MachineE.OPTION_R);
			}
		});

		mplinear4.addView(v);
	}

	/**
	 * Same round trip as delete, with MOVE_INIT and MOVE, and the bar reset to 0 of 100.
	 */
	public void DIALOG_MOVE_PROGRESS()
	{
		mplinear4.setVisibility(View.VISIBLE);
		mplinear4.removeAllViews();
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.panelbar, null);
		v.setId(0);
		mbarbar1 = (ProgressBar) v.findViewById(R.id.barbar1);
		mbarbar1.setMax(100);
		mbarbar1.setSecondaryProgress(100);
		mbarbar1.setProgress(0);
		mplinear4.addView(v);
		UITASK_E(V.TASKIN_E.MOVE_INIT, V.SDCARD);
	}

	/**
	 * Copy confirm row in the strip, kept up while browsing like the move row. Ok hides the strip
	 * and posts OPTION_1; in STATE_DIALOG_COPY_OK Machine shows the name dialog built by
	 * DIALOG_COPY_OK. Cancel posts OPTION_R.
	 */
	public void DIALOG_COPY()
	{
		mplinear4.setVisibility(View.VISIBLE);
		mplinear4.removeAllViews();
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.panelok, null);
		v.setId(0);

		TextView t1 = (TextView) v.findViewById(R.id.oktext1);
		t1.setText("Copy here?");

		TextView t2 = (TextView) v.findViewById(R.id.oktext2);
		t2.setText("Ok");
		RelativeLayout r = (RelativeLayout) v.findViewById(R.id.okrelative2);
		r.setBackgroundColor(0xff282828);
		r.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) { v.setBackgroundColor(0xff30a3cd); }
				else { v.setBackgroundColor(0xff282828); }
				return false;
			}
		});
		r.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mplinear4.setVisibility(View.GONE);
				changeState(MachineE.OPTION_1);
			}
		});

		TextView t3 = (TextView) v.findViewById(R.id.oktext3);
		t3.setText("Cancel");
		RelativeLayout r2 = (RelativeLayout) v.findViewById(R.id.okrelative3);
		r2.setBackgroundColor(0xff282828);
		r2.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) { v.setBackgroundColor(0xff30a3cd); }
				else { v.setBackgroundColor(0xff282828); }
				return false;
			}
		});
		r2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				changeState(MachineE.OPTION_R);
			}
		});

		mplinear4.addView(v);
	}

	/**
	 * Asks for the copy's name, prefilled with data1's name. Enter on the field and the Ok button
	 * run the same steps: build data2 in the active tab's folder, validate with Valid.COPY, and on
	 * success post OPTION_1 and drop the dialog so its prefilled name is rebuilt next time.
	 */
	public Dialog DIALOG_COPY_OK()
	{
		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.panelok2);

		final int tab1 = mUI.tab.tab1; // para q os dados mudem de acordo com o 'tab' pressionado

		TextView t1 = (TextView) d.findViewById(R.id.ok2text1);
		t1.setText("Copy as");

		TextView t2a = (TextView) d.findViewById(R.id.ok2text2);
		t2a.setText("Ok");

		final EditText e = (EditText) d.findViewById(R.id.ok2edit1);
		e.setText(mUI.datatab.get(tab1).data1.name);
		e.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
				{
					int tab1 = mUI.tab.tab1; // para q os dados mudem de acordo com o 'tab' pressionado
					String name = e.getText().toString();
					// Files keep their extension: typing "report" for an item whose ext is "pdf"
					// gives "report.pdf". Directories, files without an extension and an empty
					// text use the text as typed.
					if (!mUI.datatab.get(tab1).data1.type.equals("DIR") && !name.equals("") && !mUI.datatab.get(tab1).data1.ext.equals("")) { name += "." + mUI.datatab.get(tab1).data1.ext; }
					mUI.datatab.get(tab1).data2 = new DATA(mUI.datatab.get(tab1).folder, name);
					Valid.RETURN r = Valid.COPY(mUI.datatab.get(tab1).data1, mUI.datatab.get(tab1).data2);
					if (r.valid)
					{
						changeState(MachineE.OPTION_1);
						removeDialog(MENU.DIALOG_COPY);
					}
					else { msg(r.msg); }
				}
				// Returning false lets the field still handle every key, Enter included.
				return false;
			}
		});

		RelativeLayout r = (RelativeLayout) d.findViewById(R.id.ok2relative2);
		r.setBackgroundColor(0xff282828);
		r.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) { v.setBackgroundColor(0xff30a3cd); }
				else { v.setBackgroundColor(0xff282828); }
				return false;
			}
		});
		r.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				int tab1 = mUI.tab.tab1; // para q os dados mudem de acordo com o 'tab' pressionado
				String name = e.getText().toString();
				// The same extension rule as in the Enter handler above.
				if (!mUI.datatab.get(tab1).data1.type.equals("DIR") && !name.equals("") && !mUI.datatab.get(tab1).data1.ext.equals("")) { name += "." + mUI.datatab.get(tab1).data1.ext; }
				mUI.datatab.get(tab1).data2 = new DATA(mUI.datatab.get(tab1).folder, name);
				Valid.RETURN r = Valid.COPY(mUI.datatab.get(tab1).data1, mUI.datatab.get(tab1).data2);
				if (r.valid)
				{
					changeState(MachineE.OPTION_1);
					removeDialog(MENU.DIALOG_COPY);
				}
				else { msg(r.msg); }
			}
		});

		d.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					changeState(MachineE.OPTION_R);
					removeDialog(MENU.DIALOG_COPY);
					return true;
				}
				return false;
			}
		});

		return d;
	}

	/**
	 * Same round trip as delete, with COPY_INIT and COPY, and the bar reset to 0 of 100.
	 */
	public void DIALOG_COPY_PROGRESS()
	{
		mplinear4.setVisibility(View.VISIBLE);
		mplinear4.removeAllViews();
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.panelbar, null);
		v.setId(0);
		mbarbar1 = (ProgressBar) v.findViewById(R.id.barbar1);
		mbarbar1.setMax(100);
		mbarbar1.setSecondaryProgress(100);
		mbarbar1.setProgress(0);
		mplinear4.addView(v);
		UITASK_E(V.TASKIN_E.COPY_INIT, V.SDCARD);
	}

	/**
	 * Same layout and steps as the copy name dialog, validated with Valid.RENAME and ended by
	 * dropping DIALOG_RENAME.
	 */
	public Dialog DIALOG_RENAME()
	{
		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.panelok2);

		final int tab1 = mUI.tab.tab1; // para q os dados mudem de acordo com o 'tab' pressionado

		TextView t1 = (TextView) d.findViewById(R.id.ok2text1);
		t1.setText("Rename as");

		TextView t2a = (TextView) d.findViewById(R.id.ok2text2);
		t2a.setText("Ok");

		final EditText e = (EditText) d.findViewById(R.id.ok2edit1);
		e.setText(mUI.datatab.get(tab1).data1.name);
		e.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
				{
					int tab1 = mUI.tab.tab1; // para q os dados mudem de acordo com o 'tab' pressionado
					String name = e.getText().toString();
					// Typing "notes" for a file whose ext is "txt" gives "notes.txt"; an empty
					// text stays empty and goes to Valid.RENAME as it is.
					if (!mUI.datatab.get(tab1).data1.type.equals("DIR") && !name.equals("") && !mUI.datatab.get(tab1).data1.ext.equals("")) { name += "." + mUI.datatab.get(tab1).data1.ext; }
					mUI.datatab.get(tab1).data2 = new DATA(mUI.datatab.get(tab1).folder, name);
					Valid.RETURN r = Valid.RENAME(mUI.datatab.get(tab1).data1, mUI.datatab.get(tab1).data2);
					if (r.valid)
					{
						changeState(MachineE.OPTION_1);
						removeDialog(MENU.DIALOG_RENAME);
					}
					else { msg(r.msg); }
				}
				return false;
			}
		});

		RelativeLayout r = (RelativeLayout) d.findViewById(R.id.ok2relative2);
		r.setBackgroundColor(0xff282828);
		r.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) { v.setBackgroundColor(0xff30a3cd); }
				else { v.setBackgroundColor(0xff282828); }
				return false;
			}
		});
		r.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				int tab1 = mUI.tab.tab1; // para q os dados mudem de acordo com o 'tab' pressionado
				String name = e.getText().toString();
				if (!mUI.datatab.get(tab1).data1.type.equals("DIR") && !name.equals("") && !mUI.datatab.get(tab1).data1.ext.equals("")) { name += "." + mUI.datatab.get(tab1).data1.ext; }
				mUI.datatab.get(tab1).data2 = new DATA(mUI.datatab.get(tab1).folder, name);
				Valid.RETURN r = Valid.RENAME(mUI.datatab.get(tab1).data1, mUI.datatab.get(tab1).data2);
				if (r.valid)
				{
					changeState(MachineE.OPTION_1);
					removeDialog(MENU.DIALOG_RENAME);
				}
				else { msg(r.msg); }
			}
		});

		d.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					changeState(MachineE.OPTION_R);
					removeDialog(MENU.DIALOG_RENAME);
					return true;
				}
				return false;
			}
		});

		return d;
	}

	/**
	 * Same round trip as delete, with RENAME_INIT and RENAME, and the bar reset to 0 of 100.
	 */
	public void DIALOG_RENAME_PROGRESS()
	{
		mplinear4.setVisibility(View.VISIBLE);
		mplinear4.removeAllViews();
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.panelbar, null);
		v.setId(0);
		mbarbar1 = (ProgressBar) v.findViewById(R.id.barbar1);
		mbarbar1.setMax(100);
		mbarbar1.setSecondaryProgress(100);
		mbarbar1.setProgress(0);
		mplinear4.addView(v);
		UITASK_E(V.TASKIN_E.RENAME_INIT, V.SDCARD);
	}

	public Dialog DIALOG_DETAILS()
	{
		// Shows data1 without letting it be changed: icon, name, type, size as formatted by
		// Utils.getSizeFile, and its folder under "Path". Back posts OPTION_R and drops the
		// dialog, so the next item's details are built fresh.
		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.paneldet);

		final int tab1 = mUI.tab.tab1; // para q os dados mudem de acordo com o 'tab' pressionado

		ImageView i = (ImageView) d.findViewById(R.id.detimage1);
		i.setImageBitmap(Utils.getBitmap(this, mUI.datatab.get(tab1).data1));

		TextView t = (TextView) d.findViewById(R.id.dettext1a);
		t.setText("Name");
		TextView t1b = (TextView) d.findViewById(R.id.dettext1b);
		t1b.setText(mUI.datatab.get(tab1).data1.name);

		t = (TextView) d.findViewById(R.id.dettext2a);
		t.setText("Type");
		TextView t2b = (TextView) d.findViewById(R.id.dettext2b);
		t2b.setText(mUI.datatab.get(tab1).data1.type);

		t = (TextView) d.findViewById(R.id.dettext3a);
		t.setText("Size");
		TextView t3b = (TextView) d.findViewById(R.id.dettext3b);
		t3b.setText(Utils.getSizeFile(mUI.datatab.get(tab1).data1.size));

		t = (TextView) d.findViewById(R.id.dettext4a);
		t.setText("Path");
		TextView t4b = (TextView) d.findViewById(R.id.dettext4b);
		t4b.setText(mUI.datatab.get(tab1).data1.folder);

		d.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					changeState(MachineE.OPTION_R);
					removeDialog(MENU.DIALOG_DETAILS);
					return true;
				}
				return false;
			}
		});

		return d;
	}

	/****************************** LIFECYCLE ******************************/

	public void onBackPressed()
	{
		// At the root, back leaves the screen: the service task is cancelled, exitb keeps a later
		// LoadInit from binding or starting a loop, the service is unbound and the loop is told to
		// stop. Below the root, back only relists the parent folder.
		boolean root = Utils.isRoot(mUI.datatab.get(mUI.tab.tab1).folder);
		if (root)
		{
			if (mservice != null) { mservice.cancel(V.TASK_E); }
			mUI.exitb = true;
			unbindService(mConnection);
			mATb = 2; // parar AsyncTask
			Log.i("asynctask", "ondestroy");
			super.onBackPressed();

		}
		else
		{
			String folder = Utils.getParentFolder(mUI.datatab.get(mUI.tab.tab1).folder);
			// The folder is set at once, so a second back press climbs another level even before
			// the listing arrives.
			mUI.datatab.get(mUI.tab.tab1).folder = folder;
			UITASK_E(V.TASKIN_E.INIT, folder);
		}
	}

	public void onResume()
	{
		// executeOnExecutor() runs onPreExecute on this thread, so mATb is already 1 after LoadInit
		// starts the loop, and the first resume does not start a second one. After onPause it is 2
		// or 0, so a new loop starts.
		if (mATb != 1) { mAT = new asyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); }
		super.onResume();
	}

	public void onPause()
	{
		// doInBackground sees this after its current sleep and ends; onResume starts a new loop.
		mATb = 2; // parar AsyncTask
		super.onPause();
	}

	protected void onDestroy() { super.onDestroy(); }

	/**
	 * Binds with BIND_AUTO_CREATE, so the service is created if it is not running. The binding
	 * completes later, so mservice stays null for the first ticks and queued requests wait in
	 * mTASKfUI in the meantime.
	 */
	private void bindservice()
	{
		mConnection = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName className, IBinder ibinder)
			{
				mservice = ((service.MyBinder) ibinder).getService(); // referencia
			}

			public void onServiceDisconnected(ComponentName className)
			{
				mservice = null; // referencia
			}
		};
		Intent intent = new Intent(this, service.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	/**
	 * Called before recreation on a configuration change. Hands mID and mUI to the next instance,
	 * unbinds so the new instance binds with its own connection, and asks the loop to stop so no
	 * further ticks run against this instance's views.
	 */
	public Object onRetainCustomNonConfigurationInstance()
	{
		Object[] list = new Object[]
		{
			mID, mUI
		};
		unbindService(mConnection);
		mATb = 2; // parar AsyncTask

		return list;
	}

	/**
	 * On a fresh start mID comes from the intent. After recreation both mID and mUI come from the
	 * retained array, in the order written by onRetainCustomNonConfigurationInstance. Unless the
	 * user has already left (exitb), it binds the service, starts a loop if none is flagged and
	 * installs the crash handler.
	 */
	public void LoadInit()
	{
		final Object list = getLastCustomNonConfigurationInstance();
		if (list == null)
		{
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) { mID = bundle.getString("id"); }
		}
		else
		{
			mID = (String) ((Object[]) list)[0];
			// From here until LoadUIPager runs, the tabs in mUI still point at the previous
			// instance's layouts.
			mUI = (VIEW.VIEW_E) ((Object[]) list)[1];
			init();
		}
		if (!mUI.exitb)
		{
			bindservice();
			if (mATb == 0) { mAT = new asyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); }
			// Installed on each call; the new handler keeps the default handler that was in place
			// before it and passes exceptions on to it.
			Thread.setDefaultUncaughtExceptionHandler(new cautch());
		}
	}

	public void init() {}

	/**
	 * The heartbeat of the screen: the background thread only sleeps and publishes, while all real
	 * work happens in onProgressUpdate on the UI thread. params are passed through unchanged and
	 * never read.
	 */
	class asyncTask extends AsyncTask<String, String, String[]>
	{
		/**
		 * Last result id parsed from the service, kept between ticks.
		 */
		private int option = -1;
		private Object[] object = null;

		protected String[] doInBackground(String... params)
		{
			// Checked once per sleep, so a stop takes effect after at most one more V.SLEEP3 ms
			// sleep.
			while (mATb == 1)
			{
				// An interrupt is swallowed and the loop carries on.
				try { Thread.sleep(V.SLEEP3); }catch (Exception e) {}
				publishProgress(params);
			}
			return params;
		}

		protected void onProgressUpdate(String... params)
		{
			// Nothing is sent or fetched before binding completes, but TASKUI still runs, so rows
			// keep drawing.
			if (mservice != null)
			{
				if (mTASKfUI.size() > 0) // passa somente um por vez para o servidor
				{
					mservice.SetTask(mTASKfUI.get(0));
					mTASKfUI.remove(0);
				}
				object = mservice.GetTask(); // [0] : id, [1] : objectIN
				if (object != null)
				{
					// object[0] is the string id set by UITASK_E; only results whose id equals
					// V.TASK_E are handled, and others are dropped.
					option = Integer.valueOf((String) object[0]);
					switch (option)
					{
						case V.TASK_E:
							TASKUI_E(object);
							break;
					}
				}
			}
			// Runs on every tick, with or without a service result.
			TASKUI();
			Log.i("asynctask : video", "progress");
		}

		protected void onPreExecute()
		{
			mATb = 1;
		}

		protected void onPostExecute(String[] result)
		{
			// A loop that ended after a newer one started leaves the newer one's flag alone.
			if (mAT == this) { mATb = 0; }
		}
	}

	/**
	 * Crash handler that writes the stack trace to a file and then passes the exception on.
	 */
	public static class cautch implements Thread.UncaughtExceptionHandler
	{
		/**
		 * Captured when this handler is constructed, just before LoadInit installs it, so it is
		 * the handler that was in place until then.
		 */
		private final Thread.UncaughtExceptionHandler mdefault = Thread.getDefaultUncaughtExceptionHandler();

		public void uncaughtException(Thread thread, Throwable ex)
		{
			try
			{
				// Writes the stack trace to error.txt in V.FOLDER_ERROR. Any earlier content is
				// replaced, since FileWriter is opened without append. Failures while writing are
				// ignored. Then the handler that was there before takes the exception, which on a
				// device ends the process.
				FileWriter fstream = new FileWriter(V.FOLDER_ERROR + "/" + "error.txt");
				BufferedWriter out = new BufferedWriter(fstream);

				Writer result = new StringWriter();
				PrintWriter printWriter = new PrintWriter(result);
				ex.printStackTrace(printWriter);
				String stacktrace = result.toString();
				out.write(stacktrace + "\r\n\r\n");

				printWriter.close();
				out.close();
			}
			catch (Exception e) {}
			if (mdefault != null) { mdefault.uncaughtException(thread, ex); }
		}
	}
}
