/*
 * Shared compile-time settings: log tag, preferences file name, server addresses, version
 * identifiers and timing.
 */
package com.fennorix.android.common;

public final class Constants
{
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final boolean SHOW_AD_FLAG = true;
	
    public static final String TAG_LOG = "LOG_TAG_ZLWD";
    /**
     * Name of the preferences file that Catalog reads and writes.
     */
    public static final String SETTING_INFOS = "SETTING_AbotZLWD";
    public static final String LINK_SPONSOR_NAME = "知识问答题";
    public static final String LINK_SPONSOR_URL = "http://m.quizapp.example/zlwd.php";
    public static final String HTTP_SERVER = "http://m.quizapp.example";
    
	public static final String SOURCE_DOWN = "abot";
    public static final int VERSION_ID = 320;
    public static final String VERSION_INFO_MSG = "Version 3.2.0 Build 189";
    
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	public static final int UPDATE_SPAN = 24 * 60 * 60 * 1000;
	public static final String PRODUCT_HOME_PAGE = HTTP_SERVER;
}
