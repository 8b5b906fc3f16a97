/*
 * A spring pad: a 70 by 35 box at the map rectangle's position, whose launch force comes from the
 * rectangle's height. hit() starts a four-frame animation that advances one frame every fourth
 * update, then returns to frame 0 and stops.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;

import id.welbebex.superbros.adventure.blueprints.DynamicObject;
import id.welbebex.superbros.adventure.screens.Game;

public class Toast extends DynamicObject {
    public Rectangle boundingBox;

    private boolean activated;
    private TextureRegion[] texture;
    private int frame;
    private int updates;

    public float force;

    float delta;

    public Toast(Game gameClass, MapObject tile) {
        super(gameClass);

        boundingBox = new Rectangle();

        RectangleMapObject rect = (RectangleMapObject) tile;
        Rectangle r = rect.getRectangle();

        boundingBox.set(r.x, r.y, 70, 35);

        // Equals sqrt(2 * 1500 * h), the speed that rises h under an acceleration of 1500. For
        // example, height 70 gives about 458.
        force = (float) Math.sqrt(3000 * ((RectangleMapObject) tile).getRectangle().height);


        texture = a.springTextureR;
        frame = 0;

    }

    @Override
    public void update(float deltaT) {
        delta = deltaT;

        updateAnimation();
    }

    public void hit() {
        activated = true;
    }

    private void updateAnimation() {
        if (activated) {
            // updates counts 0 to 3, so the frame changes every fourth update. A full press takes
            // 16 updates, and another hit() during it does not restart it.
            if (updates >= 3) {
                frame += 1;

                if (frame >= 4) {
                    frame = 0;
                    activated = false;
                }

                updates = 0;
            } else {
                updates += 1;
            }
        }

    }

    @Override
    public void draw() {
        if (skipDraw(boundingBox)) {
            return;
        }

        b.setColor(1, 1, 1, 1);

        // Drawn one unit below the box.
        b.draw(texture[frame],
                boundingBox.x,
                boundingBox.y - 1,
                a.getTextureWidth(texture[frame]),
                a.getTextureHeight(texture[frame]));
    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);

    }
}
