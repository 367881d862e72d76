// Stand-in for the Facebook Audience Network AdView: shows no ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View
{
	public AdView(Context ctx, String placementId, AdSize size)
	{
		super(ctx);
	}

	public void loadAd()
	{
	}
}
