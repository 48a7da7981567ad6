/*
 * Each user or pay result is printed and appended to the static results list in arrival order;
 * reset, the shadow's resetter, empties the list.
 */
package com.kf.framework;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the game engine's native core, the side that gets the plug-ins' results
 * (InvokeNative's native methods): it prints each result and keeps them in order.
 */
@Implements(InvokeNative.class)
public class ShadowInvokeNative {

	/** A result as the engine got it: "user" or "pay", the plug-in, the code and the message. */
	public static class Result {
		public final String kind;
		public final String plugin;
		public final int code;
		public final String message;

		Result(String kind, String plugin, int code, String message) {
			this.kind = kind;
			this.plugin = plugin;
			this.code = code;
			this.message = message;
		}

		@Override
		public String toString() {
			return "[engine] " + kind + " result from " + plugin + ": " + code + " " + message;
		}
	}

	public static final List<Result> results = new ArrayList<Result>();

	@Implementation
	protected static void nativeUserCallBack(String channelType, int actionType, String message) {
		keep(new Result("user", channelType, actionType, message));
	}

	@Implementation
	protected static void nativePayCallBack(String channelType, int actionType, String message) {
		keep(new Result("pay", channelType, actionType, message));
	}

	private static void keep(Result result) {
		System.out.println(result);
		results.add(result);
	}

	@Resetter
	public static void reset() {
		results.clear();
	}
}
