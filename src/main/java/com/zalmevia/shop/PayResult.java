/*
 * Takes the text between "resultStatus={" and the next closing brace from Alipay's result string;
 * on null input or a missing marker, the status stays empty.
 */
package com.zalmevia.shop;

/**
 * Alipay's answer: resultStatus={…};memo={…};result={…}
 */
public class PayResult {
    private String resultStatus = "";

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        String key = "resultStatus={";
        int start = rawResult.indexOf(key);
        if (start >= 0) {
            start += key.length();
            int end = rawResult.indexOf('}', start);
            // Without a closing brace, the rest of the string is taken, e.g. "resultStatus={9000"
            // gives "9000".
            resultStatus = end >= 0 ? rawResult.substring(start, end) : rawResult.substring(start);
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
