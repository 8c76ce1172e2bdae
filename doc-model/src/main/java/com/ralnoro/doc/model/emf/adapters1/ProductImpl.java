/*
 * Loads one product eagerly in the constructor: first its properties, then every locale folder in
 * sorted order, then a check that each relative toc url resolves to a file. Failures while reading
 * its files are caught and kept as Message problems, which callers get from getProblems.
 * Per-locale data lives in maps filled only for locales whose files were read. Lookups for tocs,
 * indexes, search entries, docset titles and content walk path(), which is the lookthru path
 * followed by the remaining locale folders, and content falls back further to the documentation's
 * shared docsets. Full-text indexes are built on the first search for a path and cached until
 * close, both synchronized on the product.
 */
package com.ralnoro.doc.model.emf.adapters1;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Element;

import com.ralnoro.doc.model.Content;
import com.ralnoro.doc.model.ContentNotFoundException;
import com.ralnoro.doc.model.Index;
import com.ralnoro.doc.model.LocaleSupport;
import com.ralnoro.doc.model.Product;
import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.doc.model.SearchEntry;
import com.ralnoro.doc.model.SearchResults;
import com.ralnoro.doc.model.Toc;

/**
 * A product folder: {@code product.properties} (name, macroVersion, microVersion, title, title.<locale>) and one
 * folder per locale ({@code en}, {@code ja}, {@code zh_TW}...) holding toc.xml, index.xml, search.xml,
 * docsets.properties (docset name = title) and the {@code <docset>.hlp} content folders. What a locale lacks
 * is taken from the next locale of its lookthru path. Whatever cannot be read is kept as a problem; a product
 * with problems is offered as an invalid product.
 */
final class ProductImpl implements Product
{
    static final String PROPERTIES = "product.properties";
    static final String DOCSETS = "docsets.properties";

    private final DocumentationImpl documentation;
    private final File folder;
    /**
     * Stays empty when product.properties is missing or unreadable, so title lookups fall back to
     * the name.
     */
    private final Properties properties = new Properties();
    private final String name;
    private final String macroVersion;
    private final String microVersion;
    /**
     * Filled in sorted folder-name order; after the lookthru path, path() falls back in this
     * order.
     */
    private final Map<Locale, File> localeFolders = new LinkedHashMap<Locale, File>();
    /**
     * This map and the per-locale maps below hold an entry only for a locale whose file was
     * present and read; lookup supplies the fallback.
     */
    private final Map<Locale, Toc> tocs = new HashMap<Locale, Toc>();
    private final Map<Locale, List<Index>> indexes = new HashMap<Locale, List<Index>>();
    private final Map<Locale, List<SearchEntry>> searchEntries = new HashMap<Locale, List<SearchEntry>>();
    private final Map<Locale, Properties> docsetTitles = new HashMap<Locale, Properties>();
    /**
     * Keyed by the first locale of path(locale) and guarded by the synchronized fullTextIndex and
     * close.
     */
    private final Map<Locale, FullTextIndex> fullTextIndexes = new HashMap<Locale, FullTextIndex>();
    private final List<Message> problems = new ArrayList<Message>();

