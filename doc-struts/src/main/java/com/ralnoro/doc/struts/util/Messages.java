package com.ralnoro.doc.struts.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Message container for passing messages to the message page from a Struts
 * action.
 */
public class Messages implements Serializable {
    private static final long serialVersionUID = -3524469545425596672L;

    /**
     * Type codes accepted by add, get and getList. Any other value is ignored by add, and get and
     * getList return null for it.
     */
    public static final int ERROR = 1;

    public static final int INFO = 2;

    public static final int WARNING = 3;

    public static final String KEY = "com.ralnoro.doc.struts.util.MESSAGES";

    private ArrayList errors = new ArrayList();

    private ArrayList informatives = new ArrayList();

    private ArrayList warnings = new ArrayList();

    private String errorTitle; // The heading for the error box

    private String informativesTitle; // The heading for the informative box

    private String warningTitle; // The heading for the warning box

    /**
     * Add an error message.
     * 
     * @param error
     */
    public void addError(String error) {
        errors.add(error);
    }

    /**
     * Add an error message at given index.
     * 
     * @param index
     * @param error
     */
    public void addError(int index, String error) {
        // Index must be between 0 and the current count; otherwise ArrayList throws
        // IndexOutOfBoundsException.
        errors.add(index, error);
    }

    /**
     * Set title of error messages.
     * 
     * @param title
     */
    public void setErrorTitle(String title) {
        errorTitle = title;
    }

    /**
     * Retrieve title of error messages.
     * 
     * @return title.
     */
    public String getErrorTitle() {
        return errorTitle;
    }

    /**
     * Get error message at given index.
     * 
     * @param i
     * @return error message.
     */
    public String getError(int i) {
        // Throws IndexOutOfBoundsException when i is not below getErrorCount().
        return (String) errors.get(i);
    }

    /**
     * Get all error messages.
     * 
     * @return array of error messages.
     */
    public String[] getErrors() {
        int size = errors.size();
        // Returns null rather than an empty array when there are no errors, unlike get(ERROR). The
        // same holds for getInfo() and getWarnings().
        return size > 0 ? (String[]) errors.toArray(new String[size]) : null;
    }

    /**
     * Get total number of error messages.
     * 
     * @return error messages count.
     */
    public int getErrorCount() {
        return errors.size();
    }

    /**
     * Add informative message.
     * 
     * @param info
     */
    public void addInfo(String info) {
        informatives.add(info);
    }

    /**
     * Add informative message at given index.
     * 
     * @param i
     * @param info
     */
    public void addInfo(int i, String info) {
        informatives.add(i, info);
    }

    /**
     * Set title of informative messages.
     * 
     * @param title
     */
    public void setInfoTitle(String title) {
        informativesTitle = title;
    }

    /**
     * Get title of informative messages.
     * 
     * @return title.
     */
    public String getInfoTitle() {
        return informativesTitle;
    }

    /**
     * Get informative message at given index.
     * 
     * @param i
     * @return informative message.
     */
    public String getInfo(int i) {
        return (String) informatives.get(i);
    }

    /**
     * Get all informative messages.
     * 
     * @return array of informative messages.
     */
    public String[] getInfo() {
        int size = informatives.size();
        return size > 0 ? (String[]) informatives.toArray(new String[size])
                : null;
    }

    /**
     * Get total number of informative messages.
     * 
     * @return count of informative messages.
     */
    public int getInfoCount() {
        return informatives.size();
    }

    /**
     * Add a warning message.
     * 
     * @param warn
     */
    public void addWarning(String warn) {
        warnings.add(warn);
    }

    /**
     * Add a warning message at given index.
     * 
     * @param i
     * @param warn
     */
    public void addWarning(int i, String warn) {
        warnings.add(i, warn);
    }

    /**
     * Set title of warning messages.
     * 
     * @param title
     */
    public void setWarningTitle(String title) {
        warningTitle = title;
    }

    /**
     * Get title of warning messages.
     * 
     * @return title.
     */
    public String getWarningTitle() {
        return warningTitle;
    }

    /**
     * Get warning message at given index.
     * 
     * @param i
     * @return warning message.
     */
    public String getWarning(int i) {
        return (String) warnings.get(i);
    }

    /**
     * Get all warning messages.
     * 
     * @return array of warning messages.
     */
    public String[] getWarnings() {
        int size = warnings.size();
        return size > 0 ? (String[]) warnings.toArray(new String[size]) : null;
    }

    /**
     * Get total number of warning messages.
     * 
     * @return count of warning messages.
     */
    public int getWarningCount() {
        return warnings.size();
    }

    /**
     * Add a message at given type.
     * 
     * @param type
     * @param message
     */
    public void add(int type, String message) {
        if (type == ERROR) {
            // A null message is stored as is and counted.
            errors.add(message);
        } else if (type == INFO) {
            informatives.add(message);
        } else if (type == WARNING) {
            warnings.add(message);
        }
    }

    /**
     * Get messages at given type.
     * 
     * @param type
     * @return messages.
     */
    public String[] get(int type) {
        if (type == ERROR) {
            // Always returns a fresh array, empty when the list is empty.
            return (String[]) errors.toArray(new String[errors.size()]);
        } else if (type == INFO) {
            return (String[]) informatives.toArray(new String[informatives.size()]);
        } else if (type == WARNING) {
            return (String[]) warnings.toArray(new String[warnings.size()]);
        }
        return null;
    }

    /**
     * Get list of messages at given type.
     * 
     * @param type
     * @return list.
     */
    public ArrayList getList(int type) {
        if (type == ERROR) {
            // The live list is returned, so changes through it alter this container's messages and
            // counts.
            return errors;
        } else if (type == INFO) {
            return informatives;
        } else if (type == WARNING) {
            return warnings;
        }
        return null;
    }
    
}
