package com.renvalin.mall;

/**
 * The Alipay SDK's answer, "resultStatus={9000};memo={…};result={…}", with its status taken out.
 */
public class Result {
    public String resultStatus;

    public Result(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }
}
