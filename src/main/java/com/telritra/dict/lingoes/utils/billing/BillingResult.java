/*
 * Pairs a billing response code with a message; only code 0 counts as success, so isFailure holds
 * for every other code, and toString reads e.g. BillingResult: Success (response 0).
 */
package com.telritra.dict.lingoes.utils.billing;

public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
