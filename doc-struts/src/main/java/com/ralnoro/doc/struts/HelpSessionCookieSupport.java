package com.ralnoro.doc.struts;

import static com.ralnoro.doc.struts.HelpSession.*;

import com.ralnoro.util.BASE64;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Support class for encoding and decoding the help session to/from cookies
 * and adding the cookies to the response.
 * <p/>
 * The constructor for this class is private. This class defines only static
 * methods.
 */
public class HelpSessionCookieSupport {

  /* ***********************************************************************
   * Data Members.
   *************************************************************************/

  /**
   * The common-logging logging instance.
   */
  private static Log log = LogFactory.getLog(HelpSessionCookieSupport.class);

  /* ***********************************************************************
   * Constructors.
   *************************************************************************/

  /**
   * Private no-argument constructor for this class. This class defines only
   * static methods.
   */
  private HelpSessionCookieSupport() {
  }

  /* ***********************************************************************
   * Business methods.
   *************************************************************************/

  /**
   * Encode the the boolean value for use in a cookie.
   * Implementation converts the boolean to a string and calls the string
   * version.
   *
   * @param value The boolean value to encode.
   * @return the encoded value
   */
  public static String encode(boolean value) {
    return (encode(Boolean.toString(value)));
  }

  /**
   * Decode the boolean from the string value. Implementation calls
   * {@code decodeString()} to decode the value and converts it to
   * a boolean.
   *
   * @param value the encoded string.
   * @return the boolean value
   */
  public static boolean decodeBoolean(String value) {
    // Boolean.valueOf yields true only for "true" in any case. Any other text, including the ""
    // fallback, decodes as false.
    return (Boolean.valueOf(decodeString(value)));
  }

  /**
   * Encode the the integer value for use in a cookie.
   * Implementation converts the integer to a string and calls the string
   * version.
   *
   * @param value The integer value to encode.
   * @return the encoded value
   */
  public static String encode(int value) {
    return (encode(Integer.toString(value)));
  }

  /**
   * Decode the integer from the string value. Implementation calls
   * {@code decodeString()} to decode the value and converts it to
   * an int.
   *
   * @param value the encoded string.
   * @return the int value
   */
  public static int decodeInteger(String value) {
    // The Integer is auto-unboxed. Any non-numeric text, including the "" fallback, throws
    // NumberFormatException; decodeAndSet then ignores that cookie.
    return (Integer.valueOf(decodeString(value)));
  }

  /**
   * Encode the the integer array for use in a cookie.
   * Implementation converts the integer array to a string array and calls the
   * string array version.
   *
   * @param value The integer array to encode.
   * @return the encoded value
   */
  public static String encode(int[] value) {
    if (value == null) {
      // Null is passed through unchanged so that addCookieEncoded expires the cookie instead of
      // writing an empty list.
      return (null);
    }
    String[] strings = new String[value.length];
    for (int i = 0; i < value.length; i++) {
      strings[i] = Integer.toString(value[i]);
    }
    return (encode(strings));
  }

  /**
   * Decode the integer array from the string value. Implementation calls
   * {@code decodeStringArray()} to decode the value and converts it to
   * an int array.
   *
   * @param value the encoded string.
   * @return the int array
   */
  public static int[] decodeIntegerArray(String value) {
    String[] strings = decodeStringArray(value);
    // Parsing "" throws NumberFormatException, so an encoded empty string is not an empty int
    // array. Only the marker written by encode(int[]) for length 0 decodes to an empty array.
    int[] ints = new int[strings.length];
    for (int i = 0; i < ints.length; i++) {
      ints[i] = Integer.valueOf(strings[i]);
    }
    return (ints);
  }

  /**
   * Encode the the list of strings for use in a cookie. Implementation calls
   * {@code encode(String[] value)}.
   *
   * @param value The list of strings to encode.
   * @return the encoded value
   */
  public static String encode(List value) {
    if (value == null) {
      return (null);
    }
    // Every element must be a String, or storing it into the String[] throws ArrayStoreException.
    return (encode((String[]) value.toArray(new String[value.size()])));
  }

