/*
 * Declares what each store-specific build supplies: which store it targets, activity callbacks to
 * forward, opening its store page, its offerwall and default ads providers, and handling of a Play
 * services error code.
 */
package com.prirorel.android;

import android.app.Activity;
import android.content.Intent;

public interface BuildConfigInterface
{
    public boolean IsAmazon();
    public boolean IsHuawei();
    public boolean IsGoogle();
    void onCreateActivity(Activity activity);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    public void onPostResume();
    public void gotoMarketplace();
    public BIOfferWall getAdjoeOfferwall();
    public BIOfferWall getTapjoyOfferwall();
    public BIAdsProvider getDefaultAdsProvider();
    public void onPlayServicesFailed(int playservicesError);

}
