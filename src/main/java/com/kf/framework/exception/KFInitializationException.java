/*
 * Initialization error: the message "x" becomes "kuaifazs runtime exception initialization x",
 * while the cause-only form keeps the cause's own message.
 */
package com.kf.framework.exception;

public class KFInitializationException extends KFRuntimeException
{
	public KFInitializationException(String msg)
    {
		super("initialization "+msg);
	}

	public KFInitializationException(String msg, Throwable t)
	{
		super("initialization "+msg,t);
	}
	
	public KFInitializationException(Throwable t)
	{
		super(t);
	}
}
