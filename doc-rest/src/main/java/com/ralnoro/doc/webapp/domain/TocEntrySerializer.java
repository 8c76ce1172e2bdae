/*
 * Writes a TocEntry as one JSON object carrying an id, a label, an optional url, a children flag
 * and its parent's id, with both ids formatted by TocController. Model exceptions are wrapped as
 * IOException so they pass through the serialize signature.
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
 * Custom JSON serializer class for the TocEntry class.
 * 
 */
public class TocEntrySerializer extends JsonSerializer<TocEntry>
{

   /**
    * Creates a new TocEntry serializer.
    */
   public TocEntrySerializer()
   {
      super();
   }

   @Override
   public void serialize(TocEntry tocEntry, JsonGenerator jsonGenerator,
      SerializerProvider serializerProvider) throws IOException, JsonProcessingException
   {
      jsonGenerator.writeStartObject();
      try
      {
         jsonGenerator.writeStringField("id", TocController.getTocEntryId(tocEntry.getId()));
         jsonGenerator.writeStringField("label", tocEntry.getLabel());
         // The url key is left out entirely, rather than written as null, when the entry has none.
         if (tocEntry.getUrl() != null)
         {
            jsonGenerator.writeStringField("url", tocEntry.getUrl());
         }
         jsonGenerator.writeBooleanField("hasChildren", tocEntry.hasChildren());
         // An entry with no parent reports the root id from TocController, so each serialized
         // entry names some parent.
         jsonGenerator.writeStringField("parentId", tocEntry.getParent() == null ? TocController.getRootTocEntryId() : TocController.getTocEntryId(tocEntry.getParent().getId()));
      }
      catch (SASDocModelException e)
      {
         throw new IOException("Problem serializing TocEntry object.", e);
      }
      jsonGenerator.writeEndObject();
   }
}
