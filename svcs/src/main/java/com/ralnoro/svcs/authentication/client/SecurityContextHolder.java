package com.ralnoro.svcs.authentication.client;

/**
 * Holds the {@link SecurityContext} of the current thread.
 */
public final class SecurityContextHolder {
	private static final ThreadLocal<SecurityContext> context = new ThreadLocal<SecurityContext>();

	private SecurityContextHolder() {
	}

	// the current thread's context, or null
	public static SecurityContext getSecurityContext() {
		return context.get();
	}

	// null clears the current thread's context
	public static void setSecurityContext(SecurityContext sc) {
		if (null == sc) {
			context.remove();
		} else {
			context.set(sc);
		}
	}
}
