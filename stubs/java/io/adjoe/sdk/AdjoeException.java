// Stand-in for the Adjoe SDK: thrown when the offerwall can't be had.
package io.adjoe.sdk;

public class AdjoeException extends Exception {
    public AdjoeException(String message) {
        super(message);
    }
}
