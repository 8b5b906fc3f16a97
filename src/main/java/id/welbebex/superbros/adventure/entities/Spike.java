/*
 * A spike hazard that replaces one map tile. Its thin hitbox lies along one edge of the tile,
 * chosen by spikeType 0 to 3. The constructor turns tile coordinates into world coordinates, sets
 * the hitbox and removes the tile so only this entity stays. update squashes and stretches the
 * spike while it is on screen. draw undoes the hitbox insets so the texture sits at the tile's
 * corner, scaling around a pivot moved toward the spike's base.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import id.welbebex.superbros.adventure.blueprints.DynamicEnemy;
import id.welbebex.superbros.adventure.screens.Game;

public class Spike extends DynamicEnemy {
    private boolean up;
    private TextureRegion texture;
    private float scaleX, scaleY;
    private int type;
    private float offsetX, offsetY;

    public Spike(Game game, int tileX, int tileY, int spikeType) {
        super(game, true);

        // spikeType indexes spikeTextureR. For a type inside that array but outside 0 to 3, the
        // switch leaves boundingBox unset.
        texture = a.spikeTextureR[spikeType];

        float x = game.worldLayer.getTileWidth() * tileX;
        float y = game.worldLayer.getTileHeight() * tileY;

        type = spikeType;
        switch (type) {
            case 0:
                // Type 0 lies along the bottom edge, 1 along the top (53 + 17 = 70 above y), 2
                // along the left and 3 along the right, each inset 10 along its edge.
                boundingBox.set(x + 10, y, 50, 17);
                break;
            case 1:
                boundingBox.set(x + 10, y + 53, 50, 17);
                break;
            case 2:
                boundingBox.set(x, y + 10, 17, 50);
                break;
            case 3:
                boundingBox.set(x + 53, y + 10, 17, 50);
                break;
            default:
                break;
        }

        game.removeTile(tileX, tileY);

        // Starting scales. The update loop adds to one and subtracts the same from the other, so
        // scaleX + scaleY stays 1.8.
        scaleX = 0.8f;
        scaleY = 1f;
        solid = true;
        drawOrder = -1;

    }

    @Override
    public void draw() {
        if (skipDraw()) {
            return;
        }

        // Rotation and scale origin, moved 35 units from the texture centre toward the hitbox side
        // so the spike stretches away from its base.
        float centerX = a.getTextureWidth(texture) / 2;
        float centerY = a.getTextureHeight(texture) / 2;

        switch (type) {
            case 0:
                centerY -= 35;
                // Each offset cancels the constructor's inset. For type 1, y + 53 - 53 and x + 10
                // - 10 put the texture back at the tile corner.
                offsetY = 0;

                offsetX = -10;
                break;
            case 1:
                centerY += 35;
                offsetY = -53;

                offsetX = -10;
                break;
            case 2:
                centerX -= 35;
                offsetX = 0;

                offsetY = -10;
                break;
            case 3:
                centerX += 35;
                offsetX = -53;

                offsetY = -10;
                break;
        }

        b.draw(
                texture,
                boundingBox.x + offsetX,
                boundingBox.y + offsetY,
                centerX,
                centerY,
                a.getTextureWidth(texture),
                a.getTextureHeight(texture),
                scaleX,
                scaleY,
                rotation);
    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }

    @Override
    public void update(float deltaT) {
        super.update(deltaT);

        // Off-screen spikes stop pulsing.
        if (skipDraw()) {
            return;
        }

        if (freeze()) {
            return;
        }

        float scaler = deltaT * 0.5f;

        // Starting with up false, scaleX grows from 0.8 until it reaches 1. It then shrinks until
        // it drops below 0.9, so afterwards it swings between about 0.9 and 1, at 0.5 per second.
        if (up) {
            scaleX -= scaler;
            scaleY += scaler;
            up = scaleX >= 0.9f;
        } else {
            scaleX += scaler;
            scaleY -= scaler;
            up = scaleX >= 1;
        }
    }

    @Override
    public void destroyed(float velFactor, float posX) {
        super.destroyed(velFactor, posX);
        g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2, 150);
        g.playSound(a.enemy_throwS, 1f);
    }
}
