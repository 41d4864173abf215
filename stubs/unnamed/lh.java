// Stand-in for Google Play Billing's PurchasesResponseListener (obfuscated name lh).
package unnamed;

import java.util.List;

public interface lh {

    /**
     * onQueryPurchasesResponse
     */
    void a(List<lg> purchases);
}
