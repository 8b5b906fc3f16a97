/*
 * Drives a horizontal wave hazard built from a rectangle map object. It stays idle until start()
 * sets move and loops the earthquake sound. After that, each update() slides the box by speed *
 * delta toward the side given by moveright, kills the player on overlap and rumbles the screen
 * harder as the player gets closer. draw() shows a blinking alert near the screen edge while
 * skipDraw() is true, and the tiled wave with a spike on its leading side otherwise. draw() also
 * deactivates the wave and stops the sound when it goes out of bounds or the level is left.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;

import id.welbebex.superbros.adventure.blueprints.HorizontalEnemy;
import id.welbebex.superbros.adventure.screens.Game;

// TSUNAMI ENEMY FOR TSUNAMI LEVEL
// IT WILL COMING FROM OFF SCREEN ONE WAY TO ANOTHER
public class Tsunami extends HorizontalEnemy {

    private float alpha;
    private boolean move;
    private float tarAlpha;
    private int ID;
    private float speed;
    private TiledDrawable tile;
    private TiledDrawable spike;


    public Tsunami(Game game, MapObject object) {
        super(game);

        // SETUP ATTRIBUTE
        ID = object.getProperties().get("id", Integer.class);
        // The speed property is read as a string and parsed, so a non-numeric value throws
        // NumberFormatException here.
        speed = Float.parseFloat(object.getProperties().get("speed", String.class));
        moveRight = object.getProperties().get("moveright", Boolean.class);

        // SETUP BOUNDING BOX
        Rectangle shape = ((RectangleMapObject) object).getRectangle();
        boundingBox.set(shape.x, shape.y, shape.width, shape.height);

        // SETUP TEXTURES
        tile = new TiledDrawable(a.tsunamiBaseR[0]);
        spike = new TiledDrawable((moveRight) ? a.spikeTextureR[2] : a.spikeTextureR[3]);
    }

    /**
     * Lets a caller pick this wave by the map object's "id" property.
     */
    public boolean containValue(int id) {
        return ID == id;
    }

    public void start() {
        move = true;
        g.loopSound(a.earth_quakeS, 1f, true);
    }

    @Override
    public void update(float delta) {
        this.delta = delta;

        if (move) {
            // MOVE LEFT OR RIGHT DEPEND OF DIRECTION
            actualSpeed = speed * delta * ((moveRight) ? 1 : -1);
            boundingBox.x += actualSpeed;

            // CHECK PLAYER HORIZONTAL COLLISION
            checkPlayerHorizontalCollision();

            // SHAKE SCREEN WITH UPREATING INTENSITY DEPEND A DISTANCE WITH PLAYER
            float dis = distance(boundingBox, g.player.boundingBox);

            // INTENSITY IS CLAMPED BETWEEN 30F AND 100F
            float power = Math.min(100f, Math.max(30f, 200f - dis));

            // With power = clamp(200 - dis, 30, 100), dis 50 gives 100, dis 150 gives 50, and any
            // dis of 170 or more gives 30.
            g.rumbleScreen(1f, power);
        }
    }

    private float distance(Rectangle shape, Rectangle shape2) {
        // Only horizontal centre distance counts, so height difference never weakens the rumble.
        return Math.abs((shape.x + shape.width / 2f) - (shape2.x + shape2.width / 2f));
    }

    private float getAlpha() {
        // tarAlpha flips at each end, so alpha ramps between 0 and 1 at 3 per second, and one full
        // blink takes about 0.67 s.
        if (tarAlpha < 1f) {
            alpha -= delta * 3f;
            if (alpha < 0f) {
                alpha = 0f;
                tarAlpha = 1f;
            }
        } else {
            alpha += delta * 3f;
            if (alpha > 1f) {
                alpha = 1f;
                tarAlpha = 0f;
            }
        }

        return alpha;
    }

    private void checkPlayerHorizontalCollision() {
        // No kill is possible while skipDraw() is true, even if the boxes overlap.
        if (skipDraw())
            return;

        if (!Intersector.overlaps(boundingBox, g.player.boundingBox))
            return;

        // KILL PLAYER
        g.player.instantDead(speed);
    }

    @Override
    public void draw() {
        // Before start() nothing is drawn, and the deactivation check below is not reached either.
        if (!move)
            return;

        if (skipDraw()) { // DRAW THE ALERT
            Camera cam = g.camHandler.getCam();

            b.setColor(1f, 1f, 1f, getAlpha());
            // The x position is 50 units inside the edge the wave comes from: the left edge when
            // moving right. The y position follows the wave's vertical centre but is clamped to
            // stay 50 units inside the view.
            b.draw(a.incomingAlertR, ((moveRight) ? (cam.position.x - cam.viewportWidth / 2f + 50f) : (cam.position.x + cam.viewportWidth / 2f - 50f)) - a.getTextureWidth(a.incomingAlertR) / 2f, Math.min(cam.position.y + cam.viewportHeight / 2f - 50f, Math.max(cam.position.y - cam.viewportHeight / 2f + 50f, boundingBox.y + boundingBox.height / 2f)) - a.getTextureHeight(a.incomingAlertR) / 2f, a.getTextureWidth(a.incomingAlertR), a.getTextureHeight(a.incomingAlertR));
            b.setColor(1f, 1f, 1f, 1f);
        } else { // DRAW THE TSUNAMI
            // RENDER MAIN TSUNAMI
            tile.draw(b, boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);

            // SAME WITH SPIKE BUT SMALLER
            spike.draw(b, (moveRight) ? boundingBox.x + boundingBox.width : boundingBox.x - 70f, boundingBox.y, 70f, boundingBox.height);
        }

        // DEACTIVATE WHEN OUT OF BOUNDS
        active = !checkOutBounds();

        // Passing false to loopSound stops the loop, so any of these conditions silences the
        // earthquake.
        if (!active || g.player.enterPipe || g.player.enterPortal || g.victoryScreen) { // STOP THE EARTHQUAKE SOUND
            active = false;
            g.loopSound(a.earth_quakeS, 1f, false);
        }
    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }

    @Override
    public void destroyed(float velFactor, float posX) {

    }
}
