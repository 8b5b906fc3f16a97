/*
 * Looks up a rectangle in one map layer by object name and by one property holding a given value.
 * The layer is kept in a field, so each later lookup searches whatever layer was set most
 * recently.
 */
package id.welbebex.superbros.adventure.utils;

import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;

/**
 * Finds rectangle objects in the layer set through setLayer, which must be called before
 * getObject.
 */
public class ObjectHelper {

    MapLayer layer;

    public void setLayer(MapLayer layer) {
        this.layer = layer;
    }

    public Rectangle getObject(String name, String key, String value) {
        Rectangle rec = null;
        // The loop never breaks, so when several objects match, the last one in layer order is
        // returned; with no match the result stays null.
        for (MapObject object : layer.getObjects()) {
            if (object instanceof RectangleMapObject && object.getName().equals(name)) {
                // The value check uses Object.equals, so a property stored as a non-String type
                // does not match a String value.
                if (object.getProperties().containsKey(key) && object.getProperties().get(key).equals(value)) {
                    rec = ((RectangleMapObject) object).getRectangle();
                }
            }
        }
        return rec;
    }
}
