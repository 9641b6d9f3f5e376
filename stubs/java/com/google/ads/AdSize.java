// Stand-in for the ad SDK's banner size (the SDK is on no registry); only BANNER is used.
package com.google.ads;

public class AdSize
{
	public static final AdSize BANNER = new AdSize();
}
