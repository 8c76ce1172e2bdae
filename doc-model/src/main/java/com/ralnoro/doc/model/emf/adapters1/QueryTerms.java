/*
 * Collects the words, prefixes and wildcard patterns a Lucene query searches for, then reports
 * where they occur in a text so matches can be highlighted. The constructor walks the query tree
 * once through collect, filling three collections that nothing changes afterwards. find tokenizes
 * a text with a StandardAnalyzer and asks matches about each token, returning character offsets.
 * Clauses that must not occur are never collected, and neither is anything under them, so excluded
 * words are not highlighted.
 */
package com.ralnoro.doc.model.emf.adapters1;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.MultiPhraseQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.util.automaton.CharacterRunAutomaton;

/**
 * The words a full-text query looks for (all but the excluded ones), to find them in a text for highlighting.
 */
final class QueryTerms
{
    /**
     * Exact token texts from term, phrase, multi-phrase and fuzzy queries; a set, so a word used
     * by several clauses counts once.
     */
    private final Set<String> words = new HashSet<String>();
    private final List<String> prefixes = new ArrayList<String>();
    /**
     * One compiled automaton per wildcard query, so each token is run through it without parsing
     * the pattern again.
     */
    private final List<CharacterRunAutomaton> wildcards = new ArrayList<CharacterRunAutomaton>();
    /**
     * The text's tokens come from this analyzer, so a token matches only when a query term has
     * exactly the form the analyzer gives it.
     */
    private final StandardAnalyzer analyzer = new StandardAnalyzer();

    QueryTerms(Query query)
    {
        collect(query);
    }

    /**
     * Recurses through boolean and boost wrappers down to leaf queries; a query type not tested
     * here adds nothing, so its words are not highlighted.
     */
    private void collect(Query query)
    {
        if (query instanceof BooleanQuery)
        {
            // Every clause except MUST_NOT is followed; a MUST_NOT clause is skipped together with
            // all its subqueries.
            for (BooleanClause clause : ((BooleanQuery) query).clauses())
                if (clause.getOccur() != BooleanClause.Occur.MUST_NOT)
                    collect(clause.getQuery());
        }
        else if (query instanceof BoostQuery)
            collect(((BoostQuery) query).getQuery());
        else if (query instanceof TermQuery)
            words.add(((TermQuery) query).getTerm().text());
        else if (query instanceof PhraseQuery)
        {
            for (Term term : ((PhraseQuery) query).getTerms())
                words.add(term.text());
        }
        else if (query instanceof MultiPhraseQuery)
        {
            for (Term[] terms : ((MultiPhraseQuery) query).getTermArrays())
                for (Term term : terms)
                    words.add(term.text());
        }
        else if (query instanceof PrefixQuery)
            prefixes.add(((PrefixQuery) query).getPrefix().text());
        else if (query instanceof WildcardQuery)
            wildcards.add(new CharacterRunAutomaton(WildcardQuery.toAutomaton(((WildcardQuery) query).getTerm())));
        else if (query instanceof FuzzyQuery)
            words.add(((FuzzyQuery) query).getTerm().text());
    }

    /**
     * True when the token equals a collected word, starts with a collected prefix, or is accepted
     * whole by a wildcard automaton. The checks run in that order and stop at the first hit, and
     * with nothing collected every check fails.
     */
    private boolean matches(String word)
    {
        if (words.contains(word))
            return true;
        for (String prefix : prefixes)
            if (word.startsWith(prefix))
                return true;
        for (CharacterRunAutomaton wildcard : wildcards)
            if (wildcard.run(word))
                return true;
        return false;
    }

    /** {start, end} of each word of the text that the query looks for. */
    List<int[]> find(String text) throws IOException
    {
        List<int[]> found = new ArrayList<int[]>();
        TokenStream tokens = analyzer.tokenStream("text", text);
        try
        {
            CharTermAttribute term = tokens.addAttribute(CharTermAttribute.class);
            OffsetAttribute offset = tokens.addAttribute(OffsetAttribute.class);
            // reset must come before the first incrementToken; end then finishes the stream before
            // close.
            tokens.reset();
            while (tokens.incrementToken())
                if (matches(term.toString()))
                    found.add(new int[] { offset.startOffset(), offset.endOffset() });
            tokens.end();
        }
        finally
        {
            // Closing in finally releases the stream even when tokenizing throws, so the analyzer
            // can hand out its next stream.
            tokens.close();
        }
        return found;
    }
}
