/*
 * Keeps one user's help-viewer state for the HTTP layer and ties it to the request being served.
 * open and close bind the current request and response to the calling thread, and most methods
 * read them from there: setters use the response to mirror values into cookies and the request's
 * method to decide on decoding. update notices when product, macro version or locale change and
 * resets the defaults through productChanged; on contents pages it also makes sure an AjaxTreeView
 * and a SessionTocTreeModel exist as HttpSession attributes. Those attributes are tracked by name
 * in transient sets, removed before passivation, and their expansion state is kept as a flat
 * key/state list written by saveDirtyComponents or saveTocState and read back by
 * restoreComponents.
 */
package com.ralnoro.doc.struts;

import com.ralnoro.doc.model.Documentation;
import com.ralnoro.doc.model.Index;
import com.ralnoro.doc.model.LocaleSupport;
import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.doc.model.SearchResults;
import com.ralnoro.doc.model.Toc;
import com.ralnoro.doc.servlet.HelpContext;
import com.ralnoro.doc.struts.tree.SessionTocTreeModel;
import com.ralnoro.net.UnicodeURLEncoder;
import com.ralnoro.servlet.tbeans.html.AjaxTreeView;
import com.ralnoro.servlet.util.ComponentPropertyManager;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpHelpSession extends HelpSessionData
  implements HttpSessionActivationListener {
   private static final long serialVersionUID = 272367706261751106L;
private static Log log = LogFactory.getLog(HttpHelpSession.class);
   /**
    * The holders are static, so the request and response belong to the thread, not to this object:
    * every HttpHelpSession used on one thread sees the same pair. open must run before any method
    * that calls getRequest without a null check.
    */
   private static final ThreadLocal threadLocalRequest =
      new ThreadLocal();   private static final ThreadLocal threadLocalResponse =
      new ThreadLocal();     private transient ServletContext servletContext;  private String cookiePath;  private transient Set treeViews =
      new HashSet();  private transient Set tocModels =
      new HashSet();  private transient SearchResults searchResults;   private transient String [] searchMessages;   private transient boolean expired;    public HttpHelpSession(String cookiePath, ServletContext servletContext) {
      // cookiePath is the path given to every cookie the setters below write.
      this.cookiePath = cookiePath;
      this.servletContext = servletContext;
   }   public void open(HttpServletResponse response, HttpServletRequest request) {
      setResponse(response);
      setRequest(request);
   }   public void close() {
      // Clearing both slots keeps a reused worker thread from handing this request and response to
      // whatever it serves next.
      unSetRequest();
      unSetResponse();
   }    public void setRequest(HttpServletRequest request) {
      threadLocalRequest.set(request);
   }   public HttpServletRequest getRequest() {
      return (HttpServletRequest)threadLocalRequest.get();
   }   public void unSetRequest() {
      threadLocalRequest.set(null);
   }    public void setResponse(HttpServletResponse response) {
      threadLocalResponse.set(response);
   }   public HttpServletResponse getResponse(){
      return (HttpServletResponse)threadLocalResponse.get();
   }   public void unSetResponse() {
      threadLocalResponse.set(null);
   }    public void setServletContext(ServletContext servletContext) {
      this.servletContext = servletContext;
   }   public ServletContext getServletContext() {
      return servletContext;
   }   public void sessionWillPassivate(HttpSessionEvent event) {
      // Removes the component property manager, each tracked tree view and each tracked TOC model
      // from the session, because the name sets are transient and the objects are rebuilt on use.
      // An IllegalStateException, which the servlet API throws for an invalidated session, ends
      // the removal loop silently.
      HttpSession session = event.getSession();
      try {
         if (log.isDebugEnabled()) {
            String message = MessageFormat.format(RB.getStringResource("HttpHelpSession.session.passivating." +
                  "clearing.non.serializable.objects.fmt.log"),
                  new Object [] { session.getId()
                  });
            log.debug(message);
         }         session.removeAttribute("sas_ComponentPropertyManager");          Iterator i = treeViews.iterator();
         while (i.hasNext()) {
            String treename = (String)i.next();
            session.removeAttribute(treename);
         }          Iterator i1 = tocModels.iterator();
         while (i1.hasNext()) {
            String tocModelKey = (String)i1.next();
            session.removeAttribute(tocModelKey);
         }
      }
      catch (IllegalStateException ex) {
      }
   }   public void sessionDidActivate(HttpSessionEvent event) {
      // The transient fields come back empty: the tree views and TOC models were removed from the
      // session before passivation and are made again on use.
      servletContext = event.getSession().getServletContext();
      treeViews = new HashSet();
      tocModels = new HashSet();
   }   public void initComponentPropertyManager(HttpServletRequest request) {
      updateComponentPropertyManager(request);
   }    private void updateComponentPropertyManager(HttpServletRequest request) {
      // Both locations come from the context path and the current theme; for context path /help
      // and theme blue they become /help/themes/blue/images/ and /help/themes/blue/styles/.
      // setTheme calls this again whenever the theme changes.
      ComponentPropertyManager cpm = ComponentPropertyManager.getInstance(
        request);
      String theme = getTheme();
      String contextPath = request.getContextPath();
      cpm.setImageLocation(new StringBuffer(contextPath)
           .append("/themes/")
           .append(theme)
           .append("/images/")
           .toString());
      cpm.setStyleLocation(new StringBuffer(contextPath)
           .append("/themes/")
           .append(theme)
           .append("/styles/")
           .toString());
   }   public synchronized void update() throws SASDocModelException {
      // markCurrentProduct records the product, version and locale, so productChanged runs once
      // per change instead of on every request.
      boolean productChanged = markCurrentProduct();
      if (productChanged) {
         productChanged();
      }      HttpServletRequest request = getRequest();
      // Only requests whose path info ends with contentsPage get a tree view, bound to the TOC
      // model for the current product, version and locale.
      if ((request != null) && request.getPathInfo().endsWith(
              "contentsPage")) {
         AjaxTreeView treeView = getTreeView();
         // The view is handed the current request after its model is in place.
         ensureSessionTocModelAvailable(treeView);          treeView.setRequest(request);
      }
   }   private String getTocModelKey(HttpServletRequest request, Toc toc)
   throws SASDocModelException {
      // Each TOC, locale and macro version gets its own key, and so its own model in the session.
      // For help context C, locale en_US, TOC URL a/toc.xml and version 9.2 the key is
      // C/tocTreeModel/en_US/a/toc.xml/9.2.
      StringBuffer key = new StringBuffer(HelpContext.getHelpContext(request));
      key.append("/tocTreeModel/");
      key.append(toc.getLocale().toString());
      key.append('/');
      key.append(toc.getRelativeUrl());
      key.append('/');
      key.append(getMacroVersion());
      return key.toString();
   }   private AjaxTreeView getTreeView() {
      // There is one tree view per help context, named TocTreeView followed by the context as an
      // NMTOKEN. The name is also set on the request under tocTreeViewName, so later processing of
      // the same request can find the view.
      HttpServletRequest request = getRequest();
      HttpSession session = request.getSession();
      String treename = "TocTreeView" + HelpContext.getHelpContextAsNMTOKEN(
            request);
      request.setAttribute("tocTreeViewName", treename);
      ensureTreeViewAvailable(session, treename);
      return (AjaxTreeView)session.getAttribute(treename);
   }    private synchronized void ensureTreeViewAvailable(HttpSession session,
         String treename) {
      // treeViews lists the names this object has already created. After activation the set is
      // empty, so the next call builds the view again and stores it.
      if (!treeViews.contains(treename)) {
         treeViews.add(treename);
         AjaxTreeView treeView = new AjaxTreeView(treename);
         treeView.setRootNodeVisible(false);
         // The AJAX controller URL is the context path, then the help context, then
         // /ui/MethodInvocationServlet.
         treeView.setAJAXControllerURL(getRequest().getContextPath() +
            HelpContext.getHelpContext(getRequest()) +
            "/ui/MethodInvocationServlet");
         session.setAttribute(treename, treeView);
      }
   }    public synchronized SessionTocTreeModel getTocTreeModel() throws SASDocModelException {
      // Passing null gets or creates the model without binding any tree view.
      return ensureSessionTocModelAvailable(null);
   }    private SessionTocTreeModel ensureSessionTocModelAvailable(
      AjaxTreeView treeView) throws SASDocModelException {
      HttpServletRequest request = getRequest();
      HttpSession session = request.getSession();
      // The no-argument getTocModelKey is the key last stored in the session data. Comparing it
      // with the freshly computed key shows whether the user has moved to another TOC.
      String oldKey = getTocModelKey();
      Toc toc = getToc();
      String key = getTocModelKey(request, toc);
      SessionTocTreeModel tocModel = (SessionTocTreeModel)
         session.getAttribute(key);
      // A new model is registered in tocModels, so that passivation and saveDirtyComponents can
      // find it. setTocModelKey runs only when an existing model is found under a key that differs
      // from the stored one. Creating a new model leaves the stored key unchanged.
      if (tocModel == null) {
         tocModel = new SessionTocTreeModel(this);
         session.setAttribute(key, tocModel);
         tocModels.add(key);
         if (log.isDebugEnabled()) {
            String message = MessageFormat.format(RB.getStringResource("HttpHelpSession.set.toc.model.in.sessi" +
                  "on.at.key.fmt.log"),
                  new Object [] { session.getId(), key
                  });
            log.debug(message);
         }
      }
      else if (!key.equals(oldKey)) {
         setTocModelKey(key);
         if (log.isDebugEnabled()) {
            String message = MessageFormat.format(RB.getStringResource("HttpHelpSession.set.toc.model.key.fmt.log"),
                  new Object [] { oldKey, key
                  });
            log.debug(message);
         }
      }
      // The view is rebound only when it shows a different model object.
      if ((treeView != null) && (treeView.getModel() != tocModel)) {
         treeView.setModel(tocModel);
      }
      return tocModel;
   }    public synchronized void restoreComponents() {
      HttpServletRequest request = getRequest();
      List allTocModels = getTocModelState();
      // Nothing happens when no state has been saved.
      if (allTocModels != null) {
         String currentKey = getTocModelKey();
         SessionTocTreeModel currentModel = null;
         HttpSession session = request.getSession();
         Iterator i = allTocModels.iterator();
         // the saved state is a flat list of alternating key and state entries
         while (i.hasNext()) {
            String key = (String)i.next();
            if (i.hasNext()) {
               String state = (String)i.next();
               try {
                  // Each model is rebuilt from its saved state string and stored again under its
                  // key. For the list [k1, s1, k2, s2] with current key k2, the view ends up
                  // showing the model built from s2.
                  SessionTocTreeModel model = new SessionTocTreeModel(this,
                        state);
                  session.setAttribute(key, model);
                  tocModels.add(key);
                  if (key.equals(currentKey)) {
                     currentModel = model;
                  }
               }
               catch (SASDocModelException ex) {
                  if (log.isErrorEnabled()) {
                     log.error(MessageFormat.format(RB.getStringResource("HttpHelpSession.error.creating.t" +
                           "oc.model.fmt.log"),
                           new Object [] { session.getId(), toString()
                           }), ex);
                  }
               }
            }
            else {
               // A trailing key with no state is logged, and the loop ends there.
               if (log.isErrorEnabled()) {
                  log.error(MessageFormat.format(RB.getStringResource("HttpHelpSession.allTocModel.state.is" +
                        ".not.valid.fmt.log"),
                        new Object [] { session.getId(), toString()
                        }));
               }
            }
         }
         // If no key matched the current one, or that model failed to build, the view is given a
         // null model.
         AjaxTreeView view = getTreeView();
         view.setModel(currentModel);
      }
   }   public synchronized void saveDirtyComponents() {
      // getSession(false) does not create a session, so after invalidation nothing is saved.
      HttpSession session = getRequest().getSession(false);
      if ((session != null) && !tocModels.isEmpty()) {
         boolean saveNeeded = false;
         List allTocStates = getTocModelState();
         if (allTocStates == null) {
            allTocStates = new ArrayList();
         }
         Iterator i = tocModels.iterator();
         while (i.hasNext()) {
            String key = (String)i.next();
            SessionTocTreeModel model = (SessionTocTreeModel)session
               .getAttribute(key);
            // Only dirty models are written, using the same key/state layout that
            // restoreComponents reads. A new key appends the key and then its state; a known key
            // replaces the entry right after it, so [k1, s1] with k1 dirty in state s1b becomes
            // [k1, s1b]. Clearing the dirty flag keeps an unchanged model from being written
            // again.
            if (model.isDirty()) {
               saveNeeded = true;
               String state = model.getState();
               int keyPosition = allTocStates.indexOf(key);
               if (keyPosition == -1) {
                  allTocStates.add(key);
                  allTocStates.add(state);
               }
               else {
                  allTocStates.set(keyPosition + 1, state);
               }               model.setDirty(false);
            }
         }         if (saveNeeded) {
            // The list is stored only when at least one model was dirty.
            setTocModelState(allTocStates);
         }
      }
   }   public Documentation getDocumentation() {
      return SASDocStartupPlugin.getDocumentation(getServletContext());
   }    private static final String RELATIVE_URL_EXPRESSION = "^[^:]*(?:#.*)?$";
   private static final Pattern RELATIVE_URL_PATTERN = Pattern.compile(RELATIVE_URL_EXPRESSION);   public boolean isSelectedTopicRelative() {
      // A null topic is reported as not relative.
      String selectedTopic = getSelectedTopic();
      if (selectedTopic != null) {
         Matcher matcher = RELATIVE_URL_PATTERN.matcher(selectedTopic);
         return matcher.matches();
      }
      else {
         return false;
      }
   }   public String getSelectedSearchPageAsString() {
      return Integer.toString(getSelectedSearchPage());
   }   public String getSearchResultsPerPageAsString() {
      return Integer.toString(getSearchResultsPerPage());
   }   public String getSelectedSearchEntriesAsString() {
      // Joins the ids with commas and no spaces, so {a, b, c} gives a,b,c. A null or empty array
      // gives the empty string.
      String[] selectedSearchEntries = getSelectedSearchEntries();
      StringBuffer buf = new StringBuffer();
      if (selectedSearchEntries != null) {
         for (int i = 0;i < selectedSearchEntries.length;i++) {
            buf.append(selectedSearchEntries[i]);
            if (i < (selectedSearchEntries.length - 1)) {
               buf.append(",");
            }
         }
      }
      return buf.toString();
   }   public String getTopicHistorySizeAsString() {
      return Integer.toString(topicHistory.size());
   }   public String getTopicHistoryIndexAsString() {
      return Integer.toString(topicHistoryIndex);
   }   public Locale getLocale() {
      // Falls back to Locale.ENGLISH when the selected locale string does not yield a Locale.
      Locale locale = LocaleSupport.stringToLocale(getSelectedLocale());
      if (locale == null) {
         locale = Locale.ENGLISH;
      }
      return locale;
   }    private void selectQuickSearchClauseText() {
      // The default quick-search text is looked up in the session's current locale.
      setHeaderQuickSearchClause(RB.getStringResource(
            "header.quick.search.default.clause.txt", getLocale()));
   }     private void selectAllSearchEntries()
   throws SASDocModelException {
      // Selects every search entry id that HelpSessionUtil returns for this session.
      HelpSessionUtil util = new HelpSessionUtil(this);
      setSelectedSearchEntries(util.getSearchEntryIds());
   }    private void selectDefaultIndex() throws SASDocModelException {
      List indexes = getDocumentation()
         .getProduct(getSelectedProduct(), getMacroVersion())
         .getIndexes(getLocale());
      // Exactly one index is selected by its relative URL. With zero or several indexes, the
      // SELECT_AN_INDEX marker is stored instead.
      if (indexes.size() == 1) {
         Index index = (Index)indexes.get(0);
         setSelectedIndex(index.getRelativeUrl());
      }
      else if (indexes.size() > 1) {
         setSelectedIndex(HelpSession.SELECT_AN_INDEX);
      }
      else {
         setSelectedIndex(HelpSession.SELECT_AN_INDEX);
      }
   }   public synchronized void productChanged() {
      HttpServletRequest request = getRequest();
      String selectedProduct = getSelectedProduct();
      String macroVersion = getMacroVersion();
      String selectedLocale = getSelectedLocale();
      // Runs only with a bound request and with product, version and locale all set. It empties
      // the topic history and sets its index to 0.
      if ((request != null) && (selectedProduct != null) &&
            (macroVersion != null) && (selectedLocale != null)) {          setTopicHistoryIndex(0);
         setTopicHistory(Collections.EMPTY_LIST);
          // Each default is skipped when the same request carries that parameter, so a value
          // submitted together with the product change keeps its place. A failed lookup is logged,
          // and the other defaults are still applied.
          if (request.getParameter("selectedIndex") == null) {
            try {
               selectDefaultIndex();
            }
            catch (SASDocModelException ex) {
               if (log.isErrorEnabled()) {
                  log.error(MessageFormat.format(RB.getStringResource("HttpHelpSession.unable.to.select" +
                        ".first.index.fmt.log"),
                        new Object [] { selectedProduct }), ex);
               }
            }
         }         if (request.getParameter("selectedSearchEntries") == null) {
            try {
               selectAllSearchEntries();
            }
            catch (SASDocModelException ex) {
               if (log.isErrorEnabled()) {
                  log.error(MessageFormat.format(RB.getStringResource("HttpHelpSession.unable.to.select" +
                        ".all.search.entries.fmt.log"),
                        new Object [] { selectedProduct }), ex);
               }
            }
         }         if (request.getParameter("headerQuickSearchClause") == null) {
            selectQuickSearchClauseText();
         }
      }
   }   public Toc getToc() throws SASDocModelException {
      // Resolves the TOC from the documentation set by selected product and macro version, in the
      // current locale.
      return getDocumentation()
         .getProduct(getSelectedProduct(), getMacroVersion())
         .getToc(getLocale());
   }   public void saveTocState(String key, String state) {
      // Uses the same flat key/state layout as saveDirtyComponents, but writes the list back on
      // every call.
      List allTocStates = getTocModelState();
      if (allTocStates == null) {
         allTocStates = new ArrayList();
      }
      int keyPosition = allTocStates.indexOf(key);
      if (keyPosition == -1) {
         allTocStates.add(key);
         allTocStates.add(state);
      }
      else {
         allTocStates.set(keyPosition + 1, state);
      }
      setTocModelState(allTocStates);
   }
   public void setIndexFilterText(String indexFilterText) {
      // Only a GET request has the value run through UnicodeURLEncoder.decode. Other methods, and
      // calls made outside open and close, store it as given.
      if ((getRequest() != null) && "GET".equals(getRequest().getMethod())) {
         indexFilterText = UnicodeURLEncoder.decode(indexFilterText);
      }
      super.setIndexFilterText(indexFilterText);
   }
   public void setLocaleSetFrom(String localeSetFrom) {
      // The cookie is written only while a response is bound; otherwise only the field changes.
      super.setLocaleSetFrom(localeSetFrom);
      HttpServletResponse response = getResponse();
      if (response != null) {
         HelpSessionCookieSupport.addCookie(response, cookiePath,
            "localeSetFrom", localeSetFrom);
      }
   }
   public void setMacroVersion(String macroVersion) {
      super.setMacroVersion(macroVersion);
      HttpServletResponse response = getResponse();
      if (response != null) {
         HelpSessionCookieSupport.addCookie(response, cookiePath,
            "macroVersion", macroVersion);
      }
   }
   public void setNavigationWidth(int navigationWidth) {
      // The width is clamped to 0..100, so -5 becomes 0 and 140 becomes 100.
      if (navigationWidth < 0) {
         navigationWidth = 0;
      }
      else if (navigationWidth > 100) {
         navigationWidth = 100;
      }      super.setNavigationWidth(navigationWidth);
   }
   public void setSearchAllWordsClause(String searchAllWordsClause) {
      // Decoded only on GET, as in setIndexFilterText.
      if ((getRequest() != null) && "GET".equals(getRequest().getMethod())) {
         searchAllWordsClause = UnicodeURLEncoder.decode(searchAllWordsClause);
      }
      super.setSearchAllWordsClause(searchAllWordsClause);
   }
   public void setSearchAnyWordsClause(String searchAnyWordsClause) {
      if ((getRequest() != null) && "GET".equals(getRequest().getMethod())) {
         searchAnyWordsClause = UnicodeURLEncoder.decode(searchAnyWordsClause);
      }
      super.setSearchAnyWordsClause(searchAnyWordsClause);
   }
   public void setSearchExactPhraseClause(String searchExactPhraseClause) {
      if ((getRequest() != null) && "GET".equals(getRequest().getMethod())) {
         searchExactPhraseClause = UnicodeURLEncoder.decode(searchExactPhraseClause);
      }
      super.setSearchExactPhraseClause(searchExactPhraseClause);
   }
   public void setSearchWithoutWordsClause(String searchWithoutWordsClause) {
      if ((getRequest() != null) && "GET".equals(getRequest().getMethod())) {
         searchWithoutWordsClause = UnicodeURLEncoder.decode(searchWithoutWordsClause);
      }
      super.setSearchWithoutWordsClause(searchWithoutWordsClause);
   }
   public void setSelectedIndexPage(int selectedIndexPage) {
      // Pages start at 1, so 0 or a negative number becomes 1.
      if (selectedIndexPage < 1) {
         selectedIndexPage = 1;
      }      super.setSelectedIndexPage(selectedIndexPage);
   }
   public void setSelectedLocale(String selectedLocale) {
      super.setSelectedLocale(selectedLocale);
      HttpServletResponse response = getResponse();
      if (response != null) {
         HelpSessionCookieSupport.addCookie(response, cookiePath,
            "selectedLocale", selectedLocale);
      }
   }
   public void setSelectedProduct(String selectedProduct) {
      super.setSelectedProduct(selectedProduct);
      HttpServletResponse response = getResponse();
      if (response != null) {
         HelpSessionCookieSupport.addCookie(response, cookiePath,
            "selectedProduct", selectedProduct);
      }
   }
   public void setSelectedSearchPage(int selectedSearchPage) {
      if (selectedSearchPage < 1) {
         selectedSearchPage = 1;
      }      super.setSelectedSearchPage(selectedSearchPage);
   }
   public void setSelectedTopic(String selectedTopic) {
      // Cleaning happens before both the field and the cookie are set, so the two hold the same
      // value.
      selectedTopic = cleanSelectedTopic(selectedTopic);
      super.setSelectedTopic(selectedTopic);
      HttpServletResponse response = getResponse();
      if (response != null) {
         HelpSessionCookieSupport.addCookie(response, cookiePath,
            "selectedTopic", selectedTopic);
      }
   }    private static final Pattern SELECTED_TOPIC_CLEAN_PATTERN =
      Pattern.compile("^\\s*/?(.*?)\\s*$");    static String cleanSelectedTopic(String selectedTopic) {
      // strips surrounding whitespace and a single leading slash
      Matcher cleaner = SELECTED_TOPIC_CLEAN_PATTERN.matcher(selectedTopic);
      // The lazy group leaves trailing whitespace to the final \s*, and only one leading slash is
      // removed. "  /a/b.htm  " gives a/b.htm, and //x gives /x. A topic with a line break in its
      // middle fails to match, because . excludes line terminators, and is returned unchanged.
      String cleansedTopic;
      if (cleaner.matches()) {
         cleansedTopic = cleaner.group(1);
      }
      else {
         cleansedTopic = selectedTopic;
      }
      return cleansedTopic;
   }
   public void setTheme(String theme) {
      // An invalid theme is replaced by the default help session's theme if that one is valid, and
      // otherwise by the literal default.
      if (!isThemeValid(theme)) {
         String defaultTheme = SASDocStartupPlugin.
            getDefaultHelpSession(getServletContext()).getTheme();
         if (isThemeValid(defaultTheme)) {
            theme = defaultTheme;
         }
         else {
            theme = "default";
         }
      }
      String originalTheme = getTheme();
      // The component locations are refreshed only on a real change, but the cookie below is
      // written on every call.
      if (!theme.equals(originalTheme)) {
         super.setTheme(theme);
         HttpServletRequest request = getRequest();
         if (request != null) {
            updateComponentPropertyManager(request);
         }
      }
      HttpServletResponse response = getResponse();
      if (response != null) {
         HelpSessionCookieSupport.addCookie(response, cookiePath, "theme",
            theme);
      }
   }   private boolean isThemeValid(String theme) {
      // A theme is valid when themes/<theme> under the web application's real path is a directory.
      // getRealPath returns null when the application is not served from a directory on disk, and
      // then no theme is valid.
      boolean themeIsValid = false;
      ServletContext context = getServletContext();
      if ((theme != null) && (context != null) &&
         (context.getRealPath("WEB-INF/web.xml") != null)) {
         String realPath = context.getRealPath("themes/" + theme);
         File newFile = new File(realPath);
         themeIsValid = newFile.isDirectory();
      }
      return themeIsValid;
   }
   public String toString() {
      // Lists every session property, each passed through HelpSessionPropertiesSupport.encode.
      // restoreComponents puts this text into its error logs.
      StringBuffer buffer = new StringBuffer();
      buffer.append("HttpHelpSession [ ");
      buffer.append("AdvancedSearchExpanded=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(isAdvancedSearchExpanded()));
      buffer.append(", CurrentView=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getCurrentView()));
      buffer.append(", HeaderQuickSearchClause=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getHeaderQuickSearchClause()));
      buffer.append(", IndexFilterText=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getIndexFilterText()));
      buffer.append(", LocaleSetFrom=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getLocaleSetFrom()));
      buffer.append(", MacroVersion=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getMacroVersion()));
      buffer.append(", NavigationWidth=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getNavigationWidth()));
      buffer.append(", NumberSearchEntries=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getNumberSearchEntries()));
      buffer.append(", SearchAllWordsClause=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getSearchAllWordsClause()));
      buffer.append(", SearchAnyWordsClause=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getSearchAnyWordsClause()));
      buffer.append(", SearchExactPhraseClause=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getSearchExactPhraseClause()));
      buffer.append(", SearchHighlightStyle=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getSearchHighlightStyle()));
      buffer.append(", SearchResultsPerPage=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getSearchResultsPerPage()));
      buffer.append(", SearchResultsPerPageOptions=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getSearchResultsPerPageOptions()));
      buffer.append(", SearchType=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getSearchType()));
      buffer.append(", SearchWithoutWordsClause=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getSearchWithoutWordsClause()));
      buffer.append(", SelectedIndex=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getSelectedIndex()));
      buffer.append(", SelectedIndexFilter=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getSelectedIndexFilter()));
      buffer.append(", SelectedLocale=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getSelectedLocale()));
      buffer.append(", SelectedProduct=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getSelectedProduct()));
      buffer.append(", SelectedSearchEntries=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getSelectedSearchEntries()));
      buffer.append(", SelectedSearchPage=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getSelectedSearchPage()));
      buffer.append(", SelectedTopic=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getSelectedTopic()));
      buffer.append(", SyncTOCTreeNodeID=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getSyncTOCTreeNodeID()));
      buffer.append(", TargetChooserIndexEntryId=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getTargetChooserIndexEntryId()));
      buffer.append(", Theme=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getTheme()));
      buffer.append(", TocModelKey=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getTocModelKey()));
      buffer.append(", TocModelState=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getTocModelState()));
      buffer.append(", TopicHistory=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getTopicHistory()));
      buffer.append(", TopicHistoryIndex=");
      buffer.append(HelpSessionPropertiesSupport
         .encode(getTopicHistoryIndex()));
      buffer.append(" ]");
      return buffer.toString();
   }   private String [] currentProductMarker = new String[3];   public synchronized boolean markCurrentProduct() {
      // currentProductMarker holds the last seen product, macro version and locale at indexes 0, 1
      // and 2. Each value is compared with null taken into account and overwritten when it
      // differs. For example, a marker of [p, 9.2, en] with the locale now fr returns true and
      // becomes [p, 9.2, fr]; a repeat call returns false.
      boolean productChanged = false;
      String selectedProduct = getSelectedProduct();
      String macroVersion = getMacroVersion();
      String selectedLocale = getSelectedLocale();
      if (((selectedProduct == null) && (currentProductMarker[0] != null)) ||
            ((selectedProduct != null) &&
            !selectedProduct.equals(currentProductMarker[0]))) {
         productChanged = true;
         currentProductMarker[0] = selectedProduct;
      }      if (((macroVersion == null) && (currentProductMarker[1] != null)) ||
            ((macroVersion != null) &&
            !macroVersion.equals(currentProductMarker[1]))) {
         productChanged = true;
         currentProductMarker[1] = macroVersion;
      }      if (((selectedLocale == null) && (currentProductMarker[2] != null)) ||
            ((selectedLocale != null) &&
            !selectedLocale.equals(currentProductMarker[2]))) {
         productChanged = true;
         currentProductMarker[2] = selectedLocale;
      }      return productChanged;
   }   public SearchResults getSearchResults() {
      // Search results and messages are transient, so they are not written when this object is
      // serialized.
      return searchResults;
   }   public void setSearchResults(SearchResults searchResults) {
      this.searchResults = searchResults;
   }   public String [] getSearchMessages() {
      return searchMessages;
   }   public void setSearchMessages(String [] searchMessages) {
      this.searchMessages = searchMessages;
   }   public void clearSearch() {
      // Drops both the results and the messages, so the next read of either returns null.
      searchResults = null;
      searchMessages = null;
   }   public boolean isExpired() {
      // expired is transient and is only set and read through these two accessors.
      return expired;
   }   public void setExpired(boolean expired) {
      this.expired = expired;
   }
}