    ProductImpl(DocumentationImpl documentation, File folder)
    {
        this.documentation = documentation;
        this.folder = folder;
        File file = new File(folder, PROPERTIES);
        boolean found = file.isFile();
        // Without the file, one problem is recorded, and name and macroVersion fall back to the
        // folder name and "" with no further problems.
        if (found)
            readProperties(file, properties);
        else
            problems.add(new Message("product.properties.missing", folder.getName()));
        // property() records a missing or malformed value as a problem of its own.
        name = found ? property("name") : folder.getName();
        macroVersion = found ? property("macroVersion") : "";
        // microVersion is optional: an absent value becomes "" and records no problem.
        microVersion = properties.getProperty("microVersion", "").trim();

        File[] files = folder.listFiles();
        // Sorting makes the locale order follow the file names rather than the order in which the
        // file system lists them.
        Arrays.sort(files);
        for (File f : files)
        {
            Locale locale = LocaleSupport.stringToLocale(f.getName());
            // A subfolder counts as a locale when its name parses as one and does not end in .hlp;
            // plain files are skipped.
            if (f.isDirectory() && locale != null && !f.getName().endsWith(".hlp"))
                localeFolders.put(locale, f);
        }
        for (Map.Entry<Locale, File> entry : localeFolders.entrySet())
            readLocale(entry.getKey(), entry.getValue());
        // A missing toc is reported only when nothing else went wrong, so a product that lacks its
        // properties does not also get this problem.
        if (problems.isEmpty() && tocs.isEmpty())
            problems.add(new Message("product.no.toc"));
        for (Toc toc : tocs.values())
            for (TocEntryImpl entry : ((TocImpl) toc).getEntries())
            {
                String url = entry.getUrl();
                // Each toc url without ':' must resolve through find in the toc's own locale,
                // including fallback locales and shared docsets; otherwise a problem names the
                // entry's label and url.
                if (url != null && url.indexOf(':') < 0 && find(toc.getLocale(), url) == null)
                    problems.add(new Message("toc.topic.missing", entry.getLabel(), url));
            }
    }

    /** A product property; a missing one (or one that holds ':', ';' or ',') is a problem. */
    private String property(String key)
    {
        String value = properties.getProperty(key, "").trim();
        // Blank and absent values are treated alike. An invalid value is still returned, so "9:4"
        // records product.property.invalid and is kept.
        if (value.length() == 0)
            problems.add(new Message("product.property.missing", key));
        else if (value.matches(".*[:;,].*"))
            problems.add(new Message("product.property.invalid", key));
        return value;
    }

