/*
 * Root unchecked exception for the framework: string constructors prepend "kuaifazs runtime
 * exception ", and the cause-only one takes the cause's toString() as its message.
 */
package com.kf.framework.exception;

public class KFRuntimeException extends RuntimeException
{

	public KFRuntimeException(String msg)
    {
		super("kuaifazs runtime exception "+msg);
	}
	public KFRuntimeException(String msg,Throwable t)
	{
		super("kuaifazs runtime exception "+msg,t);
	}
	public KFRuntimeException(Throwable t)
	{
		super(t);
	}
}
