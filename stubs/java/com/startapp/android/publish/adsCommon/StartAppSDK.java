// Stand-in for the StartApp SDK entry point: init does nothing.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class StartAppSDK
{
	public static void init(Activity activity, String appId, boolean returnAds)
	{
	}
}