    private void readProperties(File file, Properties into)
    {
        try
        {
            Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
            try
            {
                into.load(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception e)
        {
            // Any failure, not only an I/O one, becomes a file.invalid problem carrying the file
            // path and the exception's message.
            problems.add(new Message("file.invalid", file.getPath(), e.getMessage()));
        }
    }

    private Element readXml(File file)
    {
        try
        {
            // An absent file gives null with no problem; only a present file that fails to parse
            // is a problem, reported as product/locale/file.
            return file.isFile() ? XmlFiles.read(file) : null;
        }
        catch (Exception e)
        {
            problems.add(new Message("file.invalid", folder.getName() + "/" + file.getParentFile().getName() + "/" + file.getName(),
                e.getMessage()));
            return null;
        }
    }

    private void readLocale(Locale locale, File localeFolder)
    {
        // Every file of a locale folder is optional, so a locale may supply any subset of toc,
        // index, search entries and docset titles.
        Element root = readXml(new File(localeFolder, TocImpl.FILE_NAME));
        if (root != null)
            tocs.put(locale, new TocImpl(locale, root));
        root = readXml(new File(localeFolder, IndexImpl.FILE_NAME));
        if (root != null)
            indexes.put(locale, Collections.unmodifiableList(IndexImpl.read(root, locale)));
        root = readXml(new File(localeFolder, SearchEntryImpl.FILE_NAME));
        if (root != null)
            searchEntries.put(locale, Collections.unmodifiableList(SearchEntryImpl.read(root, null)));
        File titles = new File(localeFolder, DOCSETS);
        if (titles.isFile())
        {
            Properties p = new Properties();
            readProperties(titles, p);
            docsetTitles.put(locale, p);
        }
    }

    /** The problems found while loading; empty for a valid product. */
    List<Message> getProblems()
    {
        // The live list is returned, not a copy.
        return problems;
    }

    /** The product's locales to look through for the locale: its lookthru path, then every other locale. */
    private List<Locale> path(Locale locale)
    {
        // If the lookthru path of a locale lists ja then en and the product has folders en, fr and
        // ja, the result is ja, en, fr. The result is empty only when the product has no locale
        // folders.
        List<Locale> path = new ArrayList<Locale>();
        for (Locale l : LocaleSupport.getLookthruPath(locale))
            if (localeFolders.containsKey(l))
                path.add(l);
        for (Locale l : localeFolders.keySet())
            if (!path.contains(l))
                path.add(l);
        return path;
    }

    private <T> T lookup(Map<Locale, T> map, Locale locale)
    {
        // The first locale in that order that has an entry wins; null when none has one.
        for (Locale l : path(locale))
            if (map.containsKey(l))
                return map.get(l);
        return null;
    }

    public String getName()
    {
        return name;
    }

    public String getMacroVersion()
    {
        return macroVersion;
    }

    public String getMicroVersion()
    {
        return microVersion;
    }

    public String getTitle(Locale locale)
    {
        // Keys are "title." plus the locale's string form, such as title.zh_TW, tried along the
        // lookthru path only and not the product's other folders; after them comes title, then the
        // name.
        for (Locale l : LocaleSupport.getLookthruPath(locale))
        {
            String title = properties.getProperty("title." + l);
            if (title != null)
                return title.trim();
        }
        return properties.getProperty("title", name).trim();
    }

    public Toc getToc(Locale locale) throws SASDocModelException
    {
        Toc toc = lookup(tocs, locale);
        // Message.toString formats in English, so the exception text is English whatever locale
        // was requested.
        if (toc == null)
            throw new SASDocModelException(new Message("product.no.toc").toString());
        return toc;
    }

    public Content getContent(Locale locale, String relativeUrl) throws SASDocModelException
    {
        String path = contentPath(relativeUrl);
        // A url rejected by contentPath and one whose file is absent both end in
        // ContentNotFoundException.
        File file = path == null ? null : find(locale, path);
        if (file == null)
            throw new ContentNotFoundException(new Message("content.not.found", relativeUrl, name, macroVersion).toString());
        return new ContentImpl(this, locale, path, file);
    }

    /**
     * The url without fragment or query if it names a file in a docset ({@code x.hlp/...}) without leaving it;
     * otherwise null.
     */
    private static String contentPath(String relativeUrl)
    {
        if (relativeUrl == null)
            return null;
        // Fragment and query are cut at the first # or ?, so "guide.hlp/a.htm#s1" becomes
        // "guide.hlp/a.htm".
        String path = relativeUrl.replaceFirst("[#?].*", "");
        // The first segment must end in .hlp and something must follow it; any backslash or colon
        // rejects the url.
        if (path.indexOf('\\') >= 0 || path.indexOf(':') >= 0 || !path.matches("[^/]+\\.hlp/.+"))
            return null;
        // Empty, "." and ".." segments reject the path, so "g.hlp//a.htm" and "g.hlp/../x.htm"
        // give null.
        for (String segment : path.split("/"))
            if (segment.length() == 0 || segment.equals(".") || segment.equals(".."))
                return null;
        return path;
    }

    /** The file of the path in the first locale folder that has it, else in the shared docsets of the root. */
    private File find(Locale locale, String path)
    {
        for (Locale l : path(locale))
        {
            File file = new File(localeFolders.get(l), path);
            if (file.isFile())
                return file;
        }
        return documentation.findShared(path);
    }

    public List<Index> getIndexes(Locale locale)
    {
        List<Index> list = lookup(indexes, locale);
        // An empty list rather than null when no locale has an index.xml.
        return list == null ? Collections.<Index>emptyList() : list;
    }

    public Index getIndex(String relativeUrl, Locale locale)
    {
        return IndexImpl.find(getIndexes(locale), relativeUrl);
    }

    public List<SearchEntry> getSearchEntries(Locale locale)
    {
        List<SearchEntry> list = lookup(searchEntries, locale);
        return list == null ? Collections.<SearchEntry>emptyList() : list;
    }

    public String getSearchEntryLabel(Locale locale, String id)
    {
        for (SearchEntryImpl entry : SearchEntryImpl.all(getSearchEntries(locale)))
            if (entry.getId().equals(id))
                return entry.getLabel();
        // An unknown id gives "", unlike getDocsetTitle, which gives null.
        return "";
    }

    public SearchResults search(Locale locale, String[] searchEntryIds, String query, String queryType, int page, int resultsPerPage)
        throws SASDocModelException
    {
        try
        {
            return fullTextIndex(locale).search(searchEntryIds, query, queryType, page, resultsPerPage);
        }
        catch (IOException e)
        {
            throw new SASDocModelException(e.getMessage(), e);
        }
    }

    /** The full-text index of the topics the locale sees, made on first use. */
    private synchronized FullTextIndex fullTextIndex(Locale locale) throws IOException
    {
        List<Locale> path = path(locale);
        // Locales whose path starts with the same folder share one index.
        FullTextIndex index = fullTextIndexes.get(path.get(0));
        if (index != null)
            return index;
        Map<String, Locale> locales = new HashMap<String, Locale>();
        // Walking the path from last to first lets the more preferred locales overwrite. A topic
        // g.hlp/a.htm present in both en and ja, with the path ja, en, maps to ja.
        for (int i = path.size() - 1; i >= 0; i--)
        {
            File localeFolder = localeFolders.get(path.get(i));
            for (File docset : localeFolder.listFiles())
                if (docset.isDirectory() && docset.getName().endsWith(".hlp"))
                    collectTopics(docset, docset.getName() + "/", path.get(i), locales);
        }
        // The search entries come from the first locale on the path that has a search.xml.
        List<SearchEntryImpl> entries = SearchEntryImpl.all(getSearchEntries(locale));
        List<FullTextIndex.Topic> topics = new ArrayList<FullTextIndex.Topic>();
        for (Map.Entry<String, Locale> topic : locales.entrySet())
        {
            String url = topic.getKey();
            Locale topicLocale = topic.getValue();
            Set<String> ids = new HashSet<String>();
            SearchEntryImpl closest = null;
            // Every entry whose path is a prefix of the url adds its own id and all its ancestors'
            // ids, and the longest such path gives the label. With entries g.hlp/ (id G) and
            // g.hlp/ref/ (id R, parent G), g.hlp/ref/x.htm gets the ids R and G and the label of
            // R.
            for (SearchEntryImpl entry : entries)
                if (entry.getPath() != null && url.startsWith(entry.getPath()))
                {
                    if (closest == null || entry.getPath().length() > closest.getPath().length())
                        closest = entry;
                    for (SearchEntryImpl e = entry; e != null; e = e.getParent())
                        ids.add(e.getId());
                }
            // The file comes from the locale folder chosen above, not from the requested locale.
            topics.add(new FullTextIndex.Topic(url, new File(localeFolders.get(topicLocale), url), topicLocale, ids,
                closest == null ? "" : closest.getLabel()));
        }
        // The index lives under the work folder at <product folder>/<first path locale> and stays
        // cached until close.
        index = new FullTextIndex(new File(documentation.workFolder(), folder.getName() + "/" + path.get(0)), topics);
        fullTextIndexes.put(path.get(0), index);
        return index;
    }

    /** Maps the url of every HTML topic under the folder to the locale whose folder holds it. */
    private static void collectTopics(File dir, String prefix, Locale locale, Map<String, Locale> locales)
    {
        for (File f : dir.listFiles())
        {
            // Names ending in .htm or .html in any case count as topics; their urls start with the
            // docset folder, as in g.hlp/sub/a.html.
            if (f.isDirectory())
                collectTopics(f, prefix + f.getName() + "/", locale, locales);
            else if (f.getName().matches("(?i).*\\.html?"))
                locales.put(prefix + f.getName(), locale);
        }
    }

    public String getDocsetTitle(Locale locale, String docsetName)
    {
        for (Locale l : path(locale))
        {
            Properties titles = docsetTitles.get(l);
            if (titles != null && titles.getProperty(docsetName) != null)
                return titles.getProperty(docsetName).trim();
        }
        return null;
    }

    public String getDocsetTitleFromRelativeUrl(Locale locale, String relativeUrl)
    {
        String docset = relativeUrl == null ? "" : KeywordSearchResultsImpl.docsetName(relativeUrl);
        // A null url, or one outside a .hlp docset, gives null.
        return docset.length() == 0 ? null : getDocsetTitle(locale, docset);
    }

    /** Closes the full-text indexes. */
    synchronized void close() throws IOException
    {
        for (FullTextIndex index : fullTextIndexes.values())
            index.close();
        // Clearing the cache means a later search builds a fresh index.
        fullTextIndexes.clear();
    }
}
