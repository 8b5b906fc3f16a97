/*
 * Supplies the shared base for moving game objects: it caches the game's assets, batch and debug
 * renderer, starts each object active, and offers helpers for knock-back direction, the freeze
 * check and off-screen culling.
 */
package id.welbebex.superbros.adventure.blueprints;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;

import id.welbebex.superbros.adventure.screens.Game;
import id.welbebex.superbros.adventure.utils.Assets;

public abstract class DynamicObject {
    protected Game g;
    protected Assets a;
    protected SpriteBatch b;
    protected ShapeRenderer debug;
    public boolean active;
    public int drawOrder;
    public abstract void update(float delta);
    public abstract void drawDebug();
    public abstract void draw();
    private float forcePower = 500f;

    public DynamicObject(Game game){
        this.g = game;
        a = game.a;
        b = game.b;
        debug = game.debug;
        active = true;
    }

    protected boolean freeze(){
        return g.pwrUpT[3] > 0;
    }

    /**
     * Returns +500 when posX is left of the player's centre and -500 otherwise, so the push points
     * away from the caller; with the player at x 100 and width 40, posX 110 is left of 120 and
     * gives +500.
     */
    public float getForce(float posX){
        return posX < g.player.boundingBox.x + g.player.boundingBox.width/2 ? forcePower : -forcePower;
    }

    /**
     * True only when the box lies wholly outside the camera view widened by 70 units per side;
     * with the camera at x 400 and width 800, a box at x -100 of width 20 ends at -80, past the
     * -70 limit, so it is skipped.
     */
    protected boolean skipDraw(Rectangle boundingBox){
        OrthographicCamera cam = g.camHandler.getCam();

        return (boundingBox.x + boundingBox.width < cam.position.x - cam.viewportWidth/2 - 70 ||
                boundingBox.x > cam.position.x + cam.viewportWidth/2 + 70 ||
                boundingBox.y + boundingBox.height < cam.position.y - cam.viewportHeight/2 - 70 ||
                boundingBox.y > cam.position.y + cam.viewportHeight/2 + 70);
    }

    protected boolean skipDraw(Circle boundingCircle){
        OrthographicCamera cam = g.camHandler.getCam();
        return (boundingCircle.x + boundingCircle.radius < cam.position.x - cam.viewportWidth/2 - 70 ||
                boundingCircle.x - boundingCircle.radius > cam.position.x + cam.viewportWidth/2 + 70 ||
                boundingCircle.y + boundingCircle.radius < cam.position.y - cam.viewportHeight/2 - 70 ||
                boundingCircle.y - boundingCircle.radius > cam.position.y + cam.viewportHeight/2 + 70);
    }
}
