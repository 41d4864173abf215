// Stand-in for Google Play Billing's PurchasesUpdatedListener (obfuscated name li).
package unnamed;

import java.util.List;

public interface li {

    /**
     * onPurchasesUpdated
     */
    void a(le billingResult, List<lg> purchases);
}
