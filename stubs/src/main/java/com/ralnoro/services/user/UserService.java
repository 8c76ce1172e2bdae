/*
 * Stand-in for the platform services: the user service. It signs users in against the Login objects of
 * its repository (UserID, Password and Domain attributes, nothing more). A Person whose Logins hold the
 * login is the user's person; the person's IdentityGroups are its roles (GroupType ROLE) and groups.
 */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.information.metadata.MetadataObject;
import com.ralnoro.services.information.metadata.Repository;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserService implements UserServiceInterface
{
    private final Repository repository;
    /** The signed-in users. */
    private final List users = new ArrayList();

    public UserService(Repository repository)
    {
        this.repository = repository;
    }

    /**
     * A signed-in user of this name; else, on a secured user's authority, the user of the repository
     * Login with this UserID, signed in without its password.
     */
    public synchronized UserContextInterface getUser(UserContextInterface securedUser, String name)
    {
        for (Iterator it = users.iterator(); it.hasNext();)
        {
            UserContext user = (UserContext) it.next();
            if (user.getName().equals(name))
            {
                return user;
            }
        }
        MetadataObject login = securedUser == null ? null : findLogin(name, null, null);
        return login == null ? null : signIn(login);
    }

    public UserContextInterface newUser(String userid, String password, String domain) throws ServiceException
    {
        MetadataObject login = findLogin(userid, password, domain);
        if (login == null)
        {
            throw new ServiceException("Unable to sign in user " + userid + " in domain " + domain + ".");
        }
        return signIn(login);
    }

    /** The Login with the user id, and with the password and domain unless they are null. */
    private MetadataObject findLogin(String userid, String password, String domain)
    {
        for (Iterator it = repository.getObjects().iterator(); it.hasNext();)
        {
            MetadataObject object = (MetadataObject) it.next();
            if ("Login".equals(object.getType()) && equal(userid, object.getAttribute("UserID"))
                && (password == null || equal(password, object.getAttribute("Password")))
                && (domain == null || equal(domain, object.getAttribute("Domain"))))
            {
                return object;
            }
        }
        return null;
    }

    private UserContext signIn(MetadataObject login)
    {
        Identity person = null;
        List roles = new ArrayList();
        List groups = new ArrayList();
        for (Iterator it = repository.getObjects().iterator(); it.hasNext() && person == null;)
        {
            MetadataObject object = (MetadataObject) it.next();
            if ("Person".equals(object.getType()) && object.getAssociation("Logins").contains(login))
            {
                person = new Identity(object.getName(), object.getAttribute("DisplayName"), object.getDescription());
                for (Iterator g = object.getAssociation("IdentityGroups").iterator(); g.hasNext();)
                {
                    MetadataObject group = (MetadataObject) g.next();
                    ("ROLE".equals(group.getAttribute("GroupType")) ? roles : groups).add(group.getName());
                }
            }
        }
        UserContext user = new UserContext(this, login.getAttribute("UserID"), login.getAttribute("Domain"), person, roles, groups);
        add(user);
        return user;
    }

    private static boolean equal(String given, String held)
    {
        return given != null && given.equals(held);
    }

    public void setUser(UserContextInterface user)
    {
        UserContext u = (UserContext) user;
        u.service = this;
        add(u);
    }

    public UserContextInterface fromByteArray(byte[] bytes) throws ServiceException
    {
        UserContext user;
        try
        {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            user = (UserContext) in.readObject();
            in.close();
        }
        catch (Exception e)
        {
            throw new ServiceException("Unable to read a user from bytes: " + e.getMessage(), e);
        }
        user.service = this;
        add(user);
        return user;
    }

    private synchronized void add(UserContext user)
    {
        if (!users.contains(user))
        {
            users.add(user);
        }
    }

    synchronized void remove(UserContext user)
    {
        users.remove(user);
    }

    /** Destroys every signed-in user and leaves the discovery service. */
    public void destroy() throws ServiceException, RemoteException
    {
        ((DiscoveryService) DiscoveryService.defaultInstance()).unregister(this);
        List copy;
        synchronized (this)
        {
            copy = new ArrayList(users);
        }
        for (Iterator it = copy.iterator(); it.hasNext();)
        {
            ((UserContext) it.next()).destroy();
        }
    }

    public String toString()
    {
        return "UserService[" + repository.getName() + "]";
    }
}
