/*
 * Serializable record of one product's name, license flag, expiry date and days left, optionally
 * tied to a SASSite. The warning level is not stored here: it is read from and written to the
 * linked site, so every product sharing one site sees the same value.
 */
package com.ralnoro.svcs.validation.client;

import java.io.Serializable;
import java.util.Date;

public class SASProduct implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private SASSite site = null;
	private String name = "UNKNOWN";
	private boolean licensed = false;
	/**
	 * Defaults to the moment the product object is created.
	 */
	private Date   expireDate = new Date();
	/**
	 * Stays -1 unless a constructor argument or the setter supplies a count.
	 */
	private long daysTilExpiration = -1;
	
	public SASProduct(){}
	
	public SASProduct(SASSite s){
		site = s;
	}
	
	public SASProduct(SASSite s, String n, boolean l, Date ed, long de){
		site = s;
		name = n;
		licensed = l;
		expireDate = ed;
		daysTilExpiration = de;
	}
	
	public Date getExpireDate(){
		return expireDate;
	}
	
	public void setExpireDate(Date dt){
		expireDate = dt;
	}
	
	public boolean isLicensed(){
		return licensed;
	}
	
	public void setLicensed(boolean lis){
		licensed = lis;
	}
	
	public String getName(){
		return name;
	}
	
	public void setName(String nm){
		name = nm;
	}
	
	/**
	 * Yields -1 with no site, which matches a default-built site's own -1.
	 */
	public int getWarning(){
		return (null==site) ? -1 : site.getWarning();
	}
	
	/**
	 * Without a site the value is dropped silently.
	 */
	public void setWarning(int w){
		if (null!=site)
			site.setWarning(w);
	}
	
	public long getDaysTilExpiration(){
		return daysTilExpiration;
	}
	
	public void setDaysTilExpiration(long days){
		daysTilExpiration=days;
	}
	
    /**
     * The site is printed through its own toString, or as "null" when absent.
     */
    public String toString() {
        final String DELIMITER = ",";
        StringBuilder retValue = new StringBuilder();
        retValue.append("SASProduct ( ").append("site = ")
        .append(this.site).append(DELIMITER).append("name = ").append(
                this.name).append(DELIMITER).append("licensed = ")
                .append(this.licensed).append(DELIMITER).append("expireDate = ")
                .append(this.expireDate).append(DELIMITER).append("daysTilExpiration = ")
                .append(this.daysTilExpiration).append(" )");
        return retValue.toString();
    }
}
