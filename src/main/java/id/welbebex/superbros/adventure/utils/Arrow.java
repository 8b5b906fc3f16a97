/*
 * Draws a map-placed arrow that fades in while sliding along its axis, then jumps back and
 * repeats. The map properties choose the arrow's direction, and the caller runs update then draw
 * each frame.
 */
package id.welbebex.superbros.adventure.utils;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.MapProperties;

import id.welbebex.superbros.adventure.Main;

public class Arrow {

    private float offX, offY;
    private float alpha;
    private float x, y;
    private int type;
    private SpriteBatch batch;
    private Assets assets;

    public Arrow(Main main, MapProperties prop, float x, float y) {
        this.assets = main.a;
        this.batch = main.b;
        // The "arrow" property must be a numeric string, or parseInt throws; its value also
        // indexes arrowR when drawing.
        this.type = Integer.parseInt(prop.get("arrow", String.class));
        alpha = 0;
        // The position is given in tiles and converted to pixels, dropping any fraction.
        this.x = (int) (x * main.game.worldLayer.getTileWidth());
        this.y = (int) (y * main.game.worldLayer.getTileHeight());
    }

    public void update(float d) {
        alpha += d;
        // Alpha starts at 0 but wraps back to 0.2 after passing 0.8, so after the first cycle the
        // opacity loops between 0.2 and 0.8.
        if(alpha > 0.8f) {
            alpha = 0.2f;
        }
        // Types 0 and 1 slide vertically and every other type slides horizontally. For type 0,
        // offY goes from 6 at alpha 0.2 to -6 at alpha 0.8; type 1 moves the opposite way.
        if(type < 2) {
            offY = (type == 0 ? -alpha*20 + 10 : alpha*20 - 10);
        }
        else {
            offX = (type == 3 ? -alpha*20 + 10 : alpha*20 - 10);
        }
    }

    public void draw() {
        batch.setColor(1,1,1,alpha);
        batch.draw(assets.arrowR[type], x+offX, y+offY, assets.getTextureWidth(assets.arrowR[type]), assets.getTextureHeight(assets.arrowR[type]));
        batch.setColor(1,1,1,1);
    }
}
