package com.ibm.smarts.store.api.multirec;

import java.util.List;

/**
 * A class that includes the MultiRecordTrigger type, key, and set of records gathered so far.
 */
public class MRTRecord {

    /** the type. */
    public String type;

    /** the key. */
    public String key;

    /** an array of stringified JSON records. */
    public List<String> records;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[MRTRecord");
        sb.append(" type=" + type);
        sb.append(" key=" + key);
        // A null list is omitted entirely, while an empty list prints as " records=[]", so the two
        // states stay distinguishable in logs.
        if (records != null) {
            sb.append(" records=[");
            for (String json : records) {
                sb.append("[" + json + "]");
            }
            sb.append("]");
        }
        sb.append("]");
        String ret = sb.toString();
        return ret;
    }
}
