package com.ralnoro.svcs.remoting;

/**
 * Static class for preset Keys used by the remoting package.
 */
public class Keys {
    /** Key used for storing the client application name in the remote invocation. */
    public static final String CLIENT_APP_NAME = "sasClientApplicationName";

    /** Key used for storing the target application name in the remote invocation. */
    public static final String TARGET_APP_NAME = "sasTargetApplicationName";

    /** Key used for storing the client security context in the remote invocation. */
    public static final String SECURITY_CONTEXT = "sasSecurityContext";

    /** Key used for storing the client ARM correlator in the remote invocation. */
    public static final String ARM_CORRELATOR = "sasArmCorrelator";
}
