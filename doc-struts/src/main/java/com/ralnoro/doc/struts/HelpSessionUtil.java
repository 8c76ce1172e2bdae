/*
 * Builds the choice models and markup a help UI renders for the product currently selected in an
 * HttpHelpSession. The index drop-down and search-entry list box are built by depth-first
 * recursion over the product's trees. Each entry becomes an Item whose label is XML-quoted and
 * indented with &nbsp; pairs per level, and whose value is an id. Drop-down ids for repeated
 * relative URLs get a marker and counter, which getSelectedIndex strips again. The
 * duplicate-tracking lists live as long as the instance, while the search-entry counter is reset
 * for each build and written back to the session.
 */
package com.ralnoro.doc.struts;

import com.ralnoro.doc.model.Documentation;
import com.ralnoro.doc.model.Index;
import com.ralnoro.doc.model.Product;
import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.doc.model.SearchEntry;
import com.ralnoro.doc.servlet.HelpContext;
import com.ralnoro.servlet.tbeans.models.Item;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

import org.apache.struts.taglib.TagUtils;

public class HelpSessionUtil
{
	/**
	 * Supplies the selected product, macro version, locale and index, and receives the search
	 * entry count.
	 */
	private HttpHelpSession helpSession;
	/**
	 * Reset by getSearchEntriesListBoxModel before each build, then incremented once for every
	 * entry at every depth.
	 */
	private int numberSearchEntries;
	/**
	 * These lists are never reset, so they accumulate over every model built by this instance;
	 * numberSearchEntries counts anew for each search entries model.
	 */
	private ArrayList completeIndexList = new ArrayList();
	/**
	 * Holds only the suffixed ids; its size gives the number for the next suffix.
	 */
	private ArrayList multipleIndexList = new ArrayList();
	/**
	 * Appended with a counter to a repeated relative URL. getSelectedIndex cuts the value at its
	 * first occurrence to recover the URL.
	 */
	private static final String MULTIPLE_INDEX_MARKER = "_multiple";

	public HelpSessionUtil(HttpHelpSession helpSession)
	{
		this.helpSession = helpSession;
	}

	public Product getSelectedProduct() throws SASDocModelException
	{
		Documentation documentation = helpSession.getDocumentation();
		// The product is looked up by the session's selected product together with its macro
		// version.
		return documentation.getProduct(helpSession.getSelectedProduct(), helpSession.getMacroVersion());
	}

	public Index getSelectedIndex() throws SASDocModelException
	{
		String selectedIndex = helpSession.getSelectedIndex();
		if (selectedIndex != null)
		{
			// For example, "doc/idx.html_multiple1" becomes "doc/idx.html", so every duplicate
			// entry passes the same key to product.getIndex.
			int strIndex = selectedIndex.indexOf(MULTIPLE_INDEX_MARKER);
			if(strIndex != -1)
			{
			  selectedIndex = selectedIndex.substring(0, strIndex);
			}
		}
		final Index index;                
		// A null value or the SELECT_AN_INDEX placeholder means no index is chosen, and null is
		// returned without consulting the product.
		if ((selectedIndex == null) || selectedIndex.equals(HelpSession.SELECT_AN_INDEX))
		{
			index = null;
		}
		else
		{
			final Product product = getSelectedProduct();
			index = product.getIndex(selectedIndex, helpSession.getLocale());
		}
		return index;
	}

	public ComboBoxModel getIndexDropDownModel() throws SASDocModelException
	{
		final ComboBoxModel comboBoxModel = new DefaultComboBoxModel();              
		final List indexes = getIndexes();        
		// Starts at depth 0 so the placeholder entry is inserted once, at the top.
		buildIndexDropDownModel(comboBoxModel, indexes, 0);                
		return comboBoxModel;
	}

	public String getSelectedIndexLabel() throws SASDocModelException
	{
		final Index index = getSelectedIndex();
		// Without an index, this shows the same localized text as the drop-down's placeholder
		// entry.
		return (index == null ?
				RB.getStringResource("HelpSessionUtil.select.index.default.txt", helpSession.getLocale()) :
					index.getLabel());
	}

