// Stand-in for Google Play Billing's BillingResult (obfuscated name le).
package unnamed;

public class le {

    /**
     * Response code; 0 is OK.
     */
    public int a;

    le(int responseCode) {
        this.a = responseCode;
    }
}
