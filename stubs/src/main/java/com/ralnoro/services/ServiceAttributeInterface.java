/*
 * Stand-in for the platform services: an attribute a deployed service carries and a service template
 * asks for.
 */
package com.ralnoro.services;

import java.io.Serializable;

public interface ServiceAttributeInterface extends Serializable
{
}
