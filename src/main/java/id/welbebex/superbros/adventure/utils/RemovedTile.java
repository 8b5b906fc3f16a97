/*
 * Pairs a tiled map tile with its cell column and row.
 */
package id.welbebex.superbros.adventure.utils;

import com.badlogic.gdx.maps.tiled.TiledMapTile;

public class RemovedTile {

    public TiledMapTile tile;
    public int tileX, tileY;

    public RemovedTile(int x, int y, TiledMapTile tile) {
        this.tile = tile;
        tileX = x;
        tileY = y;
    }
}
