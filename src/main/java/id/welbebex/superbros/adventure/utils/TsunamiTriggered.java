/*
 * A map-placed trigger zone that starts tsunamis. Its "target" property is a number that selects
 * which Tsunami objects it starts. On its first triggered() call, every Tsunami in the game's
 * object list that accepts that number is started, and the zone then deactivates.
 */
package id.welbebex.superbros.adventure.utils;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;

import id.welbebex.superbros.adventure.blueprints.DynamicObject;
import id.welbebex.superbros.adventure.blueprints.Helper;
import id.welbebex.superbros.adventure.entities.Tsunami;
import id.welbebex.superbros.adventure.screens.Game;

public class TsunamiTriggered extends Helper {
    public Rectangle boundingBox;
    private int target;
    private Game game;

    public TsunamiTriggered(Game game, MapObject object) {
        super(game);
        this.game = game;
        // Integer.parseInt throws NumberFormatException if "target" is absent or not a whole
        // number.
        target = Integer.parseInt(object.getProperties().get("target", String.class));
        boundingBox = new Rectangle();
        Rectangle rec = ((RectangleMapObject) object).getRectangle();
        boundingBox.set(rec.x, rec.y, rec.width, rec.height);
    }

    /**
     * The active flag makes this fire once; later calls do nothing.
     */
    public void triggered() {
        if (active) {
            for (DynamicObject obj : game.objects) {
                if (obj instanceof Tsunami) {
                    Tsunami tsunami = (Tsunami) obj;
                    if (tsunami.containValue(target)) {
                        tsunami.start();
                    }
                }
            }
            active = false;
        }
    }

    @Override
    public void update(float delta) {

    }

    @Override
    public void drawDebug() {
        // Outlines the trigger area for debug drawing.
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }
}
