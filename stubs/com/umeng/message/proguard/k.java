/*
 * Stand-in for the Umeng push SDK, which this machine can't reach: only the nested exception
 * k.e, which PushAgent.addAlias and removeAlias throw when the service rejects an alias.
 */
package com.umeng.message.proguard;

public class k {

	/** 别名被推送服务拒绝。 */
	public static class e extends Exception {

		private static final long serialVersionUID = 1L;

		public e(String message) {
			super(message);
		}
	}
}
