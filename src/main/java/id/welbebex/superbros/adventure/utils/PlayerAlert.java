/*
 * Shows a speech bubble holding the map object's "text" property next to the player, then fades it
 * out. The field timer drives a one-shot cycle: -10 means idle, hit() sets it to 4, and update()
 * counts it down to 0 and deactivates the alert. While it runs, the bubble follows the player and
 * mirrors with the player skeleton's flip.
 */
package id.welbebex.superbros.adventure.utils;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;

import id.welbebex.superbros.adventure.blueprints.DynamicObject;
import id.welbebex.superbros.adventure.screens.Game;

public class PlayerAlert extends DynamicObject {
    Assets assets;
    public float posX, posY;
    String msg;
    boolean flipped;
    private float timer;

    public Rectangle boundingBox;


    public float alpha;

    public PlayerAlert(Game game, MapObject object) {
        super(game);

        assets = game.a;
        boundingBox = new Rectangle();
        alpha = 0f;
        msg = object.getProperties().get("text").toString();
        Rectangle rec = ((RectangleMapObject) object).getRectangle();
        boundingBox.set(rec.x, rec.y, rec.width, rec.height);
        // -10 is the idle marker that hit() checks for; update() skips it because it is below -1.
        timer = -10f;
    }

    @Override
    public void update(float delta) {
        // After a run, timer is clamped at 0 rather than reset to -10, so each alert can be shown
        // only once.
        if (timer > -1) {
            timer -= delta;
            if (timer <= .4f) {
                // The fade removes 1/.4 = 2.5 alpha per second; starting from .8, alpha reaches 0
                // after 0.32 s, before the timer ends.
                alpha -= delta / .4f;
            }
            if (timer <= 0) {
                timer = 0;
            }
            if (alpha < 0) {
                alpha = 0;
            }

            Rectangle rec = g.player.boundingBox;
            flipped = g.player.skel.getFlipX();
            // The bubble sits 200 units to the right of the player's center when flipped and 200
            // to the left otherwise, and 20 units above the player's head.
            posX = rec.x + rec.width / 2f + (flipped ? 200 : -200);
            posY = rec.y + rec.height + 20;
            if (timer <= 0) {
                active = false;
            }
        }
    }

    public void hit() {
        if (timer <= -10) {
            alpha = .8f;
            timer = 4;
        }
    }

    @Override
    public void draw() {
        b.setColor(1f, 1f, 1f, alpha);
        // A negative width mirrors the bubble texture leftwards from posX when flipped.
        b.draw(assets.playerAlertR, posX, posY, assets.getTextureWidth(assets.playerAlertR) * (flipped ? -1 : 1),
                assets.getTextureHeight(assets.playerAlertR));
        assets.whiteFont.setColor(1, 1, 1, alpha);
        // When flipped, the text box moves left by one texture width so it stays inside the
        // mirrored bubble.
        g.m.drawText(b, assets.whiteFont, msg, (posX + 10) - (flipped ? assets.getTextureWidth(assets.playerAlertR) : 0), posY + assets.getTextureHeight(assets.playerAlertR) * .6f, assets.getTextureWidth(assets.playerAlertR) - 20, Align.center, true, assets.getTextureHeight(assets.playerAlertR) - 20, .4f);

        // The shared font's color is set back to opaque white so other text drawn with it is not
        // faded.
        assets.whiteFont.setColor(1, 1, 1, 1);
    }

    @Override
    public void drawDebug() {

    }

}
