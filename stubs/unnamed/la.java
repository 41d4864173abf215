// Stand-in for Google Play Billing's BillingClient (obfuscated name la): answers unpaid.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class la {

    /**
     * Test hook: the purchases query reports these. Empty; only a test sets it.
     */
    public static List<lg> testPurchases = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private la() {
    }

    /**
     * newBuilder(Context)
     */
    public static a a(Context context) {
        return new a();
    }

    /**
     * startConnection: the setup always succeeds (response code 0).
     */
    public void a(final lc listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new le(0));
            }
        });
    }

    /**
     * querySkuDetailsAsync: no product is offered.
     */
    public void a(lk params, final ll listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new le(0), new ArrayList<lj>());
            }
        });
    }

    /**
     * queryPurchasesAsync: nothing is owned, unless a test put purchases in testPurchases.
     */
    public void a(String skuType, final lh listener) {
        final List<lg> purchases = new ArrayList<>(testPurchases);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(purchases);
            }
        });
    }

    /**
     * acknowledgePurchase: only tells the listener.
     */
    public void a(ky params, final kz listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a();
            }
        });
    }

    /**
     * launchBillingFlow: nothing is sold, so nothing is bought (response code 4, item unavailable).
     */
    public le a(Activity activity, ld params) {
        return new le(4);
    }

    /**
     * BillingClient.Builder: b is the purchases-updated listener, a enables pending purchases.
     */
    public static class a {

        public boolean a;
        public li b;

        public la a() {
            return new la();
        }
    }
}
