// Stand-in for the ad SDK's banner view (the SDK is on no registry). It shows nothing and loads no
// ads; it only lets the screens that add a banner run, taking a banner's room and no more.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View
{
	private final AdSize adSize;

	public AdView(Activity activity, AdSize adSize, String adUnitId)
	{
		super(activity);
		this.adSize = adSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (adSize.height * density + 0.5f));
	}

	/**
	 * Loads nothing here, while the SDK's loadAd requests an ad.
	 */
	public void loadAd(AdRequest request)
	{
	}

	public void destroy()
	{
	}
}
