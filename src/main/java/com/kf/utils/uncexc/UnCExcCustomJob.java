/*
 * Extra work that UnCExcHandler runs on a crash.
 */
package com.kf.utils.uncexc;

public interface UnCExcCustomJob {

	public void customJob(Throwable ex);
}
