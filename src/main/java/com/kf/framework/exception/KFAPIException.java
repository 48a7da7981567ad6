/*
 * API-use error: string constructors add the prefix "when API use " before the parent's prefix,
 * and the cause-only constructor adds no text.
 */
package com.kf.framework.exception;

public class KFAPIException extends KFRuntimeException
{

	public KFAPIException(String msg)
    {
		super("when API use "+msg);
	}
	public KFAPIException(String msg,Throwable t)
	{
		super("when API use "+msg,t);
	}
	public KFAPIException(Throwable t)
	{
		super(t);
	}
}
