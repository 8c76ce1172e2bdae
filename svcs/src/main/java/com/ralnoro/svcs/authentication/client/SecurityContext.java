package com.ralnoro.svcs.authentication.client;

import java.io.Serializable;
import java.util.List;

/**
 * The identity of the user a call is made for: the key of the user's
 * session, the user's id and name, and the roles and groups the user
 * belongs to. Travels with remote calls.
 */
public class SecurityContext implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String key;
	private final String id;
	private final String name;
	private final List roles;
	private final List groups;

	/**
	 * @param key the entity key of the user's session
	 * @param id the user's id
	 * @param name the user's name
	 * @param roles the user's roles
	 * @param groups the user's groups
	 */
	public SecurityContext(String key, String id, String name, List roles, List groups) {
		this.key = key;
		this.id = id;
		this.name = name;
		this.roles = roles;
		this.groups = groups;
	}

	// the entity key of the session
	public String getKey() {
		return key;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List getRoles() {
		return roles;
	}

	public List getGroups() {
		return groups;
	}

	public String toString() {
		return "SecurityContext[key=" + key + ", id=" + id + ", name=" + name + "]";
	}
}
