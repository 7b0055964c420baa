/*
 * Wraps the Play in-app billing service, API version 3, for the native engine. The constructor
 * binds to the service, and the other methods query products, start purchases, consume them and
 * report owned items, passing results to NativeEngine callbacks. The service stub is stored when
 * the binding connects and cleared when it disconnects, so every call first checks it and, when it
 * is absent, logs and either returns or reports a cancel or fetch completion. A purchase started
 * by PurchaseInApp finishes in onActivityResult. The price helpers make a fresh single-product
 * query on each call.
 */
package com.prirorel.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager {
    // Billing API version that we are using
    public final int BILLING_VERSION = 3;
    /**
     * Null until onServiceConnected runs; binding is asynchronous, so calls made right after
     * construction find it null.
     */
    IInAppBillingService mBillingService;
    ServiceConnection mServiceConnection;
    Context mContext;

    PurchaseManager(Context context){
        mContext = context;
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                String className = name == null ? "NULL" : name.getShortClassName();
                Log.i(Consts.LogTag, "iap. Purchase manager service disconnected: " + className);
                // Clearing the stub sends later calls down their null paths until the system
                // connects the binding again.
                if (mBillingService != null) {
                    mBillingService = null;
                }
                else{
                    Log.i(Consts.LogTag, "iap. Warning: Null purchase manager service!");
                }
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                mBillingService = IInAppBillingService.Stub.asInterface(service);
                String className = name == null ? "NULL" : name.getShortClassName();
                Log.i(Consts.LogTag, "iap. Purchase manager service connected: " + className);
            }
        };
        // The package is set on the bind intent because bindService does not accept implicit
        // intents on newer Android versions.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        mContext.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    void ProcessNonconsumedTransactions(){
        Log.i(Consts.LogTag, "iap. ProcessNonconsumedTransactions");
        if(mBillingService == null){
            Log.i(Consts.LogTag, "iap. ProcessNonconsumedTransactions: error: mBillingService==null");
            return;
        }
        Bundle ownedItems = null;
        try {
            // Asks for owned "inapp" items; a null continuation token requests the first page. Any
            // remote failure leaves ownedItems null, which the checks below treat as no data.
            ownedItems = mBillingService.getPurchases(BILLING_VERSION, mContext.getPackageName(), "inapp", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean hasOwnedItem = ownedItems != null;
        // A response code of 0 means success; any other code skips processing.
        boolean responseValid = hasOwnedItem && ownedItems.getInt("RESPONSE_CODE") == 0;
        Log.i(Consts.LogTag, "iap. ProcessNonconsumedTransactions: hasOwnedItem = " + hasOwnedItem);
        Log.i(Consts.LogTag, "iap. ProcessNonconsumedTransactions: responseValid = " + responseValid);
        if (hasOwnedItem && responseValid) {
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> dataSignatures = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if(purchaseDataList == null)
                Log.i(Consts.LogTag, "iap. ProcessNonconsumedTransactions: purchaseDataList is null ");
            if(dataSignatures == null)
                Log.i(Consts.LogTag, "iap. ProcessNonconsumedTransactions: dataSignatures is null ");
            if(purchaseDataList != null && dataSignatures != null){
                Log.i(Consts.LogTag, String.format("iap. purchaseDataList.size() = %d",purchaseDataList.size()));
                // The two lists are read in parallel: signature i belongs to purchase i.
                for (int i = 0; i < purchaseDataList.size(); ++i)
                {
                    String purchaseData = purchaseDataList.get(i);
                    String signature = dataSignatures.get(i);
                    try {
                        // productId is parsed only for logging; a JSON failure is printed and the
                        // purchase is still forwarded.
                        JSONObject obj = new JSONObject(purchaseData);
                        String productId = obj.getString("productId");
                        Log.i(Consts.LogTag, "iap. ProcessNonconsumedTransactions: productId = " + productId);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // false marks purchases found among owned items, while onActivityResult passes
                    // true for one just returned by the purchase screen.
                    NativeEngine.onPurchaseReceive(purchaseData, signature, false);
                }
            }
        }
        Log.i(Consts.LogTag, "iap. ProcessNonconsumedTransactions - finish");
    }

    void PurchaseInApp(String sku, String developerPayload){
        if(mBillingService == null){
            Log.i(Consts.LogTag, "iap. PurchaseInApp: error: mBillingService==null");
            NativeEngine.onPurchaseCancel(false);
            return;
        }
        Log.i(Consts.LogTag, String.format("iap. PurchaseInApp('%s')", sku));
        try {
            // getBuyIntent returns a bundle whose "BUY_INTENT" entry is the PendingIntent for the
            // store purchase screen; a null entry is reported as a cancel.
            PendingIntent pendingIntent = (PendingIntent) mBillingService.getBuyIntent(BILLING_VERSION, mContext.getPackageName(), sku, "inapp", developerPayload).get("BUY_INTENT");
            if(pendingIntent == null) {
                Log.i(Consts.LogTag, "iap. PurchaseInApp: buyIntentBundle.get(\"BUY_INTENT\") == null");
                NativeEngine.onPurchaseCancel(false);
                return;
            }
            // The activity result for this purchase comes back with this request code.
            MainActivity.mSingleton.startIntentSenderForResult(pendingIntent.getIntentSender(), Consts.REQUEST_PURCHASE, new Intent(), 0, 0, 0);
        }
        catch (Exception e) {
            // A failure in the remote call or in launching the screen reports a cancel, so the
            // engine hears back on every path where no purchase screen opens.
            Log.i(Consts.LogTag, String.format("iap. PurchaseInApp: catch exception. (%s)", e.getMessage()));
            NativeEngine.onPurchaseCancel(false);
            e.printStackTrace();
        }
    }

    void ConsumePurchase(String purchaseToken) {
        Log.i(Consts.LogTag, "iap. ConsumePurchase: purchaseToken = " + purchaseToken);
        if(mBillingService == null){
            Log.i(Consts.LogTag, "iap. ConsumePurchase: error: mBillingService==null");
            return;
        }
        try {
            // Consuming the token lets the product be bought again; failures are only printed, and
            // nothing is reported to the engine.
            mBillingService.consumePurchase(BILLING_VERSION, mContext.getPackageName(), purchaseToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the result of the purchase screen started by PurchaseInApp: RESULT_OK forwards the
     * purchase JSON and its signature with true, and any other code reports a cancel.
     */
    void onActivityResult(Intent data, int resultCode){
        Log.i(Consts.LogTag, String.format("PurchaseManager.onActivityResult(resultCode = %d)", resultCode));
        if(resultCode == Activity.RESULT_OK){
            String inAppPurcahseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String inAppDataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            NativeEngine.onPurchaseReceive(inAppPurcahseData, inAppDataSignature, true);
        }
        else{
            Log.e(Consts.LogTag, String.format("iap. Purcahse canceled. (Result code: %d)", resultCode));
            NativeEngine.onPurchaseCancel(false);
        }
    }

    public void FetchIapInfo(String[] skuList){
        if(mBillingService == null){
            Log.i(Consts.LogTag, "iap. FetchIapInfo: error: mBillingService==null");
            NativeEngine.IapFetchFinished();
            return;
        }
        // i carries on across packs; for example, 45 skus give packs of 20, 20 and 5 and three
        // store queries. An empty array makes no query but still reports finished.
        int i=0;
        while(i < skuList.length){
            // query the store in packs of at most 20 skus
            ArrayList<String> skuPack = new ArrayList<>();
            while(skuPack.size() < 20 && i < skuList.length){
                skuPack.add(skuList[i]);
                i++;
            }
            String debugSkus = "";
            for (String skuName: skuList) {
                if(debugSkus.equals(""))
                    debugSkus = "\"" + skuName + "\"";
                else
                    debugSkus += ", \"" + skuName + "\"";
            }
            Log.i(Consts.LogTag, String.format("getSkuDetails: %s", debugSkus));
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuPack);
            Bundle skuDetails;
            try {
                skuDetails = mBillingService.getSkuDetails(BILLING_VERSION, mContext.getPackageName(), "inapp", querySkus);
                int response = skuDetails.getInt("RESPONSE_CODE");
                Log.i(Consts.LogTag, String.format("skuDetails: RESPONSE_CODE = %d", response));
                // Only a zero response code is read; any other code skips this pack and the loop
                // moves to the next.
                if (response == 0) {
                    ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                    for (String thisResponse : responseList) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(thisResponse);
                            String sku = jsonObject.getString("productId");
                            String priceValue = jsonObject.getString("price_amount_micros");
                            String priceCurrencyCode = jsonObject.getString("price_currency_code");
                            String formattedPrice = jsonObject.getString("price");
                            // Prices arrive in micros, so "990000" becomes 0.99f.
                            float priceFloat = Long.parseLong(priceValue) / 1000000.f;
                            Log.i(Consts.LogTag, String.format("%s: %s u%s  formatted: '%s'", sku, priceValue, priceCurrencyCode, formattedPrice));
                            // Here you can get all information about product
                            NativeEngine.ReportIapPrice(sku, priceFloat, priceCurrencyCode, formattedPrice);
                        } catch (JSONException e) {
                            // A malformed entry is skipped; the remaining entries of the pack are
                            // still reported.
                            Log.e(Consts.LogTag, String.format("FetchIapInfo: exception (%s)", thisResponse));
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                // An exception from the remote call, the details list or the price parse abandons
                // only the rest of this pack.
                Log.e(Consts.LogTag, "FetchIapInfo exception");
                e.printStackTrace();
            }
        }
        // With a non-null sku array, the engine gets exactly one completion signal per call, here
        // or in the early return above.
        NativeEngine.IapFetchFinished();
    }

    /**
     * Characters kept by getInAppPriceStringWithoutDeco: digits and both decimal separators.
     */
    final String nums = "0123456789.,";

    /**
     * Returns the first details entry whose productId contains sku. It returns null when the
     * service is missing, the call throws, the response code is non-zero or nothing matches, and
     * also when an entry fails to parse, which ends the search.
     */
    private JSONObject GetFullInappResponse(String sku){
        if(mBillingService == null){
            Log.i(Consts.LogTag, "iap. GetFullInappResponse: error: mBillingService==null");
            return null;
        }
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(sku);
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        Bundle skuDetails = null;
        try {
            skuDetails = mBillingService.getSkuDetails(BILLING_VERSION, mContext.getPackageName(), "inapp", querySkus);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if(skuDetails.getInt("RESPONSE_CODE") == 0){
            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
            JSONObject jsonObject;
            for (String thisResponse: responseList) {
                try {
                    jsonObject = new JSONObject(thisResponse);
                    String skuRet = jsonObject.getString("productId");
                    if(skuRet.contains(sku)){
                        return jsonObject;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    public float getInAppPriceFloat(String sku) {
        // An empty string, from a failed lookup or a price with no leading digits, gives 0.
        String price = getInAppPriceStringWithoutDeco(sku);
        if (price.length() == 0)
            return 0.0f;
        // A comma separator becomes a dot for parseFloat, so "1,99" becomes 1.99f.
        price = price.replace(',', '.');
        return Float.parseFloat(price);
    }

    /**
     * Keeps the leading run of digits, dots and commas from the store's formatted price: "1,99 €"
     * becomes "1,99", while "$0.99" becomes "" because its first character already fails.
     */
    public String getInAppPriceStringWithoutDeco(String sku){
        JSONObject jsonObject = GetFullInappResponse(sku);
        if (jsonObject == null ) return "";
        try {
            String price = jsonObject.getString("price");
            // cut the price at the first character that is not a digit or separator
            for (int i = 0; i < price.length(); i++)
                if (nums.indexOf(price.charAt(i)) < 0) {
                    price = price.substring(0, i);
                    // Setting i to the shortened length ends the loop after the first cut.
                    i = price.length();
                }
            return price;
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the product's price_currency_code, or "" when the lookup or the parsing fails.
     */
    public String getInAppCurrensyCode(String sku){
        JSONObject jsonObject = GetFullInappResponse(sku);
        if (jsonObject == null ) return "";
        try {
            return jsonObject.getString("price_currency_code");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
