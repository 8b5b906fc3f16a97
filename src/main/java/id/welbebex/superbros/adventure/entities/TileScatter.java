/*
 * A short-lived debris piece that shows one tile texture. It is thrown upward with random sideways
 * and spin speeds, all scaled by speedmulti, then falls under constant gravity. After half a
 * second it fades out and marks itself inactive.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import id.welbebex.superbros.adventure.blueprints.DynamicObject;
import id.welbebex.superbros.adventure.screens.Game;

public class TileScatter extends DynamicObject {

    // Class variables
    Vector2 position;
    float velY, velX;
    float accY;
    float rotation;
    float rotVel;
    float alpha;

    TextureRegion texture[];
    int id;

    float timeAlive;

    public TileScatter(Game gameClass, int tileid, float x, float y,
                       TextureRegion[] tex, float speedmulti) {
        super(gameClass);
        position = new Vector2();

        texture = tex;
        id = tileid;
        
        position.set(x, y);

        alpha = 1;

        // Upward speed is 250 to 550 before scaling, since random(300) returns an integer from 0
        // to 300.
        velY = (float) (250 + MathUtils.random(300)) * speedmulti;
        float spreadX = MathUtils.random() * 250;
        // The random sign plus 100 biases sideways speed to the right, giving -150 to 350 before
        // scaling. The spin speed below likewise gives -150 to 250.
        velX = ((MathUtils.randomBoolean() ? 1 : -1) * spreadX + 100) * speedmulti;

        float spreadRot = MathUtils.random() * 200;
        rotVel = ((MathUtils.randomBoolean() ? 1 : -1) * spreadRot + 50) * speedmulti;

    }

    @Override
    public void update(float deltaT) {
        position.x += velX * deltaT;
        // Gravity of 900 units per second squared (15 * 60).
        velY -= 15 * deltaT * 60;
        position.y += velY * deltaT;

        rotation += rotVel * deltaT;

        timeAlive += deltaT;

        // Alpha falls by 1 per second after 0.5 seconds, so the piece goes inactive at about 1.5
        // seconds.
        if (timeAlive > 0.5f) {
            alpha -= deltaT;
            if (alpha < 0) {
                alpha = 0;
                active = false;
            }
        }

    }

    @Override
    public void draw() {
        b.setColor(1, 1, 1, alpha);
        b.draw(texture[id], position.x, position.y,
                a.getTextureWidth(texture[id]) / 2,
                a.getTextureHeight(texture[id]) / 2,
                a.getTextureWidth(texture[id]),
                a.getTextureHeight(texture[id]),
                1, 1, rotation);
        // Restores opaque white so later draws on the shared batch are not faded.
        b.setColor(1, 1, 1, 1);
    }

    @Override
    public void drawDebug() {
    }

}
