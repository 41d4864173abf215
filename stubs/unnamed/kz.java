// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (obfuscated name kz).
package unnamed;

public interface kz {

    /**
     * onAcknowledgePurchaseResponse
     */
    void a();
}
