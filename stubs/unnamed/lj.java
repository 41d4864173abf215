// Stand-in for Google Play Billing's SkuDetails (obfuscated name lj); the stand-in client never returns one.
package unnamed;

import org.json.JSONObject;

public class lj {

    /**
     * The details as JSON ("productId", "type", "price").
     */
    public JSONObject b;

    /**
     * getSku
     */
    public String a() {
        return b.optString("productId");
    }

    /**
     * getType
     */
    public String b() {
        return b.optString("type");
    }
}
