package com.ralnoro.framework.themes.dao.builder;

import com.ralnoro.framework.themes.Theme;
import com.ralnoro.framework.themes.dao.registry.ThemeRegistrationDAOInterface;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Keeps the themes built from XML theme definitions. A definition reads:
 * <pre>
 * &lt;Theme name="Default"&gt;
 *     &lt;Resource name="stylesheet" path="styles/default.css"/&gt;
 * &lt;/Theme&gt;
 * </pre>
 * Subclasses find the definitions of the registered themes and hand each to addTheme.
 */
public abstract class AbstractXmlThemeDAO implements ThemeDAOInterface {

    private ThemeRegistrationDAOInterface themeRegistrationDAO;

    private Map themes = new LinkedHashMap();

    public void setThemeRegistrationDAO(ThemeRegistrationDAOInterface themeRegistrationDAO) {
        this.themeRegistrationDAO = themeRegistrationDAO;
    }

    /**
     * @return List<ApplicationRegistration> the registered themes
     */
    protected List getThemeRegistrations() {
        return themeRegistrationDAO.getAllThemes();
    }

    /**
     * Parses one theme definition and keeps the theme, replacing one of the same name.
     * @param definition the XML definition
     * @param externalUrl the base URL of the theme's web application for external clients
     * @param url the base URL of the theme's web application for internal clients
     */
    protected void addTheme(InputSource definition, String externalUrl, String url) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(definition).getDocumentElement();
        String name = root.getAttribute("name");
        if ("".equals(name)) {
            throw new IllegalArgumentException("The theme definition has no name.");
        }
        Theme theme = new Theme(name, externalUrl, url);
        NodeList resources = root.getElementsByTagName("Resource");
        for (int i = 0; i < resources.getLength(); i++) {
            Element resource = (Element) resources.item(i);
            theme.addResource(resource.getAttribute("name"), resource.getAttribute("path"));
        }
        synchronized (themes) {
            themes.put(name, theme);
        }
    }

    public Theme getTheme(String name) {
        synchronized (themes) {
            return (Theme) themes.get(name);
        }
    }
}
