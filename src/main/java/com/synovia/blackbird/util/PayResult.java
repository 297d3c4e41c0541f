/*
 * Reads resultStatus and result out of the raw map once, in the constructor. A missing key leaves
 * that field null.
 */
package com.synovia.blackbird.util;

import java.util.Map;

/**
 * Alipay's pay answer: resultStatus ("9000" on success) and result.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
