// Stand-in for the Facebook Audience Network InterstitialAd: never loads or shows an ad.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd
{
	private InterstitialAdListener listener;

	public InterstitialAd(Context ctx, String placementId)
	{
	}

	public void setAdListener(InterstitialAdListener l)
	{
		listener = l;
	}

	public void loadAd()
	{
	}

	public boolean show()
	{
		return false;
	}

	public void destroy()
	{
		listener = null;
	}
}
