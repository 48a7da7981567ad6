/*
 * User API error with no prefix of its own, so the message "x" becomes "kuaifazs runtime exception
 * when API use x".
 */
package com.kf.framework.exception.api;

import com.kf.framework.exception.KFAPIException;

public class KFUserException extends KFAPIException
{

	public KFUserException(String msg) {
		super(msg);
	}

	public KFUserException(String msg, Throwable t) {
		super(msg, t);
	}
	
	public KFUserException(Throwable t)
	{
		super(t);
	}
}
