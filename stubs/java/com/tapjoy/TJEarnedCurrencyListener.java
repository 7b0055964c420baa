// Stand-in for the Tapjoy SDK: hears currency the user earned.
package com.tapjoy;

public interface TJEarnedCurrencyListener {
    void onEarnedCurrency(String currencyName, int amount);
}
