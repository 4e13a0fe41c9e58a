package com.brivirix.wa5.sdk;

/**
 * The outcome of one payment, handed to PayCallback.notifyResult.
 */
public class PayResult {
}
