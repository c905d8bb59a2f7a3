package com.evmero.secureme.model;

/**
 * One call-log entry shown by CallHistoryAdapter. calldate is in milliseconds and callDuration in
 * seconds, kept as the text the call log gives. callType is "OUTGOING", "INCOMING" or "MISSED".
 */
public class call_history_model {
    private String contactname;
    private String phNumber;
    private long calldate;
    private String callDuration;
    private String callType;

    public String getContactname() {
        return contactname;
    }

    public void setContactname(String contactname) {
        this.contactname = contactname;
    }

    public String getPhNumber() {
        return phNumber;
    }

    public void setPhNumber(String phNumber) {
        this.phNumber = phNumber;
    }

    public long getCalldate() {
        return calldate;
    }

    public void setCalldate(long calldate) {
        this.calldate = calldate;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }
}
