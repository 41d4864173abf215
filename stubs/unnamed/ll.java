// Stand-in for Google Play Billing's SkuDetailsResponseListener (obfuscated name ll).
package unnamed;

import java.util.List;

public interface ll {

    /**
     * onSkuDetailsResponse
     */
    void a(le billingResult, List<lj> skuDetailsList);
}
