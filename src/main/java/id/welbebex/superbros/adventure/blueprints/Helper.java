/*
 * Gives helper objects an active flag, a per-frame update and debug drawing, sharing the game's
 * debug renderer.
 */
package id.welbebex.superbros.adventure.blueprints;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import id.welbebex.superbros.adventure.screens.Game;

public abstract class Helper {
    protected ShapeRenderer debug;
    public boolean active = true;
    public abstract void update(float delta);
    public abstract void drawDebug();

    public Helper(Game game){
        debug = game.debug;
    }
}
