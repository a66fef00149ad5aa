/*
 * Three possible outcomes of an operation: success, failure or cancellation.
 */
package com.obvanix.sdk.channel.platform.core.result;

public enum Result {
    SUCCESS,
    FAILED,
    CANCEL,
}
