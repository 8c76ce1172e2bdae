package com.ralnoro.svcs.verification.client;

/**
 * ServiceCapability Keys. Used to locate the service providing
 * a given capability.
 */
public class CapabilityKeys {

	/**
	 * Changing this string changes the key callers use to find the comment service.
	 */
	public static final String COMMENTS = "CommentService";
}
