/*
 * Carries the descriptive metadata of an application (names, vendor and product identifiers,
 * specification and software versions) as a serializable bean with one getter and one setter per
 * field. Nothing is validated, parsed or derived: each value is stored exactly as given, and every
 * field, including defaultInstance, starts as null.
 */
package com.ralnoro.framework.config;

import java.io.Serializable;

/**
 * What the metadata says about an application: product, vendor and version.
 */
public class ApplicationConfiguration implements Serializable {

    /**
     * Serialized instances only deserialize against a class that declares the same value; a
     * mismatch makes Java throw InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private String vendor;
    private String vendorId;
    private String productName;
    private String productId;
    private String specVendor;
    private String specVersion;
    private String softwareVersion;
    /**
     * Held as one String; this class never splits or parses it.
     */
    private String associatedApplications;
    private String historyId;
    /**
     * A Boolean rather than a boolean, so an unset value stays null and is not read as false. Code
     * that unboxes getDefaultInstance() without a null check gets a NullPointerException when the
     * setter was never called.
     */
    private Boolean defaultInstance;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSpecVendor() {
        return specVendor;
    }

    public void setSpecVendor(String specVendor) {
        this.specVendor = specVendor;
    }

    public String getSpecVersion() {
        return specVersion;
    }

    public void setSpecVersion(String specVersion) {
        this.specVersion = specVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getAssociatedApplications() {
        return associatedApplications;
    }

    public void setAssociatedApplications(String associatedApplications) {
        this.associatedApplications = associatedApplications;
    }

    public String getHistoryId() {
        return historyId;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    public Boolean getDefaultInstance() {
        return defaultInstance;
    }

    public void setDefaultInstance(Boolean defaultInstance) {
        this.defaultInstance = defaultInstance;
    }
}
