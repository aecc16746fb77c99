/*
 * Stand-in for Google Mobile Ads' AdRequest, an ad service that is not served here. It carries
 * nothing; Builder().build() only gives a request that the AdView stand-in accepts.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
