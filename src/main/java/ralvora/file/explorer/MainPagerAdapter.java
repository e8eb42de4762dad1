/*
 * Keeps the tab pages in a list and serves them to a ViewPager. Each page object is the View
 * itself, so instantiateItem attaches the stored view to the container, destroyItem detaches it,
 * and isViewFromObject compares by identity.
 */
package ralvora.file.explorer;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over the tab pages added with addView, one page per tab in the order they were added.
 */
public class MainPagerAdapter extends PagerAdapter {
	
	private List<View> views = new ArrayList<View>();
	
	public void addView(View v){
		views.add(v);
	}
	
	@Override
	public int getCount(){
		return views.size();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position){
		// A position past the last added view throws from List.get. A view can be attached to only
		// one parent at a time.
		View v = views.get(position);
		container.addView(v);
		return v;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object){
		container.removeView((View)object);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object){
		return view == object;
	}
}
