/*
 * Integration tests that build the framework-services.xml Spring context on a temporary copy of
 * the sample metadata repository and check its beans: the services facade, user creation and
 * lookup, environment properties, the application DAO with inherited settings and registrations,
 * theme registrations and definitions, and typed reads of browsed metadata. Every test shares the
 * one context and the one repository copy through static fields set up once in start and torn down
 * in stop. A test that changes system properties or the shared DAO's cache restores them in a
 * finally block and reloads the affected DAO, so the next test sees the sample values again.
 */
package com.ralnoro.framework.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.framework.config.Application;
import com.ralnoro.framework.config.ApplicationRegistration;
import com.ralnoro.framework.config.dao.ApplicationDAOInterface;
import com.ralnoro.framework.services.config.dao.MetadataApplicationDAO;
import com.ralnoro.framework.services.metadata.BrowseMetadataUtil;
import com.ralnoro.framework.services.metadata.PropertySetBean;
import com.ralnoro.framework.services.themes.dao.builder.MetadataThemeDAO;
import com.ralnoro.framework.services.themes.dao.registry.MetadataThemeRegistrationDAO;
import com.ralnoro.framework.services.user.UserCreator;
import com.ralnoro.framework.services.user.UserFactory;
import com.ralnoro.framework.themes.Theme;
import com.ralnoro.preferences.SASProfile;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.InformationService;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.metadata.Repository;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The beans of framework-services.xml on a copy of the sample metadata repository.
 */
public class FrameworkServicesContextTest {

    /**
     * Written to by environmentPropertiesAreReadAndChanged, and read again by variant, so a
     * variant built after that test already carries its saved change.
     */
    private static File repository;
    /**
     * The same context serves every test, so state one test leaves in a bean, such as a reloaded
     * cache or a changed property, is seen by the next.
     */
    private static ClassPathXmlApplicationContext ctx;

    @BeforeClass
    public static void start() throws Exception {
        // The sample is copied to a fresh temporary file so that the tests can write to the
        // repository without touching the classpath resource.
        repository = File.createTempFile("repository", ".xml");
        InputStream in = FrameworkServicesContextTest.class.getResourceAsStream("/metadata/sample-repository.xml");
        // REPLACE_EXISTING is needed because createTempFile has already created the empty file;
        // without it Files.copy throws FileAlreadyExistsException.
        Files.copy(in, repository.toPath(), StandardCopyOption.REPLACE_EXISTING);
        in.close();
        // The property is set before the context is built and cleared only after it is closed, so
        // it stays in place for the whole life of the context.
        System.setProperty("services.repository", repository.getPath());
        ctx = new ClassPathXmlApplicationContext("framework-services.xml");
    }

    @AfterClass
    public static void stop() {
        // The context is closed first, so the repository file is deleted only after the beans
        // built on it are shut down.
        ctx.close();
        System.clearProperty("services.repository");
        repository.delete();
    }

    /**
     * Callers cast the result to the type they need, so a wrong bean name or type fails the test
     * with a Spring or cast exception.
     */
    private static Object bean(String name) {
        return ctx.getBean(name);
    }

    @Test
    public void facadeOpensSessionsAndGivesComponentSettings() throws Exception {
        ServicesFacadeInterface facade = (ServicesFacadeInterface) bean("servicesFacade");
        // The user comes from the user service, not the facade, and the session made from it must
        // hand back that very user object.
        UserContextInterface user = ((UserServiceInterface) bean("userService")).newUser("publisher", "publisher", "DefaultAuth");
        SessionContextInterface session = facade.createSessionFromUser(user);
        assertSame(user, session.getUserContext());
        // Looking a session up by its entity key gives back the same instance, and a null key
        // gives null rather than an exception.
        assertSame(session, facade.getSessionContext(session.getEntityKey()));
        assertNull(facade.getSessionContext(null));

        // the "SAS" profile is missing: it is created with the component's settings, parents' included
        assertSame(session, facade.getSessionContext(session.getEntityKey(), "Help Viewer"));
        // The profile is read after the call because getSessionContext with a component creates
        // it: theme Plain is Help Viewer's own setting, session.timeout 30 comes from its parent
        // Web Infrastructure.
        SASProfile sas = (SASProfile) user.getProfile().getProfile("SAS");
        assertEquals("Plain", sas.getProperty("theme"));
        assertEquals("30", sas.getProperty("session.timeout"));
        // an existing profile gets the settings of the next component
        facade.getSessionContext(session.getEntityKey(), "Web Infrastructure");
        // The same SASProfile object is kept, yet its theme goes from Plain to Default, so a later
        // component's settings overwrite values already in the profile instead of only filling
        // gaps.
        assertSame(sas, user.getProfile().getProfile("SAS"));
        assertEquals("Default", sas.getProperty("theme"));
    }

