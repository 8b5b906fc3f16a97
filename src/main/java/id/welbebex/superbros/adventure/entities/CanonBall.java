/*
 * A projectile that travels in a straight line from its spawn point, fades once it is more than
 * 400 units away and then deactivates. While flying, it skips movement and only advances its angle
 * at rotationSpd.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.math.MathUtils;

import id.welbebex.superbros.adventure.blueprints.DynamicEnemy;
import id.welbebex.superbros.adventure.screens.Game;

public class CanonBall extends DynamicEnemy{

    float angle;
    float delta;
    private float rotationSpd;
    float rotation;
    float speed;
    private float alpha;
    private float origX;
    private float origY;
    private boolean fadeOut;

    CanonBall(Game game, float x, float y, float speed, float rotation, float rotationSpd){
        super(game, false);

        this.speed = speed;
        this.rotation = rotation;
        this.rotationSpd = rotationSpd;

        angle = rotation;
        alpha = 1;
        // The ball starts 50 units along the firing direction from the given point. Its hit radius
        // is one sixth of the bullet texture width.
        origX = x + MathUtils.cosDeg(rotation) * 50;
        origY = y + MathUtils.sinDeg(rotation) * 50;
        boundingCircle.set(origX, origY, a.getTextureWidth(a.bulletR)/6f);

        solid = true;
    }

    @Override
    public void update(float delta){
        super.update(delta);
        this.delta = delta;

        // angle increases by rotationSpd per second; the return below then skips move, the
        // distance check and the fade.
        if (flying) {
            angle += rotationSpd * delta;
        } else {
            if (freeze()) {
                return;
            }
        }

        if (flying)
            return;

        move();
        checkDistanceTraveled();
        updateAlpha();
    }

    private void updateAlpha() {
        if (fadeOut) {
            alpha -= delta * 5;
            if (alpha < 0){
                alpha = 0;
                active = false;
            }
        }
    }

    private void checkDistanceTraveled() {
        // Straight-line distance from the spawn point; past 400, alpha falls by 5 per second, so
        // the fade-out takes about 0.2 s.
        float distance = distance(boundingCircle.x, boundingCircle.y, origX, origY);

        if (distance > 400) {
            fadeOut = true;
        }
    }

    private float distance(float x1, float y1, float x2, float y2){
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void move(){
        boundingCircle.x += MathUtils.cosDeg(angle) * speed * delta;
        boundingCircle.y += MathUtils.sinDeg(angle) * speed * delta;
    }

    @Override
    public void draw(){
        if (skipDraw())
            return;

        // The alpha tint is reset after drawing so that later sprites are not faded.
        b.setColor(1, 1, 1, alpha);
        // The bullet is drawn at half the texture size, centred on the circle, and rotated around
        // its own centre.
        b.draw(a.bulletR, boundingCircle.x - a.getTextureWidth(a.bulletR)/4f, boundingCircle.y-a.getTextureHeight(a.bulletR)/4f,
                a.getTextureWidth(a.bulletR)/4f, a.getTextureHeight(a.bulletR)/4f,
                a.getTextureWidth(a.bulletR)/2f, a.getTextureHeight(a.bulletR)/2f,
                1f, 1f, rotation);
        b.setColor(1, 1, 1, 1);
    }

    @Override
    public void drawDebug(){
        debug.circle(boundingCircle.x, boundingCircle.y, boundingCircle.radius);
    }

}
