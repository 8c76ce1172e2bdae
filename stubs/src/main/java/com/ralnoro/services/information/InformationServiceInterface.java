/*
 * Stand-in for the platform services: the information service that searches the metadata repositories.
 */
package com.ralnoro.services.information;

import com.ralnoro.services.RemoteServiceInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.List;

public interface InformationServiceInterface extends RemoteServiceInterface
{
    /** Detached BrowseMetadataInterface objects filled as the filter's template asks. */
    List browseSearchProtocols(UserContextInterface user, List protocols, Filter filter) throws ServiceException, RemoteException;

    /** Live metadata objects (a Property is a PropertyInterface) whose changes go to the repository. */
    List searchProtocols(UserContextInterface user, List protocols, Filter filter) throws ServiceException, RemoteException;

    /** One RepositoryDef for each repository the service searches. */
    List getReposDefs() throws RemoteException;

    /** Keeps the service's configuration private to this client. */
    void setIsolated() throws RemoteException;
}
