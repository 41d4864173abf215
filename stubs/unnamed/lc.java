// Stand-in for Google Play Billing's BillingClientStateListener (obfuscated name lc).
package unnamed;

public interface lc {

    /**
     * onBillingSetupFinished
     */
    void a(le billingResult);
}
