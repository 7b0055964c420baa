// Stand-in for the Adjust SDK: the log level the project sets.
package com.adjust.sdk;

/**
 * Only VERBOSE, unlike the SDK's full set.
 */
public enum LogLevel {
    VERBOSE
}
