/*
 * Mutable carrier pairing an integer message type with message text.
 */
package com.fennorix.android.common;

public class ThreadMsg
{
	/**
	 * 消息类型
	 */
    public int type;
    /**
     * 消息
     */
    public String msg;
}
