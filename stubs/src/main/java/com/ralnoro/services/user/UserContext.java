/*
 * Stand-in for the platform services: a user signed in to a user service. Its identity (user id,
 * domain, person, roles, groups, profile) travels as bytes; its service and session stay behind.
 */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.session.SessionContextInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserContext implements UserContextInterface, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String userid;
    private final String domain;
    private final Identity person;
    private final List roles;
    private final List groups;
    private final Profile profile = new Profile("");
    transient UserService service;
    private transient volatile SessionContextInterface session;

    UserContext(UserService service, String userid, String domain, Identity person, List roles, List groups)
    {
        this.service = service;
        this.userid = userid;
        this.domain = domain;
        this.person = person;
        this.roles = Collections.unmodifiableList(new ArrayList(roles));
        this.groups = Collections.unmodifiableList(new ArrayList(groups));
    }

    public SessionContextInterface getSessionContext()
    {
        return session;
    }

    public void setSessionContext(SessionContextInterface session)
    {
        this.session = session;
    }

    public ProfileInterface getProfile()
    {
        return profile;
    }

    public List getRoles()
    {
        return roles;
    }

    public List getGroups()
    {
        return groups;
    }

    public IdentityInterface getPerson()
    {
        return person;
    }

    /** The user id with its domain, e.g. jdoe@DefaultAuth. */
    public String getUniqueId()
    {
        return userid + "@" + domain;
    }

    /** The user id. */
    public String getName()
    {
        return userid;
    }

    public byte[] toByteArray() throws ServiceException
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            return bytes.toByteArray();
        }
        catch (IOException e)
        {
            throw new ServiceException("Unable to write user " + getUniqueId() + ": " + e.getMessage(), e);
        }
    }

    /** Destroys the user's session and signs the user out of its service. */
    public void destroy() throws ServiceException, RemoteException
    {
        SessionContextInterface current = session;
        if (current != null)
        {
            current.destroy();
        }
        session = null;
        if (service != null)
        {
            service.remove(this);
        }
    }

    public String toString()
    {
        return "UserContext[" + getUniqueId() + "]";
    }
}
