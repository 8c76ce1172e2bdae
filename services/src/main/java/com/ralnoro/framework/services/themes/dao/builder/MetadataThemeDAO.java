/*
 * For each theme registration supplied by getThemeRegistrations(), searches metadata through the
 * information service for a SoftwareComponent with the same name and reads the StoredText of its
 * Notes. Each note's text is passed to addTheme as a character-based XML source, along with the
 * registration's external and internal URLs. The information service, user and protocols must be
 * set before init runs, and reload simply runs init again. Any failure stops the loop and is
 * rethrown, naming the theme that was being processed.
 */
package com.ralnoro.framework.services.themes.dao.builder;

import com.ralnoro.framework.annotation.WriteOperation;
import com.ralnoro.framework.config.ApplicationRegistration;
import com.ralnoro.framework.themes.dao.builder.AbstractXmlThemeDAO;
import com.ralnoro.framework.themes.dao.builder.ThemeDAOInterface;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

/**
 * DAO supporting theme processing based on data stored in Metadata.
 * <p>
 * 
 * For every registered theme, a SoftwareComponent with the theme's name is
 * looked up. The StoredText of each of its notes provides a definition for
 * the theme.
 * <p>
 *  
 * 
 */
public class MetadataThemeDAO extends AbstractXmlThemeDAO implements
		ThemeDAOInterface {

	private static final Logger logger = Logger.getLogger(MetadataThemeDAO.class);

	private InformationServiceInterface info;

	private UserContextInterface user;

	/**
	 * Always starts with "omi".
	 */
	private List protocols = new ArrayList();

	public MetadataThemeDAO() {
		super();
		protocols.add("omi");
	}
	/**
	 * Merges rather than replaces: only entries not already present are appended, so "omi" stays.
	 * Example: passing ["omi", "x"] leaves ["omi", "x"].
	 */
	public void setProtocols(List protocols) {

		for (Iterator it = protocols.iterator(); it.hasNext();) {
			Object next = it.next();
			if (!this.protocols.contains(next)) {
				this.protocols.add(next);
			}
		}
	}

	public void setInformationService(InformationServiceInterface info) {
		this.info = info;
	}

	public void setUser(UserContextInterface user) {
		this.user = user;
	}

	@WriteOperation
	public void reload() {
		init();
	}

	/**
	 * Lists what the search returns: the component's Name and its Notes, and each note's
	 * StoredText.
	 */
	private static final String TEMPLATE = "<Templates><SoftwareComponent Name=\"\"><Notes/></SoftwareComponent><TextStore StoredText=\"\"/></Templates>";
	
	@WriteOperation
	public void init() {
		
		for (Iterator it = getThemeRegistrations().iterator(); it.hasNext();) {
			ApplicationRegistration reg = (ApplicationRegistration) it.next();
			String name = reg.getName();
			
			Filter filter = new Filter("Name", 0, name);
			filter.setOMRTemplate(TEMPLATE);
			filter.setOMRFlags(0x200 | filter.getOMRFlags());

			filter.setType("SoftwareComponent");
			
			try {
				List list = info.browseSearchProtocols(user, protocols, filter);
				// A theme with no matching component is logged and skipped, so the remaining
				// themes still load.
				if (list.isEmpty()) {
					logger.warn("Unable to find theme, "+ name + ". Processing for it is being skipped.");
					continue;
				}
				
				// Duplicates are not an error; only index 0 is used, and the list order decides
				// which definition that is.
				if (list.size() > 1) {
					logger.warn("Found more than one definition for theme, "+ name + ". Only the first is being processed.");
				}

				BrowseMetadataInterface bmi = (BrowseMetadataInterface) list.get(0);
				// Each note is a separate definition, so one theme can be built from several
				// stored texts.
				List notes = (List) bmi.get("Notes");
				for (Iterator itr = notes.iterator();
						 itr.hasNext();) {
					BrowseMetadataInterface note = (BrowseMetadataInterface) itr.next();
					if (logger.isInfoEnabled()) {
						logger.info("Processing definition, "+ note.getName() + ", for theme, "+ name + ".");
					}
					String text = (String) note.get("StoredText");
					// The parser reads the stored text as characters, so no charset comes between.
					StringReader reader = new StringReader(text);
					InputSource in = new InputSource(reader);
							
					// The external URL is passed before the internal one.
					addTheme(in, reg.getExternalUrl(), reg.getUrl());
					reader.close();
				}
			} catch (Exception e) {
				// Any exception, including a failed cast or a missing Notes list, ends init, so
				// themes later in the registration order are not processed.
				throw new RuntimeException("Unable to initialize theme: "+ name + ".", e);
			}
		}
	}
}
