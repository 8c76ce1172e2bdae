/*
 * Writes a Product as one JSON object with an id, its name, macro and micro versions, and a title
 * looked up for the locale from LocaleHolder. It uses the same id scheme and exception wrapping as
 * the InvalidProduct serializer, but writes a title in place of messages.
 */
package com.ralnoro.doc.webapp.domain;

import com.ralnoro.doc.model.Product;
import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.framework.commons.holders.LocaleHolder;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * Custom JSON serializer class for the Product class.
 * 
 */
public class ProductSerializer extends JsonSerializer<Product>
{

   /**
    * Creates a new Product serializer.
    */
   public ProductSerializer()
   {
      super();
   }

   @Override
   public void serialize(Product product, JsonGenerator jsonGenerator,
      SerializerProvider serializerProvider) throws IOException, JsonProcessingException
   {
      jsonGenerator.writeStartObject();
      try
      {
         // Java string concatenation turns a null name or version into the text "null", so this id
         // is never itself null.
         jsonGenerator.writeStringField("id", product.getName() + ":" + product.getMacroVersion());
         jsonGenerator.writeStringField("name", product.getName());
         jsonGenerator.writeStringField("macroVersion", product.getMacroVersion());
         jsonGenerator.writeStringField("microVersion", product.getMicroVersion());
         jsonGenerator.writeStringField("title", product.getTitle(LocaleHolder.get()));
      }
      catch (SASDocModelException e)
      {
         throw new IOException("Problem serializing Product object.", e);
      }
      jsonGenerator.writeEndObject();
   }
}
