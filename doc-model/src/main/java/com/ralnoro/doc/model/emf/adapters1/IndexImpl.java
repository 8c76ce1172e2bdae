/*
 * Builds a keyword index tree from a DOM element. The constructor copies each term's label,
 * targets, see labels and see-also labels, all trimmed, and calls read, which constructs the
 * nested index elements recursively. find searches such trees by relative url, and search selects
 * terms by lower-cased label and passes them, in the order they were read, to
 * KeywordSearchResultsImpl.
 */
package com.ralnoro.doc.model.emf.adapters1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

import com.ralnoro.doc.model.Index;
import com.ralnoro.doc.model.KeywordSearchResults;
import com.ralnoro.doc.model.KeywordSearchType;

/**
 * A keyword index read from an {@code <index url="..." label="...">} element of {@code <locale>/index.xml}.
 * It holds {@code <term label="...">} elements, each with {@code <target title="..." url="..."/>},
 * {@code <see label="..."/>} or {@code <seealso label="..."/>} children, and may hold nested indexes.
 */
final class IndexImpl implements Index
{
    static final String FILE_NAME = "index.xml";

    /** One term of the index. */
    static final class Term
    {
        final String label;
        /**
         * Each target is {title, url}, the order in which KeywordSearchResultsImpl reads them.
         */
        final List<String[]> targets = new ArrayList<String[]>();
        final List<String> see = new ArrayList<String>();
        final List<String> seeAlso = new ArrayList<String>();

        Term(String label)
        {
            this.label = label;
        }
    }

    private final String label;
    private final String relativeUrl;
    private final Locale locale;
    private final List<Term> terms = new ArrayList<Term>();
    private final List<Index> children = new ArrayList<Index>();

    IndexImpl(Element element, Locale locale)
    {
        // DOM getAttribute gives "" for an absent attribute, so missing labels and urls become
        // empty strings, not null.
        this.label = element.getAttribute("label").trim();
        this.relativeUrl = element.getAttribute("url").trim();
        this.locale = locale;
        for (Element t : XmlFiles.children(element, "term"))
        {
            Term term = new Term(t.getAttribute("label").trim());
            for (Element target : XmlFiles.children(t, "target"))
                term.targets.add(new String[] { target.getAttribute("title").trim(), target.getAttribute("url").trim() });
            for (Element see : XmlFiles.children(t, "see"))
                term.see.add(see.getAttribute("label").trim());
            for (Element see : XmlFiles.children(t, "seealso"))
                term.seeAlso.add(see.getAttribute("label").trim());
            terms.add(term);
        }
        // Nested index elements become child indexes through read, with the same locale.
        children.addAll(read(element, locale));
    }

    /** The indexes that are children of the element. */
    static List<Index> read(Element parent, Locale locale)
    {
        List<Index> indexes = new ArrayList<Index>();
        for (Element child : XmlFiles.children(parent, "index"))
            indexes.add(new IndexImpl(child, locale));
        return indexes;
    }

    /** The index with that relative url in the list or below it, or null. */
    static Index find(List<Index> indexes, String relativeUrl)
    {
        // The search is depth first: an index is tested before its children, and its children
        // before its next sibling, so when urls repeat the first match in that order wins.
        for (Index index : indexes)
        {
            if (index.getRelativeUrl().equals(relativeUrl))
                return index;
            Index found = find(index.getChildren(), relativeUrl);
            if (found != null)
                return found;
        }
        return null;
    }

    public String getLabel()
    {
        return label;
    }

    public String getRelativeUrl()
    {
        return relativeUrl;
    }

    public boolean hasChildren()
    {
        return !children.isEmpty();
    }

    public List<Index> getChildren()
    {
        return Collections.unmodifiableList(children);
    }

    public KeywordSearchResults search(KeywordSearchType type, String filterText)
    {
        // A null filter counts as empty, which every label starts with and contains. Filter and
        // labels are lower-cased in the index locale, so "Data" with TermsStartingWith matches the
        // term "database".
        String filter = filterText == null ? "" : filterText.trim().toLowerCase(locale);
        List<Term> found = new ArrayList<Term>();
        for (Term term : terms)
        {
            String label = term.label.toLowerCase(locale);
            // A type other than the three listed, including null, matches nothing.
            if (type == KeywordSearchType.AllTerms
                || (type == KeywordSearchType.TermsStartingWith && label.startsWith(filter))
                || (type == KeywordSearchType.TermsContaining && label.contains(filter)))
                found.add(term);
        }
        return new KeywordSearchResultsImpl(found, locale);
    }
}
