// Stand-in for the ads library's AdView (ad services are not rebuilt here): a plain empty
// banner area that accepts an ad request and serves no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	public AdView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	/**
	 * Does nothing in this stub, unlike the ads library's AdView, which requests an ad and shows
	 * it in the banner.
	 */
	public void loadAd(AdRequest adRequest){
	}
}
