// Stand-in for the Adjoe SDK: outcome of Adjoe.init.
package io.adjoe.sdk;

public interface AdjoeInitialisationListener {
    void onInitialisationFinished();
    void onInitialisationError(Exception exception);
}
