/*
 * Writes a TocEntriesHolder as a JSON array with one object per top-level entry. Each object
 * carries the entry's fields and, under "children", its descendants, nested by recursion to any
 * depth. Ids and parent ids are converted through TocController. A model exception raised while
 * reading an entry is rethrown as an IOException, the only checked failure the Jackson serialize
 * signature allows.
 */
package com.ralnoro.doc.webapp.domain;

import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.doc.model.TocEntry;
import com.ralnoro.doc.webapp.TocController;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * 
 * TocEntryRecursiveSerializer creates a JSON representation of a TocEntry 
 * that includes its entire (nested) hierarchy of TocEntry objects.
 * 
 */
public class TocEntryRecursiveSerializer extends JsonSerializer<TocEntriesHolder>
{
	@Override
	public void serialize(TocEntriesHolder tocEntriesHolder, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException, JsonProcessingException
	{		
		jsonGenerator.writeStartArray();
		
		// Each top-level entry becomes one object, and an empty holder writes [].
		for (TocEntry tocEntry : tocEntriesHolder)
		{
			serializeTocEntry(tocEntry, jsonGenerator);
		}
		
		jsonGenerator.writeEndArray();
	}
	
	private void serializeTocEntry(TocEntry tocEntry, JsonGenerator jsonGenerator) throws IOException, JsonProcessingException
	{		
		jsonGenerator.writeStartObject();
		
		try
		{
			jsonGenerator.writeStringField("id", TocController.getTocEntryId(tocEntry.getId()));
			jsonGenerator.writeStringField("label", tocEntry.getLabel());
			// url is optional and is left out when null, while every other field is always
			// written.
			if (tocEntry.getUrl() != null)
			{
				jsonGenerator.writeStringField("url", tocEntry.getUrl());
			}
			jsonGenerator.writeBooleanField("hasChildren", tocEntry.hasChildren());
			jsonGenerator.writeBooleanField("isExpanded", tocEntry.isInitiallyExpanded());
			// An entry without a parent points to the root id, so all top-level entries share one
			// parent value.
			jsonGenerator.writeStringField("parentId", (tocEntry.getParent() == null) ? TocController.getRootTocEntryId() : TocController.getTocEntryId(tocEntry.getParent().getId()));

			jsonGenerator.writeArrayFieldStart("children");
			// Each child writes its own children array, which is [] for a leaf.
			for (TocEntry child : tocEntry.getChildren())
			{
				serializeTocEntry(child, jsonGenerator);
			}
			jsonGenerator.writeEndArray(); // end children
		}
		catch (SASDocModelException e)
		{
			throw new IOException("Problem serializing TocEntry object.", e);
		}
		
		jsonGenerator.writeEndObject();
	}
}
