/*
 * Keeps numbered map locations, such as portal points, and returns them by id. Each entry also
 * keeps a y value shifted by ±70 from its point.
 */
package id.welbebex.superbros.adventure.utils;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class Points {
    private Array<Locations> locations;

    public Points() {
        locations = new Array<>();
    }

    public void add(int id, Vector2 vector) {
        locations.add(new Locations(id, vector, 0));
    }
    public void add(int id, Vector2 vector, boolean flipped) {
        float offset = flipped ? 70 : -70;
        locations.add(new Locations(id, vector, offset));
    }

    /**
     * This is a linear search that returns the first entry added with the id, so later duplicates
     * are never returned. A missing id throws instead of returning null.
     */
    public Locations getLocation(int id) {
        Locations lc = null;
        for (Locations location : locations) {
            if (location.contain(id)) {
                lc = location;
                break;
            }
        }
        if (lc == null) {
            throw new RuntimeException("Missing Portal point, create Point with properties portal " + id);
        }
        return lc;
    }

    public class Locations {
        private int id;
        public Vector2 location;
        public float outOffset;

        /**
         * The vector is stored as given, not copied.
         */
        Locations(int id, Vector2 location, float offset) {
            this.id = id;
            this.location = location;
            // outOffset holds y plus the offset. For example, with y = 300, flipped gives 370,
            // unflipped gives 230, and the two-argument add gives 300.
            outOffset = location.y + offset;
        }

        private boolean contain(int targetId) {
            return id == targetId;
        }
    }

}