  /**
   * Decode a list of strings from the string value. Implementation calls
   * {@code decodeStringArray()} to decode the value and converts it to
   * a list of strings.
   *
   * @param value the encoded string.
   * @return the list of strings
   */
  public static List decodeList(String value) {
    // Arrays.asList returns a fixed-size list backed by the array. Callers that add to or remove
    // from the topic history or TOC state get UnsupportedOperationException.
    return (Arrays.asList(decodeStringArray(value)));
  }

  /**
   * Encode the the array of string values for use in a cookie. Implementation
   * separates the values using the unicode word joiner, marks an empty array
   * with a byte order mark, and calls {@code encode(String value)}.
   *
   * @param value The list of strings to encode.
   * @return the encoded value
   */
  public static String encode(String[] value) {
    if (value == null) {
      return (null);
    }
    StringBuffer buffer = new StringBuffer();
    if (value.length == 0) {
      // This marker is needed because joining zero elements gives "", which decodeStringArray
      // would read as {""}. Arrays holding one empty string therefore encode as "" and stay
      // distinct from empty arrays.
      buffer.append('\uFEFF');
    } else {
      for (int i = 0; i < value.length; i++) {
        buffer.append(value[i]);
        if (i < value.length - 1) {
          // The following is from the UNICODE documentation:
          // "Used to separate visually different words where no space should
          // be rendered. This character allows implementations to know that
          // words are kept together for purposes of hyphenation, word
          // selection, etc. without introducing a space where line breaking
          // should be forbidden."
          buffer.append('\u2060');
        }
      }
    }
    return (encode(buffer.toString()));
  }

  /**
   * Decode the string array from the string value. Implementation calls
   * {@code decodeString()} to decode the value and performs the reverse
   * encoding of the {@code encode} method.
   *
   * @param value the encoded string.
   * @return the list of strings
   */
  public static String[] decodeStringArray(String value) {
    String decoded;
    String[] strings;
    decoded = decodeString(value);
    // A leading byte order mark is the empty-array marker written by encode(String[]). As a
    // result, a one-element array whose value starts with U+FEFF also decodes as empty.
    if (decoded.length() > 0 && decoded.charAt(0) == '\uFEFF') {
      strings = new String[0];
    } else {
      strings = decoded.split("\\u2060", -1);
    }
    return (strings);
  }

  /**
   * Encode the the string value for use in a cookie.
   *
   * @param value The string value to encode.
   * @return the encoded value
   */
  public static String encode(String value) {
    byte[] bytes;
    String encoded;

    if (value == null) {
      return (null);
    }
    try {
      // Encoding as UTF-8 before Base64 lets non-ASCII clauses and topic names survive in a cookie
      // value.
      bytes = value.getBytes("UTF-8");

      encoded = BASE64.encode(bytes);
    }
    catch (UnsupportedEncodingException uee) {
      encoded = null;
    }
    // An encoding failure yields "" rather than null. This function returns null only for null
    // input, and only null input expires the cookie.
    if (encoded == null) {
      encoded = "";
    }
    return (encoded);
  }

  /**
   * Decode the string from the encoded value.
   *
   * @param value the encoded string.
   * @return the decoded string
   */
  public static String decodeString(String value) {
    String result;

    // Reverse the '=' to '-' mapping done when the cookie is written
    // (see the 'addCookieEncoded' method).
    if ((value != null) && (value.indexOf("-") != -1)) {
      // This reverses the '='-to-'-' mapping in addCookieEncoded. It must run before Base64
      // decoding, or the padding characters would not be recognised.
      value = value.replace('-', '=');
    }
    try {
      result = new String(BASE64.decode(value), "UTF-8");

    }
    catch (UnsupportedEncodingException uee) {
      result = null;
    }
    // A failed charset lookup falls back to "". Callers then see an empty string, which
    // decodeInteger and decodeIntegerArray cannot parse.
    if (result == null) {
      result = "";
    }
    return (result);
  }

