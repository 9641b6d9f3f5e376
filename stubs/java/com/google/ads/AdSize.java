// Stand-in for the ad SDK's banner size (the SDK is on no registry); only BANNER is used.
package com.google.ads;

public class AdSize
{
	public static final AdSize BANNER = new AdSize(50);

	/** The banner's height in dp; it spans the width it is given. */
	final int height;

	private AdSize(int height)
	{
		this.height = height;
	}
}
