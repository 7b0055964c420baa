// Stand-in for the Adjoe SDK: hears the offerwall open and close.
package io.adjoe.sdk;

public interface AdjoeOfferwallListener {
    void onOfferwallOpened(String offerwallType);
    void onOfferwallClosed(String offerwallType);
}
