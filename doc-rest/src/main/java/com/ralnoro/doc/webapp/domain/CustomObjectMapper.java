/*
 * Builds a Jackson mapper whose serializer factory maps four model types to custom serializers, so
 * their JSON shape comes from those serializers rather than bean introspection.
 */
package com.ralnoro.doc.webapp.domain;

import com.ralnoro.doc.model.InvalidProduct;
import com.ralnoro.doc.model.Product;
import com.ralnoro.doc.model.TocEntry;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ser.CustomSerializerFactory;
import org.springframework.stereotype.Component;

@Component
public class CustomObjectMapper extends ObjectMapper
{
   /**
    * Creates a new Custom Object Mapper.
    */
   public CustomObjectMapper()
   {
      super();

      CustomSerializerFactory sf = new CustomSerializerFactory();

      // Generic mappings also match subclasses and implementations of each mapped type.
      sf.addGenericMapping(Product.class, new ProductSerializer());
      sf.addGenericMapping(InvalidProduct.class, new InvalidProductSerializer());
      sf.addGenericMapping(TocEntry.class, new TocEntrySerializer());
      sf.addGenericMapping(TocEntriesHolder.class, new TocEntryRecursiveSerializer());

      // Until the factory is installed here, the mappings above are not used by this mapper.
      setSerializerFactory(sf);
   }
}
