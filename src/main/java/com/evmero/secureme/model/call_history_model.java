package com.evmero.secureme.model;

/**
 * One call-log entry shown by CallHistoryAdapter. calldate is in milliseconds and callDuration in
 * seconds, kept as the text the call log gives. callType is "OUTGOING", "INCOMING" or "MISSED".
 * The adapter only reads entries and nothing builds one, so the fields have no setters.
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

    public String getPhNumber() {
        return phNumber;
    }

    public long getCalldate() {
        return calldate;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public String getCallType() {
        return callType;
    }
}
