/*
 * Holds profile path strings; PROFILE_SAS joins "Profile/" with SAS_PROFILE to give "Profile/SAS".
 */
package com.ralnoro.framework.services.keys;

public class ServiceKeys {
	public static final String SAS_PROFILE = "SAS";	
	
	public static final String PROFILE_GLOBAL = "global";
	public static final String PROFILE_SAS = "Profile/" + SAS_PROFILE;
	public static final String PROFILE_SOLUTIONS = "Profile/Solutions";
	 	
}
