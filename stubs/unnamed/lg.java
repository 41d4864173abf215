// Stand-in for Google Play Billing's Purchase (obfuscated name lg); only a test makes one.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class lg {

    private final String sku;
    private final int purchaseState;
    private final String purchaseToken;
    private final boolean acknowledged;

    public lg(String sku, int purchaseState, String purchaseToken, boolean acknowledged) {
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    /**
     * getPurchaseState: 1 is purchased.
     */
    public int a() {
        return purchaseState;
    }

    /**
     * getPurchaseToken
     */
    public String b() {
        return purchaseToken;
    }

    /**
     * getSkus
     */
    public List<String> c() {
        List<String> skus = new ArrayList<>();
        skus.add(sku);
        return skus;
    }

    /**
     * isAcknowledged
     */
    public boolean d() {
        return acknowledged;
    }
}
