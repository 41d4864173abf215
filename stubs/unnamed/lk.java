// Stand-in for Google Play Billing's SkuDetailsParams (obfuscated name lk).
package unnamed;

import java.util.List;

public class lk {

    private lk() {
    }

    /**
     * newBuilder
     */
    public static a a() {
        return new a();
    }

    /**
     * SkuDetailsParams.Builder: a(list) sets the SKUs, field a is the type ("inapp"), a() builds.
     */
    public static class a {

        public String a;

        public a a(List<String> skus) {
            return this;
        }

        public lk a() {
            return new lk();
        }
    }
}
