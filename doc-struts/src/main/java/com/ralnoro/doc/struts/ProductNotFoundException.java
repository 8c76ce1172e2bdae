package com.ralnoro.doc.struts;

import com.ralnoro.doc.model.SASDocModelException;

/**
 * Thrown by an action when the selected product and macro version are not installed. The
 * global exception handling of struts-config.xml answers it.
 */
public class ProductNotFoundException extends Exception
{
   private static final long serialVersionUID = 1L;

   /**
    * @param cause the model's failure to find the product
    */
   public ProductNotFoundException(SASDocModelException cause)
   {
      super(cause.getMessage(), cause);
   }
}
