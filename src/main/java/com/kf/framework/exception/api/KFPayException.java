/*
 * Payment API error: after both parents add their prefixes, the message "x" reads "kuaifazs
 * runtime exception when API use at Pay x".
 */
package com.kf.framework.exception.api;

import com.kf.framework.exception.KFAPIException;

public class KFPayException extends KFAPIException
{

	public KFPayException(String msg) {
		super("at Pay "+msg);
	}

	public KFPayException(String msg, Throwable t) {
		super("at Pay "+msg, t);
	}
	
	public KFPayException(Throwable t)
	{
		super(t);
	}
}