	private List getIndexes() throws SASDocModelException
	{
		final Product product = getSelectedProduct();
		return product.getIndexes(helpSession.getLocale());
	}
	/**
	 * Each nesting level indents the label by two &nbsp;. The model passed in must be a
	 * DefaultComboBoxModel.
	 */
	private void buildIndexDropDownModel(ComboBoxModel comboBoxModel, final List indexes, int depth)
		throws SASDocModelException
	{
		for (Iterator i = indexes.iterator(); i.hasNext(); )
		{
			final Index index = (Index)i.next();
			final StringBuffer label = new StringBuffer();            
			for (int d = 0; d < depth; d++)
			{
				// For example, depth 2 gives four &nbsp;. These entities stay raw so they render
				// as spaces, while the label itself is XML-quoted.
				label.append("&nbsp;&nbsp;");
			}
			label.append(Strings.quoteForXML(index.getLabel()));
			final StringBuffer id = new StringBuffer(index.getRelativeUrl());
			// For example, three indexes with URL "a" get "a", "a_multiple0" and "a_multiple1".
			// Because the lists persist, a second build on the same instance gives the first of
			// them "a_multiple2".
			if (completeIndexList.contains(id.toString()))
			{        
				// Make the value unique when several indexes share the same relative URL
				id.append(MULTIPLE_INDEX_MARKER);
				id.append(String.valueOf(multipleIndexList.size()));
				multipleIndexList.add(id.toString());
			} 
			completeIndexList.add (id.toString());			
			final com.ralnoro.servlet.tbeans.models.Item item = new com.ralnoro.servlet.tbeans.models.Item(label.toString(), id.toString());            
			((DefaultComboBoxModel)comboBoxModel).addElement(item);            
			if (index.hasChildren())
			{
				buildIndexDropDownModel(comboBoxModel, index.getChildren(), depth + 1);
			}
		}
		// True only in the outermost call, after all nested entries are added, so the placeholder
		// is inserted once at position 0.
		if (depth == 0)
		{
			com.ralnoro.servlet.tbeans.models.Item selectItem
				= new com.ralnoro.servlet.tbeans.models.Item(
					RB.getStringResource("HelpSessionUtil.select.index.default.txt", helpSession.getLocale()),
					HelpSession.SELECT_AN_INDEX);
			((DefaultComboBoxModel)comboBoxModel).insertElementAt(selectItem, 0);
		}
	}

	public ComboBoxModel getIndexRadioModel() throws SASDocModelException
	{
		// Three options in a fixed order: all, prefix, contain. Each label is localized and
		// XML-quoted, and each value is a HelpSession filter constant.
		final com.ralnoro.servlet.tbeans.models.Item allItem
			= new com.ralnoro.servlet.tbeans.models.Item(
				Strings.quoteForXML(
					RB.getStringResource("HelpSessionUtil.all.index.terms.filter.radio.label", helpSession.getLocale())),
				HelpSession.INDEX_FILTER_ALL);
		final com.ralnoro.servlet.tbeans.models.Item prefixItem
			= new com.ralnoro.servlet.tbeans.models.Item(
				Strings.quoteForXML(
					RB.getStringResource("HelpSessionUtil.prefix.index.terms.filter.radio.label", helpSession.getLocale())),
				HelpSession.INDEX_FILTER_PREFIX);
		final com.ralnoro.servlet.tbeans.models.Item containItem
			= new com.ralnoro.servlet.tbeans.models.Item(
				Strings.quoteForXML(
					RB.getStringResource("HelpSessionUtil.contain.index.terms.filter.radio.label", helpSession.getLocale())),
				HelpSession.INDEX_FILTER_CONTAIN);
		final ComboBoxModel comboBoxModel = new DefaultComboBoxModel();
		((DefaultComboBoxModel)comboBoxModel).addElement(allItem);
		((DefaultComboBoxModel)comboBoxModel).addElement(prefixItem);
		((DefaultComboBoxModel)comboBoxModel).addElement(containItem);
		return comboBoxModel;
	}

	public ComboBoxModel getSearchEntriesListBoxModel() throws SASDocModelException
	{
		final ComboBoxModel comboBoxModel = new DefaultComboBoxModel();      
		final List searchEntries = getSearchEntries();        
		// Required because the field persists across calls; without it the counts from earlier
		// builds would add up.
		numberSearchEntries = 0;
		buildSearchEntriesListBoxModel(comboBoxModel, searchEntries, 0);                
		return comboBoxModel;
	}

