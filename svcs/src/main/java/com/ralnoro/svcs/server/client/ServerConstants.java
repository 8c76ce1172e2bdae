/*
 * Integer codes naming server kinds, with zero meaning a server given no designated type.
 */
package com.ralnoro.svcs.server.client;

public class ServerConstants
{
	// server types
	public static final int SERVERTYPE_UNDESIGNATED = 0;
	public static final int SERVERTYPE_WORKSPACE    = 1;
	public static final int SERVERTYPE_SASGMS       = 2;
	public static final int SERVERTYPE_OLAP         = 3;
	public static final int SERVERTYPE_SASMQX       = 4;
	public static final int SERVERTYPE_METADATA     = 5;
	public static final int SERVERTYPE_STP          = 6;
	public static final int SERVERTYPE_OBJSPAWN     = 7;
	/**
	 * Codes are distinct consecutive integers from 0 through 8.
	 */
	public static final int SERVERTYPE_TABLESERVER	= 8;
}