  /**
   * Place a cookie on the specified path, with
   * the given name and boolean-valued content. If the response has
   * already been committed, nothing is done.
   *
   * @param response        The response in which to place the cookie
   * @param cookiePath      The path for which this cookie is valid
   * @param prop            The name of the property to store
   * @param value the boolean content of the cookie
   */
  public static void addCookie(
      final HttpServletResponse response,
      final String cookiePath,
      final String prop,
      final boolean value) {

    // The guard avoids the resource lookup and message formatting when debug logging is off.
    if (log.isDebugEnabled()) {
      log.debug(MessageFormat.format(
          RB.getStringResource(
              "HelpSessionCookieSupport.setting.cookie.on.path.fmt.log"),
          cookiePath, prop, HelpSessionPropertiesSupport.encode(value)));
    }
    addCookieEncoded(response, cookiePath, prop, encode(value));
  }

  /**
   * Place a cookie on the specified path, with
   * the given name and integer-valued content. If the response has
   * already been committed, nothing is done.
   *
   * @param response        The response in which to place the cookie
   * @param cookiePath      The path for which this cookie is valid
   * @param prop            The name of the property to store
   * @param value the integer content of the cookie
   */
  public static void addCookie(
      final HttpServletResponse response,
      final String cookiePath,
      final String prop,
      final int value) {

    if (log.isDebugEnabled()) {
      log.debug(MessageFormat.format(
          RB.getStringResource(
              "HelpSessionCookieSupport.setting.cookie.on.path.fmt.log"),
          cookiePath, prop, HelpSessionPropertiesSupport.encode(value)));
    }
    addCookieEncoded(response, cookiePath, prop, encode(value));
  }

  /**
   * Place a cookie on the specified path, with
   * the given name and integer-array-valued content. If the response has
   * already been committed, nothing is done.
   *
   * @param response        The response in which to place the cookie
   * @param cookiePath      The path for which this cookie is valid
   * @param prop            The name of the property to store
   * @param value the integer-array content of the cookie
   */
  public static void addCookie(
      final HttpServletResponse response,
      final String cookiePath,
      final String prop,
      final int[] value) {

    if (log.isDebugEnabled()) {
      log.debug(MessageFormat.format(
          RB.getStringResource(
              "HelpSessionCookieSupport.setting.cookie.on.path.fmt.log"),
          cookiePath, prop, HelpSessionPropertiesSupport.encode(value)));
    }
    addCookieEncoded(response, cookiePath, prop, encode(value));
  }

  /**
   * Place a cookie on the specified path, with
   * the given name and list-valued content. If the response has
   * already been committed, nothing is done.
   *
   * @param response        The response in which to place the cookie
   * @param cookiePath      The path for which this cookie is valid
   * @param prop            The name of the property to store
   * @param value the list content of the cookie
   */
  public static void addCookie(
      final HttpServletResponse response,
      final String cookiePath,
      final String prop,
      final List value) {

    if (log.isDebugEnabled()) {
      log.debug(MessageFormat.format(
          RB.getStringResource(
              "HelpSessionCookieSupport.setting.cookie.on.path.fmt.log"),
          cookiePath, prop, HelpSessionPropertiesSupport.encode(value)));
    }
    addCookieEncoded(response, cookiePath, prop, encode(value));
  }

  /**
   * Place a cookie on the specified path, with
   * the given name and string-array-valued content. If the response has
   * already been committed, nothing is done.
   *
   * @param response        The response in which to place the cookie
   * @param cookiePath      The path for which this cookie is valid
   * @param prop            The name of the property to store
   * @param value the string-array content of the cookie
   */
  public static void addCookie(
      final HttpServletResponse response,
      final String cookiePath,
      final String prop,
      final String[] value) {

    if (log.isDebugEnabled()) {
      log.debug(MessageFormat.format(
          RB.getStringResource(
              "HelpSessionCookieSupport.setting.cookie.on.path.fmt.log"),
          cookiePath, prop, HelpSessionPropertiesSupport.encode(value)));
    }
    addCookieEncoded(response, cookiePath, prop, encode(value));
  }