	private List getSearchEntries() throws SASDocModelException
	{
		final Product product = getSelectedProduct();
		return product.getSearchEntries(helpSession.getLocale());
	}

	/**
	 * Every recursive call writes the running count to the session when it ends, and the outer
	 * call writes last. For example, with two top-level entries where the first has three
	 * children, the inner call sets 4 and the outer call then sets 5.
	 */
	private void buildSearchEntriesListBoxModel
		( ComboBoxModel comboBoxModel
		, final List searchEntries
		, int depth
		)
	throws SASDocModelException
	{
		for (Iterator i = searchEntries.iterator(); i.hasNext(); )
		{
			// Update the number of search entries that were retrieved.
			numberSearchEntries++;
			final SearchEntry searchEntry = (SearchEntry)i.next();
			final StringBuffer label = new StringBuffer();           
			for (int d = 0; d < depth; d++)
			{
				label.append("&nbsp;&nbsp;");
			}
			label.append(
				Strings.quoteForXML(searchEntry.getLabel()));
			final String id = searchEntry.getId();
			final com.ralnoro.servlet.tbeans.models.Item selectionItem = new com.ralnoro.servlet.tbeans.models.Item(label.toString(), id);
			((DefaultComboBoxModel)comboBoxModel).addElement(selectionItem);
			if (searchEntry.hasChildren())
			{
				buildSearchEntriesListBoxModel(comboBoxModel, searchEntry.getChildren(), depth + 1);
			}
		}
		// Update the total number of search entries for this particular product
		helpSession.setNumberSearchEntries(numberSearchEntries);
	}

	public String[] getSearchEntryIds() throws SASDocModelException
	{
		final List searchEntries = getSearchEntries();
		// The capacity covers only the top-level entries; the list grows as children are added.
		final ArrayList ids = new ArrayList(searchEntries.size());
		retrieveSearchEntryIds(ids, searchEntries);
		// The ids follow the same depth-first order as the rows of buildSearchEntriesListBoxModel.
		return (String[])ids.toArray(new String[0]);
	}
	private void retrieveSearchEntryIds
		( final ArrayList ids
		, final List searchEntries
		) throws SASDocModelException
	{
		for (ListIterator i = searchEntries.listIterator(); i.hasNext(); )        
		{
			final SearchEntry searchEntry = (SearchEntry)i.next();        
	     	final String id = searchEntry.getId();
			// Each id is appended, so a parent's id comes before its children's and ids keep
			// document order.
			ids.add(id);            
			if (searchEntry.hasChildren())
			{
				retrieveSearchEntryIds(ids, searchEntry.getChildren());
			}
		}
	}

	public String getSearchEntryLabel(String id) throws SASDocModelException
	{
		final Product product = getSelectedProduct();
		// The label is XML-quoted here, unlike the label given to renderShowTopicJavaScript.
		return Strings.quoteForXML(product.getSearchEntryLabel(helpSession.getLocale(), id));
	}

	/**
	 * Renders the URL of a topic request followed by the onclick JavaScript
	 * that shows the topic, and then the label.
	 *
	 * @param out
	 * @param params
	 * @param pageContext
	 * @param label
	 * @param drill whether the topic is shown through the opener window
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public void renderShowTopicJavaScript
		( final JspWriter out
		, final Map params
		, final PageContext pageContext
		, final String label
		, boolean drill
		)
	throws MalformedURLException, IOException
	{
		// The base path comes from HelpContext for this request, then the selectTopic action is
		// appended.
		final StringBuffer displayTopicPath = new StringBuffer(HelpContext.getHelpContext(pageContext.getRequest()));
		displayTopicPath.append("/ui/selectTopic");
		// Struts builds the URL from this path and adds the params map as query parameters. It is
		// printed without an opening quote because the caller must already have opened an href
		// attribute, which the next print closes.
		out.print(
			TagUtils.getInstance().computeURL(pageContext, null, null, displayTopicPath.toString(), null, null, params, null, false));        
		if (drill)
		{
			// The topic is shown through the window that opened this page. If showTopic returns
			// false, the browser does not follow the href.
			out.print("\" onclick=\"return showTopic(this.href,window.opener);\">");
		}
		else
		{
			out.print("\" onclick=\"return showTopic(this.href);\">");            
		}            
		// Printed as given, without XML quoting, so the caller supplies ready markup.
		out.print(label);
	}
}
