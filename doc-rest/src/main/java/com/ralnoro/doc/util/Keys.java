package com.ralnoro.doc.util;

/**
 * Holds the names and fixed values of the URL arguments used by the documentation pages. All names
 * start with an underscore except REMOTEHELP_PARAM, which is "Document".
 */
public class Keys {

    /** URL argument that specifies the Topic of the main content view */
    public static final String TOPIC_PARAM           = "_topic";

    /** URL argument that specifies the keyword */
    public static final String KEYWORD_PARAM         = "_keyword";

    /** URL argument that specifies the URL */
    public static final String URL_PARAM             = "_url";

    /** URL argument that specifies the doc set */
    public static final String DOCSET_PARAM          = "_docSet";

    /** URL argument that specifies the navigation */
    public static final String NAV_PARAM             = "_nav";

    /** URL argument that specifies the window title */
    public static final String WINTITLE_PARAM        = "_winTitle";

    /** URL argument that specifies the navigation window title */
    public static final String NAVWINTITLE_PARAM     = "_navWinTitle";

    /** URL argument that specifies the start tab */
    public static final String STARTTAB_PARAM        = "_startTab";

    /** URL argument that specifies the highlight */
    public static final String HIGHLIGHT_PARAM       = "_highlight";

    /** URL argument that specifies the index name */
    public static final String INDEX_PARAM           = "_indexName";

    /** URL argument that specifies the language */
    public static final String LANG_PARAM            = "_lang";

    /** URL argument that specifies the theme */
    public static final String THEME_PARAM           = "_theme";

    /** URL argument that identifies the remote context path. */
    public static final String REMOTEHELP_PARAM      = "Document";

    /** URL argument that specifies the product contents to be loaded */
    public static final String PRODCONTENTS_PARAM    = "_pcontent";

    /** URL argument that specifies the system contents to be loaded */
    public static final String SYSCONTENTS_PARAM     = "_scontent";

    /** URL argument that specifies the view for the navigation pane */
    public static final String CONTENTVIEW_PARAM     = "_viewContent";

    /** Value for SYSCONTENTS_PARAM */
    public static final String SYSCONTENT_VAL        = "sys";

    /** Value for PRODCONTENTS_PARAM */
    public static final String PRODCONTENT_VAL       = "prod";


    /** Values for the CONTENTVIEW_PARAM */
    public static final String CONTENTS_VAL        = "contents";

    /**
     * This is a value for CONTENTVIEW_PARAM and has nothing to do with INDEX_PARAM, whose argument
     * name is "_indexName".
     */
    public static final String INDEX_VAL           = "index";
    
    /** Values for the CONTENTVIEW_PARAM */
    public static final String SEARCH_VAL          = "search";


    /**
     * URL argument name for body-only output. It keeps the leading underscore, unlike the plain
     * "bodyOnly" request parameter.
     */
    public static final String BODY_ONLY_PARAM          = "_bodyOnly";
    

    /**
     * URL argument name for the href JavaScript wrapper.
     */
    public static final String HREF_JS_WRAPPER_PARAM    = "_hrefJsWrapper";
    
}
