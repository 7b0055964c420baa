// Stand-in for the Tapjoy SDK: outcome of Tapjoy.spendCurrency.
package com.tapjoy;

public interface TJSpendCurrencyListener {
    void onSpendCurrencyResponse(String currencyName, int balance);
    void onSpendCurrencyResponseFailure(String error);
}
