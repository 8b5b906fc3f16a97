/*
 * Converts world coordinates to cells of a tile layer and answers whether a cell's tile has a
 * given property. Most methods read the layer set by setMapLayer(), which must be called first.
 * Tile size always comes from that layer. overlaps() builds on the point query to test a
 * rectangle's edges against tagged tiles.
 */
package id.welbebex.superbros.adventure.utils;

import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Rectangle;

public class TiledHelper {

    private TiledMapTileLayer mapLayer;

    public int getTileX(float x) {
        // The int cast truncates. For example, x = 70 with 32-wide tiles gives column 2. Because
        // the cast rounds toward zero, values from -32 up to 0 also give column 0.
        return (int) (x / mapLayer.getTileWidth());
    }

    public int getTileY(float y) {
        return (int) (y / mapLayer.getTileHeight());
    }

    public boolean tileContainsProperty(float x, float y, String property) {
        int tileX = getTileX(x);
        int tileY = getTileY(y);
        TiledMapTileLayer.Cell cellF = mapLayer.getCell(tileX, tileY);
        // An empty cell, or a cell without a tile, counts as lacking the property.
        return cellF != null && cellF.getTile() != null && cellF.getTile().getProperties().containsKey(property);
    }

    /**
     * Tile size still comes from mapLayer, not from the layer passed in. A null layer, as a map
     * without water gives, holds no tiles.
     */
    public boolean tileContainsProperty(TiledMapTileLayer layer, float x, float y, String property) {
        int tileX = getTileX(x);
        int tileY = getTileY(y);
        TiledMapTileLayer.Cell cellF = layer == null ? null : layer.getCell(tileX, tileY);
        return cellF != null && cellF.getTile() != null && cellF.getTile().getProperties().containsKey(property);
    }

    /**
     * This overload uses cell indices directly, and a null layer yields false.
     */
    public boolean tileContainsProperty(TiledMapTileLayer layer, int tileX, int tileY, String property) {
        TiledMapTileLayer.Cell cellF = layer == null ? null : layer.getCell(tileX, tileY);
        return cellF != null && cellF.getTile() != null && cellF.getTile().getProperties().containsKey(property);
    }

    public String getTilePropertyValue(int tileX, int tileY, String property) {
        TiledMapTileLayer.Cell cellF = mapLayer.getCell(tileX, tileY);
        // This method does no null checks, so the cell must hold a tile. The result is null if the
        // property is absent.
        return cellF.getTile().getProperties().get(property, String.class);
    }

    public boolean tileContainsProperty(int tileX, int tileY, String property) {
        TiledMapTileLayer.Cell cellF = mapLayer.getCell(tileX, tileY);
        return cellF != null && cellF.getTile() != null && cellF.getTile().getProperties().containsKey(property);
    }

    /**
     * Returns null for an empty cell or a cell without a tile, so callers must check before
     * reading properties.
     */
    public MapProperties getProp(int tileX, int tileY) {
        TiledMapTileLayer.Cell cellF = mapLayer.getCell(tileX, tileY);
        if(cellF == null) {
            return null;
        }
        if(cellF.getTile() == null) {
            return null;
        }
        return cellF.getTile().getProperties();
    }

    public void setMapLayer(TiledMapTileLayer mapLayer) {
        this.mapLayer = mapLayer;
    }

    private boolean prop(float x, float y, String property) {
        return tileContainsProperty(x, y, property);
    }

    /**
     * Samples eight points: the four corners and the midpoint of each edge. Corners are tested
     * more than once. Only these points are tested, so a tagged cell lying wholly inside a large
     * rectangle, away from them, is not reported.
     */
    public boolean overlaps(Rectangle rec, String property) {
        boolean left = prop(rec.x, rec.y, property) || prop(rec.x, rec.y + rec.height / 2, property) || prop(rec.x, rec.y + rec.height, property);
        boolean right = prop(rec.x + rec.width, rec.y, property) || prop(rec.x + rec.width, rec.y + rec.height / 2, property) || prop(rec.x + rec.width, rec.y + rec.height, property);
        boolean head = prop(rec.x, rec.y + rec.height, property) || prop((rec.x + rec.width / 2), rec.y + rec.height, property) || prop((rec.x + rec.width), rec.y + rec.height, property);
        boolean feet = prop(rec.x, rec.y, property) || prop((rec.x + rec.width / 2), rec.y, property) || prop((rec.x + rec.width), rec.y, property);

        return left || right || head || feet;
    }

}
