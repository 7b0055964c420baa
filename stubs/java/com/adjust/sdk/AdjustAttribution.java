// Stand-in for the Adjust SDK: an attribution as the project reads it (the stand-in never has one).
package com.adjust.sdk;

/**
 * Only fields, without the SDK class's equals and toString.
 */
public class AdjustAttribution {
    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String clickLabel;
    public String adid;
    public String costType;
    public Double costAmount;
    public String costCurrency;
    public String fbInstallReferrer;
}