  /**
   * Place a cookie on the specified path, with
   * the given name and string-valued content. If the response has
   * already been committed, nothing is done.
   *
   * @param response        The response in which to place the cookie
   * @param cookiePath      The path for which this cookie is valid
   * @param prop            The name of the property to store
   * @param value the string content of the cookie
   */
  public static void addCookie(
      final HttpServletResponse response,
      final String cookiePath,
      final String prop,
      final String value) {

    if (log.isDebugEnabled()) {
      log.debug(MessageFormat.format(
          RB.getStringResource(
              "HelpSessionCookieSupport.setting.cookie.on.path.fmt.log"),
          cookiePath, prop, HelpSessionPropertiesSupport.encode(value)));
    }
    addCookieEncoded(response, cookiePath, prop, encode(value));
  }

  /**
   * Place a cookie on the specified path, with
   * the given name and string-valued content. If the response has
   * already been committed, nothing is done. A null value expires the
   * cookie.
   *
   * @param response        The response in which to place the cookie
   * @param cookiePath      The path for which this cookie is valid
   * @param prop            The name of the property to store
   * @param encodedValue the encoded string content of the cookie. May be null.
   */
  private static void addCookieEncoded(
      final HttpServletResponse response,
      final String cookiePath,
      final String prop,
      String encodedValue) {
    Cookie cookie;

    // Replace '=' with '-' before writing the cookie; the decodeString
    // method reverses the mapping.
    if ((encodedValue != null) && (encodedValue.indexOf("=") != -1)) {
      // Every '=' (the Base64 padding) becomes '-'. decodeString turns every '-' back into '=', so
      // this round-trips only while the encoder never emits '-' itself. For example, "QUI=" is
      // written as "QUI-".
      encodedValue = encodedValue.replace('=', '-');
    }

    // The servlet Cookie constructor rejects names that are not valid cookie tokens. The property
    // names used here are plain identifiers.
    cookie = new Cookie(prop, encodedValue);
    cookie.setPath(cookiePath);
    if (encodedValue == null) {
      // A null value stands for "no value", so the cookie is sent with max age 0, which tells the
      // browser to delete it. A null value only arrives here when the property value itself was
      // null.
      cookie.setMaxAge(0);
    }
    // Headers cannot change once the response is committed, so the cookie is dropped. Apart from a
    // debug log, nothing tells the caller.
    if (!response.isCommitted()) {
      response.addCookie(cookie);
    } else if (log.isDebugEnabled()) {
      log.debug(MessageFormat.format(
          RB.getStringResource(
              "HelpSessionCookieSupport.cookie.on.path.not.set.fmt.log"),
          cookiePath, prop));
    }
  }

  /**
   * Decode the help session properties from a set of cookies.
   *
   * @param session the session to decode the properties into.
   * @param cookies the cookies with the property values
   * @return the list of properties actually updated as a result of this
   * method.
   */
  public static List decodeAndSet(HelpSession session, Cookie[] cookies) {
    List updatedProperties = null;
    String name;
    String updatedProperty;

    // cookies must not be null. HttpServletRequest.getCookies returns null when the request has no
    // cookies, so callers must check first.
    for (int i = 0; i < cookies.length; i++) {
      name = cookies[i].getName();
      // Names without a matching property return null and are skipped. If two cookies share a
      // name, the later one wins and the name appears twice in the result.
      try {
        updatedProperty = decodeAndSet(session, name, cookies[i].getValue());
      } catch (NumberFormatException e) {
        // A corrupt or stale number is ignored, like a cookie of no property.
        updatedProperty = null;
      }
      if (updatedProperty != null) {
        if (updatedProperties == null) {
          updatedProperties = new ArrayList();
        }
        updatedProperties.add(updatedProperty);
      }
    }
    // The list is created only once something is updated. The empty result is the shared immutable
    // Collections.EMPTY_LIST, so callers must not add to it.
    return ((updatedProperties == null) ?
        Collections.EMPTY_LIST : updatedProperties);
  }

