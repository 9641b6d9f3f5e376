/*
 * Request methods HttpUtility.DoHttp tells apart: form POST or plain GET.
 */
package com.fennorix.android.common;

public enum HttpMethod
{
	POST,
	GET;
}
