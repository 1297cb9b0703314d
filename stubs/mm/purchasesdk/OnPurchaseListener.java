// Stand-in for the China Mobile MM purchase SDK (mm.purchasesdk): told how init, an order and a query ended.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
    void onBillingFinish(int code, HashMap result);

    void onQueryFinish(int code, HashMap result);

    void onInitFinish(int code);

    void onUnsubscribeFinish(int code);

    void onBeforeApply();

    void onAfterApply();

    void onBeforeDownload();

    void onAfterDownload();
}