  /**
   * Decode a help session property from an encoded cookie value.
   *
   * @param session the session to decode the property into.
   * @param name the name of the property to decode.
   * @param encodedValue the encoded cookie value with the property value.
   * @return the name of the property set, or null if the name is not a
   * cookie-managed property.
   */
  public static String decodeAndSet(HelpSession session,
      String name, String encodedValue) {
    String updatedProperty = null;

    // PROP_SELECTED_TOC_TREE_NODE_ID and PROP_TOC_NODE_ID have no branch here, so cookies with
    // those names are ignored just like unknown names. Each branch's decoder must match the encode
    // overload used for that property's type.
    if (PROP_ADVANCED_SEARCH_EXPANDED.equals(name)) {
      session.setAdvancedSearchExpanded(decodeBoolean(encodedValue));
      updatedProperty = PROP_ADVANCED_SEARCH_EXPANDED;
    } else if (PROP_CURRENT_VIEW.equals(name)) {
      session.setCurrentView(decodeString(encodedValue));
      updatedProperty = PROP_CURRENT_VIEW;
    } else if (PROP_HEADER_QUICK_SEARCH_CLAUSE.equals(name)) {
      session.setHeaderQuickSearchClause(
          decodeString(encodedValue));
      updatedProperty = PROP_HEADER_QUICK_SEARCH_CLAUSE;
    } else if (PROP_INDEX_FILTER_TEXT.equals(name)) {
      session.setIndexFilterText(decodeString(encodedValue));
      updatedProperty = PROP_INDEX_FILTER_TEXT;
    } else if (PROP_INDEX_RESULTS_PER_PAGE.equals(name)) {
      session.setIndexResultsPerPage(decodeInteger(encodedValue));
      updatedProperty = PROP_INDEX_RESULTS_PER_PAGE;
    } else if (PROP_LOCALE_SET_FROM.equals(name)) {
      session.setLocaleSetFrom(decodeString(encodedValue));
      updatedProperty = PROP_LOCALE_SET_FROM;
    } else if (PROP_MACRO_VERSION.equals(name)) {
      session.setMacroVersion(decodeString(encodedValue));
      updatedProperty = PROP_MACRO_VERSION;
    } else if (PROP_NAVIGATION_WIDTH.equals(name)) {
      session.setNavigationWidth(decodeInteger(encodedValue));
      updatedProperty = PROP_NAVIGATION_WIDTH;
    } else if (PROP_NUMBER_SEARCH_ENTRIES.equals(name)) {
      session.setNumberSearchEntries(decodeInteger(encodedValue));
      updatedProperty = PROP_NUMBER_SEARCH_ENTRIES;
    } else if (PROP_SEARCH_ALL_WORDS_CLAUSE.equals(name)) {
      session.setSearchAllWordsClause(decodeString(encodedValue));
      updatedProperty = PROP_SEARCH_ALL_WORDS_CLAUSE;
    } else if (PROP_SEARCH_ANY_WORDS_CLAUSE.equals(name)) {
      session.setSearchAnyWordsClause(decodeString(encodedValue));
      updatedProperty = PROP_SEARCH_ANY_WORDS_CLAUSE;
    } else if (PROP_SEARCH_EXACT_PHRASE_CLAUSE.equals(name)) {
      session.setSearchExactPhraseClause(decodeString(encodedValue));
      updatedProperty = PROP_SEARCH_EXACT_PHRASE_CLAUSE;
    } else if (PROP_SEARCH_HIGHLIGHT_STYLE.equals(name)) {
      session.setSearchHighlightStyle(decodeString(encodedValue));
      updatedProperty = PROP_SEARCH_HIGHLIGHT_STYLE;
    } else if (PROP_SEARCH_RESULTS_PER_PAGE.equals(name)) {
      session.setSearchResultsPerPage(decodeInteger(encodedValue));
      updatedProperty = PROP_SEARCH_RESULTS_PER_PAGE;
    } else if (PROP_SEARCH_RESULTS_PER_PAGE_OPTIONS.equals(name)) {
      session.setSearchResultsPerPageOptions(decodeIntegerArray(encodedValue));
      updatedProperty = PROP_SEARCH_RESULTS_PER_PAGE_OPTIONS;
    } else if (PROP_SEARCH_TYPE.equals(name)) {
      session.setSearchType(decodeInteger(encodedValue));
      updatedProperty = PROP_SEARCH_TYPE;
    } else if (PROP_SEARCH_WITHOUT_WORDS_CLAUSE.equals(name)) {
      session.setSearchWithoutWordsClause(decodeString(encodedValue));
      updatedProperty = PROP_SEARCH_WITHOUT_WORDS_CLAUSE;
    } else if (PROP_SELECTED_INDEX.equals(name)) {
      session.setSelectedIndex(decodeString(encodedValue));
      updatedProperty = PROP_SELECTED_INDEX;
    } else if (PROP_SELECTED_INDEX_FILTER.equals(name)) {
      session.setSelectedIndexFilter(decodeString(encodedValue));
      updatedProperty = PROP_SELECTED_INDEX_FILTER;
    } else if (PROP_SELECTED_INDEX_PAGE.equals(name)) {
      session.setSelectedIndexPage(decodeInteger(encodedValue));
      updatedProperty = PROP_SELECTED_INDEX_PAGE;
    } else if (PROP_SELECTED_LOCALE.equals(name)) {
      session.setSelectedLocale(decodeString(encodedValue));
      updatedProperty = PROP_SELECTED_LOCALE;
    } else if (PROP_SELECTED_PRODUCT.equals(name)) {
      session.setSelectedProduct(decodeString(encodedValue));
      updatedProperty = PROP_SELECTED_PRODUCT;
    } else if (PROP_SELECTED_SEARCH_ENTRIES.equals(name)) {
      session.setSelectedSearchEntries(decodeStringArray(encodedValue));
      updatedProperty = PROP_SELECTED_SEARCH_ENTRIES;
    } else if (PROP_SELECTED_SEARCH_PAGE.equals(name)) {
      session.setSelectedSearchPage(decodeInteger(encodedValue));
      updatedProperty = PROP_SELECTED_SEARCH_PAGE;
    } else if (PROP_SELECTED_TOPIC.equals(name)) {
      session.setSelectedTopic(decodeString(encodedValue));
      updatedProperty = PROP_SELECTED_TOPIC;
    } else if (PROP_SYNC_TOC_TREE_NODE_ID.equals(name)) {
      session.setSyncTOCTreeNodeID(decodeString(encodedValue));
      updatedProperty = PROP_SYNC_TOC_TREE_NODE_ID;
    } else if (PROP_TARGET_CHOOSER_INDEX_ENTRY_ID.equals(name)) {
      session.setTargetChooserIndexEntryId(decodeString(encodedValue));
      updatedProperty = PROP_TARGET_CHOOSER_INDEX_ENTRY_ID;
    } else if (PROP_THEME.equals(name)) {
      session.setTheme(decodeString(encodedValue));
      updatedProperty = PROP_THEME;
    } else if (PROP_TOC_MODEL_KEY.equals(name)) {
      session.setTocModelKey(decodeString(encodedValue));
      updatedProperty = PROP_TOC_MODEL_KEY;
    } else if (PROP_TOC_MODEL_STATE.equals(name)) {
      session.setTocModelState(decodeList(encodedValue));
      updatedProperty = PROP_TOC_MODEL_STATE;
    } else if (PROP_TOPIC_HISTORY.equals(name)) {
      session.setTopicHistory(decodeList(encodedValue));
      updatedProperty = PROP_TOPIC_HISTORY;
    } else if (PROP_TOPIC_HISTORY_INDEX.equals(name)) {
      session.setTopicHistoryIndex(decodeInteger(encodedValue));
      updatedProperty = PROP_TOPIC_HISTORY_INDEX;
    }
    return updatedProperty;
  }
}
