/*
 * Builds a Lucene index once, in the constructor, from a list of Topics. Each file is read through
 * HtmlText.read into a title and text: stored fields hold what a result shows, ENTRY holds
 * search-entry ids unanalysed for filtering, and TEXT holds the analysed title and text. After
 * writing, the constructor opens the reader and searcher that search() uses for the life of the
 * object, and close() releases them. The static parse is also used by ContentImpl for
 * highlighting, so searching and highlighting read a query the same way.
 */
package com.ralnoro.doc.model.emf.adapters1;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MultiTermQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermInSetQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.BytesRef;

import com.ralnoro.doc.model.LocaleSupport;
import com.ralnoro.doc.model.SearchResult;
import com.ralnoro.doc.model.SearchResults;
import com.ralnoro.doc.model.WildcardTooGeneralException;

/**
 * The Lucene full-text index of the HTML topics of a product in one locale, written to a folder under the
 * documentation's temporary folder. Wildcards are expanded into one clause per matching word, so one that
 * matches more words than {@link BooleanQuery#getMaxClauseCount()} is too general.
 */
final class FullTextIndex
{
    /**
     * The query type that makes parse require every word; any other value, null included, makes
     * words optional.
     */
    static final String QUICK_SEARCH = "quick_search";

    private static final String TEXT = "text";
    private static final String ENTRY = "entry";
    private static final String URL = "url";
    private static final String TITLE = "title";
    private static final String LOCALE = "locale";
    private static final String ENTRY_LABEL = "entryLabel";

    /** A topic to index. */
    static final class Topic
    {
        final String url;
        final File file;
        final Locale locale;
        final Set<String> entryIds;
        /**
         * Label stored for display with each result from this topic.
         */
        final String entryLabel;

        Topic(String url, File file, Locale locale, Set<String> entryIds, String entryLabel)
        {
            this.url = url;
            this.file = file;
            this.locale = locale;
            this.entryIds = entryIds;
            this.entryLabel = entryLabel;
        }
    }

    private final Directory directory;
    private final DirectoryReader reader;
    private final IndexSearcher searcher;

    FullTextIndex(File folder, List<Topic> topics) throws IOException
    {
        directory = FSDirectory.open(folder.toPath());
        // The same StandardAnalyzer is used in parse, so query words are normalised the way
        // indexed words were; a different analyzer on either side would stop words from matching.
        IndexWriter writer = new IndexWriter(directory, new IndexWriterConfig(new StandardAnalyzer()));
        try
        {
            for (Topic topic : topics)
            {
                String[] titleAndText = HtmlText.read(topic.file);
                Document doc = new Document();
                doc.add(new StoredField(URL, topic.url));
                // A topic without a title is shown under its url.
                doc.add(new StoredField(TITLE, titleAndText[0].length() > 0 ? titleAndText[0] : topic.url));
                doc.add(new StoredField(LOCALE, topic.locale.toString()));
                doc.add(new StoredField(ENTRY_LABEL, topic.entryLabel));
                // StringField is not tokenized, so each id must match a requested id exactly in
                // the TermInSetQuery filter; one topic may carry several ids.
                for (String id : topic.entryIds)
                    doc.add(new StringField(ENTRY, id, Field.Store.NO));
                // The title is indexed with the body so that title words are found too.
                doc.add(new TextField(TEXT, titleAndText[0] + "\n" + titleAndText[1], Field.Store.NO));
                writer.addDocument(doc);
            }
        }
        finally
        {
            // Closing the writer commits, and the reader is opened only after that, so it sees
            // every added topic.
            writer.close();
        }
        reader = DirectoryReader.open(directory);
        searcher = new IndexSearcher(reader);
    }

    /**
     * Parses a query in the search syntax; a quick search needs every word, an advanced query says
     * itself which words are needed.
     */
    static Query parse(String query, String queryType) throws ParseException
    {
        QueryParser parser = new QueryParser(TEXT, new StandardAnalyzer());
        // A quick search "proc sort" needs both words; an advanced query marks required and
        // excluded words with + and - (see AdvancedQuery), so words without a mark are optional.
        parser.setDefaultOperator(QUICK_SEARCH.equals(queryType) ? QueryParser.Operator.AND : QueryParser.Operator.OR);
        // Scoring boolean rewrite expands a wildcard into one clause per matching term, which is
        // what raises TooManyClauses for a wildcard that is too general.
        parser.setMultiTermRewriteMethod(MultiTermQuery.SCORING_BOOLEAN_REWRITE);
        return parser.parse(query);
    }

    /** One page of the topics of the search entries (null or none means all) that match the query. */
    SearchResults search(String[] entryIds, String query, String queryType, int page, int resultsPerPage)
        throws IOException, WildcardTooGeneralException
    {
        if (query == null || query.trim().length() == 0)
            return new SearchResultsImpl(new Message("query.empty"));
        Query parsed;
        try
        {
            parsed = parse(query, queryType);
        }
        catch (ParseException e)
        {
            // Unlike ContentImpl.write, bad syntax is reported inside the results, not thrown.
            return new SearchResultsImpl(new Message("query.invalid", query));
        }
        BooleanQuery.Builder builder = new BooleanQuery.Builder().add(parsed, BooleanClause.Occur.MUST);
        if (entryIds != null && entryIds.length > 0)
        {
            List<BytesRef> ids = new ArrayList<BytesRef>();
            for (String id : entryIds)
                ids.add(new BytesRef(id));
            // A FILTER clause limits the results to the given entries without changing scores.
            builder.add(new TermInSetQuery(ENTRY, ids), BooleanClause.Occur.FILTER);
        }
        Query q = builder.build();
        try
        {
            // Worked example: with 23 hits and 10 per page, totalPages is 3 and page 5 is clamped
            // to 3. Page 0 becomes 1, and 0 hits gives 0 total pages while still showing page 1,
            // which is empty.
            int perPage = Math.max(1, resultsPerPage);
            int total = searcher.count(q);
            int totalPages = (total + perPage - 1) / perPage;
            int shown = Math.min(Math.max(1, page), Math.max(1, totalPages));
            // The top shown*perPage hits are fetched, and the loop keeps only the last page. For
            // page 3 above, 23 hits come back and indices 20 to 22 are kept.
            ScoreDoc[] hits = searcher.search(q, shown * perPage).scoreDocs;
            List<SearchResult> results = new ArrayList<SearchResult>();
            for (int i = (shown - 1) * perPage; i < hits.length; i++)
            {
                Document doc = searcher.doc(hits[i].doc);
                // The stored locale string is turned back into a Locale.
                results.add(new SearchResultImpl(doc.get(URL), doc.get(TITLE), LocaleSupport.stringToLocale(doc.get(LOCALE)), doc.get(ENTRY_LABEL)));
            }
            return new SearchResultsImpl(results, total, totalPages);
        }
        catch (BooleanQuery.TooManyClauses e)
        {
            // Wildcard expansion happens while count or search runs, so the limit is hit here
            // rather than in parse.
            throw new WildcardTooGeneralException(new Message("wildcard.too.general", query).toString());
        }
    }

    void close() throws IOException
    {
        // The reader is closed before the directory it reads from.
        reader.close();
        directory.close();
    }
}
