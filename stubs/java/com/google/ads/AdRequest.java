// Stand-in for the ad SDK's ad request (the SDK is on no registry); it carries nothing.
package com.google.ads;

public class AdRequest
{
}
