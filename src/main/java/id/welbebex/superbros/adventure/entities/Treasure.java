/*
 * A collectible placed at the centre of a tile, worth the score in its "treasure" property, which
 * also picks one of two textures. Until collected, it draws a rotating glow behind a wobbling
 * sprite. The first update that overlaps the player's box plays a sound and adds the score once.
 * From then on it draws the collected texture variant, unrotated and without the glow, and stays
 * active.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import id.welbebex.superbros.adventure.blueprints.DynamicObject;
import id.welbebex.superbros.adventure.screens.Game;

public class Treasure extends DynamicObject {

    Rectangle boundingBox;
    private float rot, glowRot;
    private int value, type;
    private boolean collected;
    private float delta, deg;

    public Treasure(final Game game, MapProperties prop, float x, float y) {
        super(game);

        active = true;

        boundingBox = new Rectangle();

        // Converts tile coordinates to the pixel centre of that tile, truncated to int; the 70 by
        // 70 box is centred there.
        int centerX = (int) (x * game.worldLayer.getTileWidth() + game.worldLayer.getTileWidth() / 2);
        int centerY = (int) (y * game.worldLayer.getTileHeight() + game.worldLayer.getTileHeight() / 2);

        boundingBox.set(centerX - 35, centerY - 35, 70, 70);

        // The property must hold an integer string, or parseInt throws NumberFormatException.
        value = Integer.parseInt(prop.get("treasure", String.class));

        // Values below 8000 use texture 1, others texture 0. Collected versions sit two entries
        // later, at type + 2.
        if (value < 8000) {
            type = 1;
        } else {
            type = 0;
        }

        drawOrder = -1;

    }

    @Override
    public void draw() {
        float x = boundingBox.x + boundingBox.width / 2;
        float y = boundingBox.y + boundingBox.height / 2;

        float width = a.getTextureWidth(a.treasureR[type]);
        float height = a.getTextureHeight(a.treasureR[type]);

        if (!collected) {
            b.setColor(1, 1, 1, 1f);
            b.draw(a.powerGlowR, x - a.getTextureWidth(a.powerGlowR) / 2,
                    y - a.getTextureHeight(a.powerGlowR) / 2,
                    a.getTextureWidth(a.powerGlowR) / 2, a.getTextureHeight(a.powerGlowR) / 2,
                    a.getTextureWidth(a.powerGlowR), a.getTextureHeight(a.powerGlowR),
                    1, 1, glowRot);

            b.draw(a.treasureR[type], x - width / 2,
                    y - height / 2, width / 2, height / 2, width, height,
                    1, 1, rot);

        } else {
            b.draw(a.treasureR[type + 2], x - width / 2,
                    y - height / 2, width / 2, height / 2, width, height,
                    1, 1, rot);
        }
    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }

    @Override
    public void update(float deltaT) {
        this.delta = deltaT;

        updateAnimation();

        // Overlap is checked every update, even off screen; the collected flag makes the score and
        // sound happen only once.
        if (Intersector.overlaps(boundingBox, g.player.boundingBox)) {
            if (!collected) {
                collected = true;
                g.playSound(a.treasureS, 1.0f);
                g.addScore(boundingBox.x, boundingBox.y, value);
            }
        }
    }

    private void updateAnimation() {
        // Off screen the wobble and glow stop advancing.
        if (skipDraw(boundingBox)) {
            return;
        }

        if (!collected) {
            deg += 460f * delta;

            // deg advances 460 degrees per second, and rot swings between -9 and 3 degrees as a
            // whole number.
            rot = MathUtils.round(6f * MathUtils.sinDeg(deg) - 3f);
            // The glow turns one degree per update, independent of deltaT.
            glowRot -= 1;
        } else {
            rot = 0;
        }


    }
}
