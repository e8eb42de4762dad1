// Stand-in for the ads library's AdRequest (ad services are not rebuilt here): an empty request
// made by its Builder.
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest(){
	}
	public static class Builder {
		/**
		 * build gives a request with no settings in this stub, unlike the ads library's Builder,
		 * which carries the options set on it.
		 */
		public AdRequest build(){
			return new AdRequest();
		}
	}
}
