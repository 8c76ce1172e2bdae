/*
 * Serializable record of a site: name, number, expiry state and date, operating system, and
 * warning and grace values. SASProduct reads and writes the warning level through this object.
 */
package com.ralnoro.svcs.validation.client;

import java.io.Serializable;
import java.util.Date;

public class SASSite implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String name = "UNKNOWN";
	private int    number = -1;
	/**
	 * Defaults to true, so a site built with the no-argument constructor reads as expired until
	 * told otherwise.
	 */
	private boolean expired = true;
	private String operatingSystem = "UNKNOWN";
	/**
	 * Defaults to the creation moment; the field is not tied to the expired flag, so the two can
	 * disagree.
	 */
	private Date   expireDate = new Date();
	/**
	 * Warning and grace both stay -1 until set.
	 */
	private int warning = -1;
	private int grace   = -1;
	
	public SASSite(){}
	
	/**
	 * Stores the given Date reference itself, so later changes to that Date show through here.
	 */
	public SASSite(String n, int num, boolean e, String os, Date ed, int w, int gr){
		name = n;
		number = num;
		expired = e;
		operatingSystem = os;
		expireDate = ed;
		warning = w;
		grace = gr;
	}
	
	public boolean isExpired(){
		return expired;
	}
	
	public void setExpired(boolean exp){
		expired = exp;
	}
	
	public String getName(){
		return name;
	}
	
	public void setName(String nm){
		name = nm;
	}
	
	public int getNumber(){
		return number;
	}
	
	public void setNumber(int num){
		number=num;
	}
	
	public String getOperatingSystem(){
		return operatingSystem;
	}
	
	public void setOperatingSystem(String os){
		operatingSystem=os;
	}
	
	/**
	 * Returns the stored Date itself; callers changing it change this site.
	 */
	public Date getExpireDate(){
		return expireDate;
	}
	
	public void setExpireDate(Date dt){
		expireDate = dt;
	}
	
	public int getGrace(){
		return grace;
	}
	
	public void setGrace(int g){
		grace = g;
	}
	
	public int getWarning(){
		return warning;
	}
	
	public void setWarning(int warn){
		warning = warn;
	}
	
    /**
     * Each field is written as name = value, separated by commas.
     */
    public String toString() {
        final String DELIMITER = ",";
        StringBuilder retValue = new StringBuilder();
        retValue.append("SASSite ( ").append("name = ")
        .append(this.name).append(DELIMITER).append("number = ").append(
                this.number).append(DELIMITER).append("expired = ")
                .append(this.expired).append(DELIMITER).append("operatingSystem = ")
                .append(this.operatingSystem).append(DELIMITER).append("expireDate = ")
                .append(this.expireDate).append(DELIMITER).append("warning = ")
                .append(this.warning).append(DELIMITER).append("grace = ")
                .append(this.grace).append(" )");
        return retValue.toString();
    }	
}