    @Test
    public void usersAreCreatedAndLookedUp() throws Exception {
        // The context's user bean is the account named services.
        assertEquals("services", ((UserContextInterface) bean("user")).getName());
        // Each row leaves out one of userid, password and domain (a null userid, an empty
        // password, a null domain); getUser must reject every row with a RuntimeException, and the
        // fail message names the row index.
        String[][] missing = {{null, "pw", "DefaultAuth"}, {"services", "", "DefaultAuth"}, {"services", "pw", null}};
        for (int i = 0; i < missing.length; i++) {
            // A fresh creator per row, so no value set for an earlier row can fill the missing
            // one.
            UserCreator creator = new UserCreator();
            creator.setUserService((UserServiceInterface) bean("userService"));
            creator.setUserid(missing[i][0]);
            creator.setPassword(missing[i][1]);
            creator.setDomain(missing[i][2]);
            try {
                creator.getUser();
                fail("created a user without " + i);
            } catch (RuntimeException expected) {
            }
        }

        // The factory hands out fixed users whose names the context configures: metadata,
        // publisher, jdbc and roles.
        UserFactory factory = (UserFactory) bean("userFactory");
        assertEquals("metadata", factory.getMetadataUser().getName());
        assertEquals("publisher", factory.getPublishUser().getName());
        assertEquals("jdbc", factory.getJdbcUser().getName());
        UserContextInterface roles = factory.getRoleUser();
        assertEquals("roles", roles.getName());
        // Of these users only the role user is checked to carry a session context.
        assertNotNull(roles.getSessionContext());
        // An unknown user name is an IllegalStateException, not a null result.
        try {
            factory.getUser("nobody");
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void environmentPropertiesAreReadAndChanged() throws Exception {
        // The process's own settings: software component Remote Services, services.verbose false,
        // and services.description absent as a key rather than empty.
        Properties env = (Properties) bean("environmentProperties");
        assertEquals("Remote Services", env.getProperty("software_component"));
        assertEquals("false", env.getProperty("services.verbose"));
        assertFalse(env.containsKey("services.description"));

        // The property set exposes the same properties as environmentProperties; a name it lacks,
        // theme here, reads as null.
        PropertySetBean set = (PropertySetBean) bean("propertySet");
        assertEquals(env, set.getProperties());
        assertEquals("false", set.getProperty("services.verbose"));
        assertNull(set.getProperty("theme"));
        // A bean built outside the context on a variant whose property is renamed to
        // user's.verbose checks that a name holding an apostrophe is still found and read.
        PropertySetBean quoted = new PropertySetBean();
        quoted.setInformationService(variant("services.verbose", "user's.verbose"));
        assertEquals("false", quoted.getProperty("user's.verbose"));

        // setProperty writes through to the repository file, which is read back from disk below.
        set.setProperty("services.verbose", "true");
        assertEquals("true", set.getProperty("services.verbose"));
        String saved = new String(Files.readAllBytes(repository.toPath()), "UTF-8");
        // The lookahead finds Name and DefaultValue inside one tag in either attribute order,
        // since [^>]* cannot leave the element; the space before Name keeps PropertyName from
        // matching.
        assertTrue(Pattern.compile("<Property(?=[^>]* Name=\"services.verbose\")[^>]*DefaultValue=\"true\"").matcher(saved).find());
        // a component of that name is no property
        String[] notProperties = {"no.such.property", "Help Viewer"};
        // Both an unknown name and a software component's name must fail with
        // IllegalStateException, so neither call adds a property.
        for (int i = 0; i < notProperties.length; i++) {
            try {
                set.setProperty(notProperties[i], "1");
                fail(notProperties[i]);
            } catch (IllegalStateException expected) {
            }
        }
    }

    @Test
    public void applicationsCarryConfigurationSettingsAndRegistration() {
        ApplicationDAOInterface dao = (ApplicationDAOInterface) bean("applicationDAO");
        // The sample repository yields four applications.
        assertEquals(4, dao.getAll().size());

        Application help = dao.getApplication("Help Viewer");
        Properties settings = help.getSettings();
        // Help Viewer's own theme and help.root sit next to session.timeout inherited from its
        // parent, and PARENT records that parent's name.
        assertEquals("Plain", settings.getProperty("theme"));
        assertEquals("/help", settings.getProperty("help.root"));
        assertEquals("30", settings.getProperty("session.timeout"));
        assertEquals("Web Infrastructure", settings.getProperty("PARENT"));
        assertEquals("Documentation Service", help.getConfiguration().getAssociatedApplications());
        // The history identifier comes back as the string -1 and the default-instance flag as a
        // Boolean.
        assertEquals("-1", help.getConfiguration().getHistoryId());
        assertEquals(Boolean.FALSE, help.getConfiguration().getDefaultInstance());
        // The registration URL joins scheme, host localhost, port 8080 and context path help.
        assertEquals("http://localhost:8080/help", help.getRegistration().getUrl());

        Application web = dao.getApplication("Web Infrastructure");
        assertEquals("Example Vendor", web.getConfiguration().getVendor());
        assertEquals("7", web.getConfiguration().getHistoryId());
        assertEquals(Boolean.TRUE, web.getConfiguration().getDefaultInstance());
        // Web Infrastructure is configured but not registered: its registration is null and its
        // empty associated applications read as an empty string, not null.
        assertEquals("", web.getConfiguration().getAssociatedApplications());
        assertNull(web.getRegistration());

        // registered only; https without a port is on 443
        ApplicationRegistration doc = dao.getApplication("Documentation Service").getRegistration();
        assertEquals(443, doc.getPort());
        assertEquals("https://localhost/doc", doc.getUrl());
        // An unknown name gives null, not an exception.
        assertNull(dao.getApplication("No Such Application"));
    }

    /** The information service of a copy of the repository with a text (a regular expression) replaced. */
    private static InformationService variant(String text, String replacement) throws Exception {
        // The variant goes to its own temporary file, is loaded into a Repository and the file is
        // deleted at once, while the returned service is used after the file is gone.
        File file = File.createTempFile("variant", ".xml");
        // replaceAll takes text as a regular expression, and the replacement may use $0 for the
        // matched text; the current repository copy is read, so changes a test has saved are
        // carried into the variant.
        Files.write(file.toPath(), new String(Files.readAllBytes(repository.toPath()), "UTF-8").replaceAll(text, replacement).getBytes("UTF-8"));
        // Every call builds a new InformationService on its own Repository, separate from the
        // context's beans.
        InformationService info = new InformationService(Repository.load(file.getPath()));
        file.delete();
        return info;
    }

    private static ApplicationDAOInterface dao(String text, String replacement) throws Exception {
        // A DAO built outside the context; reload fills its cache, since nothing else does it
        // here.
        MetadataApplicationDAO dao = new MetadataApplicationDAO();
        dao.setInformationService(variant(text, replacement));
        dao.reload();
        return dao;
    }

    @Test
    public void settingsMergeFromParentsWithoutValueOrConfiguration() throws Exception {
        try {
            // a parent's setting without a value
            ApplicationDAOInterface dao = dao("<Property PropertyName=\"theme\" DefaultValue=\"Default\"/>", "<Property PropertyName=\"theme\"/>");
            // Web Infrastructure's theme property is left without a value, yet merging still gives
            // session.timeout 30 both to it and to its child Help Viewer, so a property without a
            // value does not stop the merge.
            assertEquals("30", dao.getApplication("Web Infrastructure").getSettings().getProperty("session.timeout"));
            assertEquals("30", dao.getApplication("Help Viewer").getSettings().getProperty("session.timeout"));
            // a parent without configuration
            dao = dao("SoftwareVersion=\"1.0.2\">", "$0<ImplementedObjects><SoftwareComponent Ref=\"remote\"/></ImplementedObjects>");
            // $0 keeps the matched text, so the ImplementedObjects element is inserted right after
            // the tag ending in SoftwareVersion="1.0.2">; Help Viewer still inherits 30, and
            // Remote Services gets empty settings, not null.
            assertEquals("30", dao.getApplication("Help Viewer").getSettings().getProperty("session.timeout"));
            assertTrue(dao.getApplication("Remote Services").getSettings().isEmpty());
        } finally {
            ((ApplicationDAOInterface) bean("applicationDAO")).reload();
        }
    }

    @Test
    public void applicationsStayWholeWhileReloaded() throws Exception {
        final ApplicationDAOInterface dao = (ApplicationDAOInterface) bean("applicationDAO");
        // A second thread reloads the shared DAO fifty times while this thread keeps calling
        // getAll; every call must see all four applications, so no reload may expose an empty or
        // partial cache.
        Thread reloads = new Thread() {
            public void run() {
                for (int i = 0; i < 50; i++) {
                    dao.reload();
                }
            }
        };
        reloads.start();
        try {
            // The loop ends once the thread finishes; if an assertion fails, the finally join
            // still waits for the thread before the test ends.
            while (reloads.isAlive()) {
                assertEquals(4, dao.getAll().size());
            }
        } finally {
            // Joining makes sure all reloads are done before the next test uses the DAO.
            reloads.join();
        }
    }

    @Test
    public void systemPropertiesOverrideRegistrations() {
        ApplicationDAOInterface dao = (ApplicationDAOInterface) bean("applicationDAO");
        try {
            // With sas.developer.machine true and sas.midtier.port 9090, Help Viewer's URL becomes
            // localhost on port 9090; each change is followed by reload because the cache keeps
            // the URLs of its last load.
            System.setProperty("sas.developer.machine", "true");
            System.setProperty("sas.midtier.port", "9090");
            dao.reload();
            assertEquals("http://localhost:9090/help", dao.getApplication("Help Viewer").getRegistration().getUrl());
            // Adding sas.midtier.machine replaces the host as well; Documentation Service keeps
            // its https scheme but now shows port 9090.
            System.setProperty("sas.midtier.machine", "midtier");
            dao.reload();
            assertEquals("https://midtier:9090/doc", dao.getApplication("Documentation Service").getRegistration().getUrl());
        } finally {
            // All three properties are cleared and the DAO reloaded, so later tests see the sample
            // URLs again.
            System.clearProperty("sas.developer.machine");
            System.clearProperty("sas.midtier.port");
            System.clearProperty("sas.midtier.machine");
            dao.reload();
        }
    }

    @Test
    public void themesAreRegisteredAndDefined() {
        MetadataThemeRegistrationDAO registrations = (MetadataThemeRegistrationDAO) bean("themeRegistrationDAO");
        ApplicationRegistration reg = registrations.getTheme("Default");
        // The Default theme's registration carries an internal http URL on 8080, an external https
        // URL on 8443 and a subnet, and it is the only registered theme.
        assertEquals("http://localhost:8080/themes", reg.getUrl());
        assertEquals("https://localhost:8443/themes", reg.getExternalUrl());
        assertEquals("127.0.0.0/8", reg.getSubnet());
        assertEquals(1, registrations.getAllThemes().size());

        Theme theme = ((MetadataThemeDAO) bean("themeDAO")).getTheme("Default");
        assertEquals("http://localhost:8080/themes/styles/default.css", theme.getUrl("stylesheet"));
        assertEquals("https://localhost:8443/themes/images/logo.png", theme.getExternalUrl("logo"));
        // A resource name missing from the definition gives null.
        assertNull(theme.getUrl("none"));

        try {
            // sas.theme.host and sas.theme.port replace the external URL's host and port once the
            // registrations are reloaded.
            System.setProperty("sas.theme.host", "themes");
            System.setProperty("sas.theme.port", "81");
            registrations.reload();
            assertEquals("https://themes:81/themes", registrations.getTheme("Default").getExternalUrl());
            // A port that is no number must make reload throw a RuntimeException, which the catch
            // expects; fail throws an AssertionError, an Error that this catch does not take, so
            // the test fails if reload succeeds.
            System.setProperty("sas.theme.port", "eighty");
            registrations.reload();
            fail("a port that is no number");
        } catch (RuntimeException expected) {
        } finally {
            // Clearing both properties and reloading restores the sample registrations for later
            // tests.
            System.clearProperty("sas.theme.host");
            System.clearProperty("sas.theme.port");
            registrations.reload();
        }
    }

    @Test
    public void typedPropertiesOfBrowsedMetadata() throws Exception {
        // Filters software components by Name for Web Infrastructure; the template asks for its
        // properties with their names and default values.
        Filter filter = new Filter("Name", 0, "Web Infrastructure");
        filter.setType("SoftwareComponent");
        filter.setOMRTemplate("<Templates><SoftwareComponent><Properties/></SoftwareComponent><Property PropertyName=\"\" DefaultValue=\"\"/></Templates>");
        // The first result comes from the context's information service on the sample repository.
        List found = ((InformationServiceInterface) bean("informationService")).browseSearchProtocols(null, Collections.singletonList("omi"), filter);
        // the properties without a value
        found.addAll(variant(" DefaultValue=\"(true|7)\"", "").browseSearchProtocols(null, Collections.singletonList("omi"), filter));
        // Entry 0 is from the sample and entry 1 from the variant whose DefaultValue attributes
        // true and 7 are removed, so every getter reads null on entry 1.
        BrowseMetadataInterface web = (BrowseMetadataInterface) found.get(0);
        BrowseMetadataInterface none = (BrowseMetadataInterface) found.get(1);
        assertNull(BrowseMetadataUtil.getBooleanProperty(none, "IsDefaultInstance"));
        assertNull(BrowseMetadataUtil.getStringProperty(none, "HistoryIdentifier"));
        assertNull(BrowseMetadataUtil.getIntegerProperty(none, "HistoryIdentifier"));
        assertNull(BrowseMetadataUtil.getDoubleProperty(none, "HistoryIdentifier"));
        // The same values read by type: true as Boolean.TRUE, and 7 as the string 7, Integer 7 and
        // Double 7.0.
        assertEquals(Boolean.TRUE, BrowseMetadataUtil.getBooleanProperty(web, "IsDefaultInstance"));
        assertEquals("7", BrowseMetadataUtil.getStringProperty(web, "HistoryIdentifier"));
        assertEquals(Integer.valueOf(7), BrowseMetadataUtil.getIntegerProperty(web, "HistoryIdentifier"));
        assertEquals(Double.valueOf(7), BrowseMetadataUtil.getDoubleProperty(web, "HistoryIdentifier"));
        // A property name the object does not have reads as null.
        assertNull(BrowseMetadataUtil.getIntegerProperty(web, "Missing"));
        // Looking up a PropertySets object named Application Configuration on this browse result
        // gives null.
        assertNull(BrowseMetadataUtil.getBrowseMetadataObjectByName(web, "PropertySets", "Application Configuration"));
    }
}
