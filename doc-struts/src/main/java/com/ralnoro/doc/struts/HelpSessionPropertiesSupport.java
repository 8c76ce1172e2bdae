/*
 * Converts help-session values to and from the plain strings held in Properties, and applies
 * decoded entries to a HelpSession. Each encode overload reduces its value to a String and passes
 * it through encode(String). Each decode method passes its input through decodeString before
 * parsing, so these two string methods are the one place where a string-level encoding would
 * apply. Arrays and lists are joined with commas, with a marker for the empty case. decodeAndSet
 * walks a Properties object, optionally keeps only keys with a given prefix and strips it, and
 * hands each key to the matching HelpSession setter.
 */
package com.ralnoro.doc.struts;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class HelpSessionPropertiesSupport
{
	/**
	 * Written in place of an empty array. A one-element array holding exactly this text also
	 * decodes to an empty array.
	 */
	public static final String ZERO_LENGTH_STRING_ARRAY = "zero_length_string_array";

	private HelpSessionPropertiesSupport()
	{
	}

	public static String encode(boolean b)
	{
		return encode(Boolean.toString(b));
	}     
	public static boolean decodeBoolean(final String s)
	{
		// Boolean.valueOf gives true only for "true", ignoring case; any other text, including
		// null, gives false.
		return Boolean.valueOf(decodeString(s)).booleanValue();
	}

	public static String encode(int i)
	{
		return encode(Integer.toString(i));
	}
	public static int decodeInteger(final String s)
	{
		// Throws NumberFormatException for null or non-numeric text such as "12px".
		return Integer.valueOf(decodeString(s)).intValue();
	}

	public static String encode(int[] ia)
	{
		if (ia == null)
		{
			return null;
		}
		// For example, {3, 10} becomes "3,10". An empty array becomes the marker through
		// encode(String[]).
		final String[] sa = new String[ia.length];
		for (int i = 0; i < ia.length; i++)
		{
			sa[i] = Integer.toString(ia[i]);
		}
		return encode(sa);
	}
	public static int[] decodeIntegerArray(final String s)
	{
		final String[] sa = decodeStringArray(s);
		// Each piece is parsed on its own, so "3,10" gives {3, 10} and the marker gives a
		// zero-length array.
		final int[] ia = new int[sa.length];    
		for (int i = 0; i < ia.length; i++)
		{
			ia[i] = Integer.valueOf(sa[i]).intValue();
		}
		return ia;
	}     

	public static String encode(List l)
	{
		if (l == null)
		{
			return null;
		}
		// Every element must be a String, or toArray into a String[] throws ArrayStoreException.
		return encode((String[])l.toArray(new String[l.size()]));
	}     
	public static List decodeList(final String s)
	{
		final String[] sa = decodeStringArray(s);        
		// Arrays.asList returns a fixed-size list backed by the array, so the result accepts set
		// but not add or remove.
		return Arrays.asList(sa);
	}     

	public static String encode(String[] sa)
	{
		if (sa == null)
		{
			return null;
		}

		// A zero-length String array is written as a marker so it is not mapped to an empty String.
		final StringBuffer sb = new StringBuffer();
		if (sa.length == 0)
		{
			sb.append(ZERO_LENGTH_STRING_ARRAY);
		}
		else
		{
			// For example, {"a","b","c"} becomes "a,b,c". An element that contains a comma comes
			// back as two elements, because decoding splits at every comma.
			for (int i = 0; i < sa.length; i++)
			{
				sb.append(sa[i]);
				if (i < (sa.length - 1))
				{
					sb.append(',');
				}
			}
		}
		return encode(sb.toString());  
	}
	public static String[] decodeStringArray(final String s)
	{  
		// The marker String stands for a zero-length String array.     
		final String[] sa;
		{
			final String t = decodeString(s);
			if (ZERO_LENGTH_STRING_ARRAY.equals(t))
			{
				sa = new String[0];
			}
			else
			{
				// String.split drops trailing empty strings, so "a,b," gives {"a","b"}. An empty
				// string gives {""}, which has length one, and that is why an empty array needs
				// the marker.
				sa = t.split(",");
			}
		}
		return sa;
	}

	public static String encode(String s)
	{
		return s;
	}     
	public static String decodeString(String s)
	{
		return s;
	}

	public static void decodeAndSet(HelpSession hs, Properties p)
	{
		decodeAndSet(hs, null, p);
	}
	public static void decodeAndSet(HelpSession hs, String prefix, Properties p)
	{
		// entrySet does not include values that exist only in the Properties defaults, so those
		// are never applied.
		for (Iterator i = p.entrySet().iterator(); i.hasNext(); )
		{
			Map.Entry e = (Map.Entry)i.next();
			String key = (String)e.getKey();
			if (prefix != null)
			{
				if (!key.startsWith(prefix))
				{        
					continue;
				}
				// For example, with prefix "help." the key "help.theme" becomes "theme". With a
				// null prefix every key is passed on unchanged.
				key = key.substring(prefix.length());
			}
			final String value = (String)e.getValue();
			decodeAndSet(hs, key, value);
		}
	}
	public static void decodeAndSet(HelpSession hs, String key, String encodedValue)
	{
		// A key that matches no branch is ignored. A bad numeric value throws
		// NumberFormatException, which ends the Properties loop partway and leaves the earlier
		// setters applied.
		if ("advancedSearchExpanded".equals(key))
		{
			hs.setAdvancedSearchExpanded(decodeBoolean(encodedValue));
		}
		else if ("currentView".equals(key))
		{
			hs.setCurrentView(decodeString(encodedValue));
		}
		else if ("headerQuickSearchClause".equals(key))
		{
			hs.setHeaderQuickSearchClause(decodeString(encodedValue));
		}
		else if ("indexFilterText".equals(key))
		{
			hs.setIndexFilterText(decodeString(encodedValue));
		}
		else if ("indexResultsPerPage".equals(key))
		{
			hs.setIndexResultsPerPage(decodeInteger(encodedValue));
		}
		else if ("localeSetFrom".equals(key))
		{
			hs.setLocaleSetFrom(decodeString(encodedValue));
		}
		else if ("macroVersion".equals(key))
		{
			hs.setMacroVersion(decodeString(encodedValue));
		}
		else if ("navigationWidth".equals(key))
		{
			hs.setNavigationWidth(decodeInteger(encodedValue));
		}
		else if ("numberSearchEntries".equals(key))
		{
			hs.setNumberSearchEntries(decodeInteger(encodedValue));
		}
		else if ("searchAllWordsClause".equals(key))
		{
			hs.setSearchAllWordsClause(decodeString(encodedValue));
		}
		else if ("searchAnyWordsClause".equals(key))
		{
			hs.setSearchAnyWordsClause(decodeString(encodedValue));
		}
		else if ("searchExactPhraseClause".equals(key))
		{
			hs.setSearchExactPhraseClause(decodeString(encodedValue));
		}
		else if ("searchHighlightStyle".equals(key))
		{
			hs.setSearchHighlightStyle(decodeString(encodedValue));
		}
		else if ("searchResultsPerPage".equals(key))
		{
			hs.setSearchResultsPerPage(decodeInteger(encodedValue));
		}
		else if ("searchResultsPerPageOptions".equals(key))
		{
			// The value is a comma list such as "10,25,50", which becomes {10, 25, 50}.
			hs.setSearchResultsPerPageOptions(decodeIntegerArray(encodedValue));
		}
		else if ("searchType".equals(key))
		{
			hs.setSearchType(decodeInteger(encodedValue));
		}
		else if ("searchWithoutWordsClause".equals(key))
		{
			hs.setSearchWithoutWordsClause(decodeString(encodedValue));
		}
		else if ("selectedIndex".equals(key))
		{
			hs.setSelectedIndex(decodeString(encodedValue));
		}
		else if ("selectedIndexFilter".equals(key))
		{
			hs.setSelectedIndexFilter(decodeString(encodedValue));
		}
		else if ("selectedIndexPage".equals(key))
		{
			hs.setSelectedIndexPage(decodeInteger(encodedValue));
		}
		else if ("selectedLocale".equals(key))
		{
			hs.setSelectedLocale(decodeString(encodedValue));
		}
		else if ("selectedProduct".equals(key))
		{
			hs.setSelectedProduct(decodeString(encodedValue));
		}
		else if ("selectedSearchEntries".equals(key))
		{
			// Same comma format; the marker restores an empty selection.
			hs.setSelectedSearchEntries(decodeStringArray(encodedValue));
		}
		else if ("selectedSearchPage".equals(key))
		{
			hs.setSelectedSearchPage(decodeInteger(encodedValue));
		}
		else if ("selectedTopic".equals(key))
		{
			hs.setSelectedTopic(decodeString(encodedValue));
		}
		else if ("syncTOCTreeNodeID".equals(key))
		{
			hs.setSyncTOCTreeNodeID(decodeString(encodedValue));
		}
		else if ("targetChooserIndexEntryId".equals(key))
		{
			hs.setTargetChooserIndexEntryId(decodeString(encodedValue));
		}
		else if ("theme".equals(key))
		{
			hs.setTheme(decodeString(encodedValue));
		}
		else if ("tocModelKey".equals(key))
		{
			hs.setTocModelKey(decodeString(encodedValue));
		}
		else if ("tocModelState".equals(key))
		{
			// The decoded list is fixed-size, as decodeList returns it.
			hs.setTocModelState(decodeList(encodedValue));
		}
		else if ("topicHistory".equals(key))
		{
			hs.setTopicHistory(decodeList(encodedValue));
		}
		else if ("topicHistoryIndex".equals(key))
		{
			hs.setTopicHistoryIndex(decodeInteger(encodedValue));
		}        
	}
}
