// Stand-in for Google Play Billing's BillingFlowParams (obfuscated name ld).
package unnamed;

public class ld {

    private ld() {
    }

    /**
     * newBuilder
     */
    public static a a() {
        return new a();
    }

    /**
     * BillingFlowParams.Builder: a(lj) sets the SKU details, a() builds.
     */
    public static class a {

        public a a(lj skuDetails) {
            return this;
        }

        public ld a() {
            return new ld();
        }
    }
}
