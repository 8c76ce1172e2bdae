/*
 * Service contract for checking a name, site data and product data.
 */
package com.ralnoro.svcs.validation.client;

public interface SystemValidationServiceInterface {
	
	public boolean check(String srv);
	public SASSite getSiteInformation();
	public SASProduct getProductInformation(String pr);
	
}
