/*
 * Carries an adapter's output table together with a validity flag and a separately set error code
 * and description.
 */
package com.lanrolin.nma.collector.adapter.common;

import java.util.Hashtable;

public class NmaCollectorAdapterResultObject {
    private boolean valid = false;
    private Hashtable resultSet;

    private int errorCode = 0;
    private String errorDescription = "";

    public NmaCollectorAdapterResultObject() {

    }

    /**
     * Marks the result valid even for a null table and returns 0; setting an error code or
     * description leaves valid unchanged.
     */
    public int setResultSet(Hashtable resultSet) {
        this.valid = true;
        this.resultSet = resultSet;
        return 0;
    }

    public boolean isValid() {
        return this.valid;
    }

    public Hashtable getResultSet() {
        return this.resultSet;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }
}
