/*
 * Four index constants paired with a four-entry table of integer resource identifiers, so
 * INDEX_ZERO to INDEX_THREE select the matching entry of RESOURCE_IDS.
 */
package unnamed;

public final class ResourceIds {

    public static final class Indices {

        public static final int INDEX_ZERO = 0;
        public static final int INDEX_ONE = 1;
        public static final int INDEX_TWO = 2;
        public static final int INDEX_THREE = 3;

        public static final int[] RESOURCE_IDS = {
                2130968698,
                2130968699,
                2130968700,
                2130968701
        };

    }//end Indices

}
