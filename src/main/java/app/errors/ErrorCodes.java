/*
 * Keeps a static table from integer error codes to their message names, filled once when the class
 * loads, and resolves a code to its text through messageFor.
 */
package app.errors;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import util.MapUtils;

public abstract class ErrorCodes {
    public static final Map messages;

    static {
        HashMap hashMap = new HashMap();
        MapUtils.putPair(0, hashMap, "SUCCESS", 10000, "INTERNAL_ERROR");
        MapUtils.putPair(10100, hashMap, "SCAN_RESULT_ERROR", 11000, "LOCATION_CLOUD_ERROR");
        // Wrapped read-only, so the shared public table cannot be changed after class loading.
        messages = Collections.unmodifiableMap(hashMap);
    }

    public static String messageFor(int i) {
        Integer num = i;
        String str = (String) messages.get(num);
        // Codes missing from the table get fallback text from SharedHelpers.prefixInt instead of null.
        return str == null ? app.text.SharedHelpers.prefixInt(i, "unknown error code:") : str;
    }
}
