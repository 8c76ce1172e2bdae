/*
 * A concrete ArrayList type holding TocEntry objects, filled by copying a given list, which
 * TocEntryRecursiveSerializer writes as JSON.
 */
package com.ralnoro.doc.webapp.domain;

import com.ralnoro.doc.model.TocEntry;

import java.util.ArrayList;
import java.util.List;

public class TocEntriesHolder extends ArrayList<TocEntry>
{
	private static final long serialVersionUID = 2917247211834569559L;

	public TocEntriesHolder(List<TocEntry> tocEntries)
	{
		super(tocEntries);
	}
}
