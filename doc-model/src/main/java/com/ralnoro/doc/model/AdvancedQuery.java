package com.ralnoro.doc.model;

/**
 * The four fields of the advanced search form joined into one full-text query
 * ({@code +all "exact" +(any) -without}), the syntax {@link Product#search} and {@link Content#write} accept.
 */
public class AdvancedQuery
{
    private final String query;

    /**
     * @param allWords words that must all occur
     * @param anyWords words of which one must occur
     * @param exactPhrase a phrase that must occur
     * @param withoutWords words that must not occur
     * Null is taken as empty.
     */
    public AdvancedQuery(String allWords, String anyWords, String exactPhrase, String withoutWords)
    {
        String[] all = words(allWords);
        String[] any = words(anyWords);
        String phrase = exactPhrase == null ? "" : exactPhrase.replace('"', ' ').trim();
        StringBuilder q = new StringBuilder();
        for (String w : all)
            q.append(" +").append(w);
        if (phrase.length() > 0)
            q.append(" +\"").append(phrase).append('"');
        if (any.length > 0)
        {
            boolean alone = q.length() == 0;
            q.append(alone ? " " : " +(");
            for (int i = 0; i < any.length; i++)
                q.append(i == 0 ? "" : " ").append(any[i]);
            if (!alone)
                q.append(')');
        }
        for (String w : words(withoutWords))
            q.append(" -").append(w);
        query = q.toString().trim();
    }

    private static String[] words(String s)
    {
        s = s == null ? "" : s.trim();
        return s.length() == 0 ? new String[0] : s.split("\\s+");
    }

    /** The combined query; never null, "" when every field is empty. */
    public String getQuery()
    {
        return query;
    }
}
