// Stand-in for the Google Mobile Ads AdView: shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View
{
	public AdView(Context ctx)
	{
		super(ctx);
	}

	public void pause()
	{
	}

	public void resume()
	{
	}
}
