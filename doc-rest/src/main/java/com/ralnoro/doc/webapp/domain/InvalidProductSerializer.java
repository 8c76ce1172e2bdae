/*
 * Writes an InvalidProduct as one JSON object holding an id, its name and version fields, and its
 * messages as an array of strings localized to the locale from LocaleHolder. Model exceptions
 * raised while reading the product are rethrown as IOException, the checked type that serialize is
 * allowed to throw.
 */
package com.ralnoro.doc.webapp.domain;

import com.ralnoro.doc.model.InvalidProduct;
import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.framework.commons.holders.LocaleHolder;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * Custom JSON serializer class for the InvalidProduct class.
 * 
 */
public class InvalidProductSerializer extends JsonSerializer<InvalidProduct>
{

   /**
    * Creates a new InvalidProduct serializer.
    */
   public InvalidProductSerializer()
   {
      super();
   }

   @Override
   public void serialize(InvalidProduct invalidProduct, JsonGenerator jsonGenerator,
      SerializerProvider serializerProvider) throws IOException, JsonProcessingException
   {
      jsonGenerator.writeStartObject();
      try
      {
         // The id joins name and macro version with a colon, e.g. name "base" and macro version
         // "9.4" give "base:9.4".
         jsonGenerator.writeStringField("id", invalidProduct.getName() + ":" + invalidProduct.getMacroVersion());
         jsonGenerator.writeStringField("name", invalidProduct.getName());
         jsonGenerator.writeStringField("macroVersion", invalidProduct.getMacroVersion());
         jsonGenerator.writeStringField("microVersion", invalidProduct.getMicroVersion());
         jsonGenerator.writeArrayFieldStart("messages");
         String[] messages = invalidProduct.getMessages(LocaleHolder.get());
         // An empty messages array yields an empty JSON array, and the order of strings follows
         // the array.
         for (int i = 0; i < messages.length; i++)
         {
            jsonGenerator.writeString(messages[i]);
         }
         jsonGenerator.writeEndArray();
      }
      catch (SASDocModelException e)
      {
         throw new IOException("Problem serializing InvalidProduct object.", e);
      }
      jsonGenerator.writeEndObject();
   }
}
