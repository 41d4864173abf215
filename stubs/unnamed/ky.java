// Stand-in for Google Play Billing's AcknowledgePurchaseParams (obfuscated name ky).
package unnamed;

public class ky {

    private ky() {
    }

    /**
     * newBuilder
     */
    public static a a() {
        return new a();
    }

    /**
     * AcknowledgePurchaseParams.Builder: field a is the purchase token, a() builds.
     */
    public static class a {

        public String a;

        public ky a() {
            return new ky();
        }
    }
}
