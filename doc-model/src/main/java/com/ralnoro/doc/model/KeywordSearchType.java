package com.ralnoro.doc.model;

/**
 * How the filter text selects keyword index terms.
 */
public enum KeywordSearchType
{
    AllTerms,
    TermsStartingWith,
    TermsContaining
}
