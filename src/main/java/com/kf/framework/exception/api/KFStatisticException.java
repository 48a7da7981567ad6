/*
 * Statistics API error: string constructors add "at statistic ", then each parent adds its own
 * prefix, giving "kuaifazs runtime exception when API use at statistic x".
 */
package com.kf.framework.exception.api;

import com.kf.framework.exception.KFAPIException;

public class KFStatisticException extends KFAPIException
{

	public KFStatisticException(String msg) {
		super("at statistic "+msg);
	}

	public KFStatisticException(String msg, Throwable t) {
		super("at statistic "+msg, t);
	}
	
	public KFStatisticException(Throwable t)
	{
		super(t);
	}
}
