/*
 * Loads the service beans from framework-services.xml and prints, in order, every application,
 * each registered theme, the environment properties, and a session context. Themes are looked up
 * by the name of each theme registration. The session part chains three beans: the user service
 * creates a user, the facade turns that user into a session and returns the session's context for
 * the Help Viewer component by entity key, and the user's SAS profile supplies that component's
 * settings. The context is closed in finally so the beans are released even when a step throws.
 */
package com.ralnoro.framework.services.example;

import com.ralnoro.framework.config.ApplicationRegistration;
import com.ralnoro.framework.config.dao.ApplicationDAOInterface;
import com.ralnoro.framework.services.ServicesFacadeInterface;
import com.ralnoro.framework.themes.dao.builder.ThemeDAOInterface;
import com.ralnoro.framework.themes.dao.registry.ThemeRegistrationDAOInterface;
import com.ralnoro.preferences.SASProfile;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;

import java.util.Iterator;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The service beans as an application loads them: framework-services.xml on the sample repository (or
 * the one services.repository names), printing the applications with their settings and registrations,
 * the themes, the environment properties, and a user's session context for a software component with
 * that component's settings.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("framework-services.xml");
        try {
            // The application DAO returns a raw collection, so each element is printed through its
            // toString.
            for (Iterator it = ((ApplicationDAOInterface) ctx.getBean("applicationDAO")).getAll().iterator(); it.hasNext();) {
                System.out.println(it.next());
            }
            ThemeDAOInterface themes = (ThemeDAOInterface) ctx.getBean("themeDAO");
            ThemeRegistrationDAOInterface registrations = (ThemeRegistrationDAOInterface) ctx.getBean("themeRegistrationDAO");
            for (Iterator it = registrations.getAllThemes().iterator(); it.hasNext();) {
                // A registration carries only the theme's name, and the theme DAO builds the full
                // theme from that name.
                System.out.println(themes.getTheme(((ApplicationRegistration) it.next()).getName()));
            }
            System.out.println("Environment.Properties " + ctx.getBean("environmentProperties"));

            ServicesFacadeInterface facade = (ServicesFacadeInterface) ctx.getBean("servicesFacade");
            // The user named publisher is created here rather than looked up, so the example needs
            // no existing session.
            UserContextInterface user = ((UserServiceInterface) ctx.getBean("userService")).newUser("publisher", "publisher", "DefaultAuth");
            // The entity key is the handle the facade uses to find the session again for a given
            // component.
            String key = facade.createSessionFromUser(user).getEntityKey();
            SessionContextInterface session = facade.getSessionContext(key, "Help Viewer");
            // SASProfile answers getProperty from the default properties it was given, so the
            // values printed are the component's defaults.
            SASProfile settings = (SASProfile) user.getProfile().getProfile("SAS");
            System.out.println(session + " of " + user.getName() + " for Help Viewer: theme=" + settings.getProperty("theme")
                    + ", help.root=" + settings.getProperty("help.root") + ", session.timeout=" + settings.getProperty("session.timeout"));
        } finally {
            ctx.close();
        }
    }
}
