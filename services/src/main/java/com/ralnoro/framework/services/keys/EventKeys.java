/*
 * Defines event names as dotted string constants, each built by joining a root prefix, an optional
 * segment and a final name. For example, DATA_CHANGED is "SAS.Solutions." plus "Data." plus
 * "DataChanged", which gives "SAS.Solutions.Data.DataChanged".
 */
package com.ralnoro.framework.services.keys;

public class EventKeys {
	public static final String SAS_ROOT = "SAS.";
	public static final String SOLUTIONS_EVENTS = "SAS.Solutions";
	/**
	 * ROOT is SOLUTIONS_EVENTS with a trailing dot, so appending a name or segment yields a
	 * complete key.
	 */
	public static final String ROOT = "SAS.Solutions.";
	public static final String DATA = "Data.";
	public static final String SERVICE = "Service.";
	
	public static final String ERROR_OCCURRED = ROOT + "ErrorOccurred";
	public static final String SEND_MAIL = ROOT + "SendMail";
	
	public static final String DATA_CHANGED = ROOT + DATA + "DataChanged";
	public static final String DIMENSION_CHANGED = ROOT + DATA + "DimensionChanged";
	public static final String HIERARCHY_CHANGED = ROOT + DATA + "HierarchyChanged";
	
	public static final String DATA_ERROR_OCCURRED = ROOT + DATA + "ErrorOccurred";
	public static final String DATA_WARNING_OCCURRED = ROOT + DATA + "WarningOccurred";
	
	public static final String CONTENT_UPDATED = ROOT + "ContentUpdated";
	public static final String CONTENT_ADDED = ROOT + "ContentAdded";
	public static final String CONTENT_MOVED = ROOT + "ContentMoved";
	public static final String CONTENT_DELETED = ROOT + "ContentDeleted";
	public static final String CONTENT_COMMENT_ADDED = ROOT + "ContentCommentAdded";
		
	public static final String SERVICE_REQUESTED = ROOT + SERVICE + "Requested";
	
	/**
	 * These two are built on SAS_ROOT rather than ROOT, so they fall outside the "SAS.Solutions."
	 * names, as in "SAS.AlertNotification".
	 */
	public static final String SAS_ALERT_NOTIFICATION = SAS_ROOT + "AlertNotification";
	public static final String CONFIGURATION_UPDATED = SAS_ROOT + "ConfigurationUpdated";

}
