// Stand-in for the ad SDK's banner view (the SDK is on no registry). It shows nothing and loads no
// ads; it only lets the screens that add a banner run.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View
{
	public AdView(Activity activity, AdSize adSize, String adUnitId)
	{
		super(activity);
	}

	public void loadAd(AdRequest request)
	{
	}

	public void destroy()
	{
	}
}
