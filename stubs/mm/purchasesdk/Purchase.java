// Stand-in for the China Mobile MM purchase SDK (mm.purchasesdk). Billing is not rebuilt: init finishes (INIT_OK), and every order and every
// query answers NOT_PAID. Only a test may turn a payment on, through setPaidForTest; nothing in
// the app calls it. Listeners are called on the main looper; the result map holds the order id
// under ORDER_ID.
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Purchase {
    public static final int INIT_OK = 100;
    public static final int ORDER_OK = 102;
    public static final int NOT_PAID = 401;
    public static final String ORDER_ID = "OrderId";

    private static final Purchase INSTANCE = new Purchase();
    private static volatile boolean paidForTest;

    public static Purchase getInstance() {
        return INSTANCE;
    }

    /** For tests only: makes later orders and queries answer paid (true) or unpaid (false). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public void setAppInfo(String appId, String appKey) {
    }

    public void init(Context context, final OnPurchaseListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInitFinish(INIT_OK);
            }
        });
    }

    public String order(Context context, String paycode, int count, String orderId, boolean repeated,
            final OnPurchaseListener listener) {
        final HashMap<String, String> result = result(orderId);
        final int code = paidForTest ? ORDER_OK : NOT_PAID;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingFinish(code, result);
            }
        });
        return orderId;
    }

    public void query(Context context, String paycode, String orderId, final OnPurchaseListener listener) {
        final HashMap<String, String> result = result(orderId);
        final int code = paidForTest ? ORDER_OK : NOT_PAID;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryFinish(code, result);
            }
        });
    }

    private static HashMap<String, String> result(String orderId) {
        HashMap<String, String> result = new HashMap<String, String>();
        if (paidForTest && orderId != null) {
            result.put(ORDER_ID, orderId);
        }
        return result;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
