/*
 * Models a ground enemy that patrols along x between startPoint and endPoint, optionally only
 * while a blocked tile lies under its leading edge, and that hurts the player on touch unless it
 * is a shell that is not sliding. update computes the signed step in actualSpeed and
 * moveHorizontal applies it, so update must run first each frame. hit, smashed and destroyed
 * launch it into a spinning gravity arc until it leaves the view by more than 200 units and turns
 * inactive.
 */
package id.welbebex.superbros.adventure.blueprints;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.Skeleton;

import id.welbebex.superbros.adventure.screens.Game;
import id.welbebex.superbros.adventure.values.Physics;

public class HorizontalEnemy extends DynamicObject {
    public Rectangle boundingBox;
    public boolean shell, slide, moveOnBrick, solid;
    public float rotation;
    public float rotationSpd;
    public float flightVelX, flightVelY;
    public Skeleton skel;
    public float scale;
    public boolean flying, moveRight, moveUp;
    public float velocityY;
    public float actualSpeed;
    public float speed;
    public float delta;
    public float startPoint, endPoint;
    public int frame;
    public float frameT;

    String type;

    public HorizontalEnemy(Game game) {
        super(game);
        boundingBox = new Rectangle();
    }

    public void setSkel(Skeleton skel) {
        this.skel = skel;
        scale = skel.getRootBone().getScaleX();
    }

    /**
     * While not flying, actualSpeed holds this frame's signed step without easing; updateVelocity
     * computes the eased alternative.
     */
    @Override
    public void update(float delta) {
        this.delta = delta;
        if (flying) {
            updateFlight();
            checkOutOfBounds();
        } else {
            actualSpeed = (moveRight ? 1 : -1) * (speed * delta);
            checkPlayerHorizontalCollision();
            if (skel != null)
                skel.getRootBone().setScale(scale * g.freezeS);
        }
    }

    /**
     * Falls under the same gravity as flight but uses velocityY and moves only y, turning inactive
     * once the box drops below y -200.
     */
    public void updateDeathAnimation(){
        velocityY -= Physics.OBJ_GRAVITY * delta * 60f;
        boundingBox.y += velocityY * delta;
        if (boundingBox.y < -200) {
            active = false;
        }
    }

    /**
     * Slows the enemy within 35 units of either patrol end, checking the end point first, with the
     * factor floored at 0.4: 28 units away gives 0.8, and 7 units gives 0.2, raised to 0.4. At
     * speed 100 and delta 0.016 the step is 1.6 units, or 0.64 at the floor.
     */
    public void updateVelocity() {
        float speedLimit = 35;
        float toEnd = dst(endPoint);
        float toStart = dst(startPoint);
        float speedFactor = 1;
        if (toEnd < speedLimit) {
            speedFactor = Math.max(0.4f, toEnd / speedLimit);
        } else if (toStart < speedLimit) {
            speedFactor = Math.max(0.4f, toStart / speedLimit);
        }
        actualSpeed = (moveRight ? 1 : -1) * (delta * speed) * speedFactor;
    }

    private void updateFlight() {
        flightVelY -= Physics.OBJ_GRAVITY * delta * 60f;
        boundingBox.x += delta * flightVelX;
        boundingBox.y += delta * flightVelY;
        drawOrder = 0;
        rotation += delta * rotationSpd;
    }

    @Override
    public void drawDebug() {

    }

    @Override
    public void draw() {

    }

    private float dst(float distPoint) {
        return Math.abs(boundingBox.x - distPoint);
    }

    public void hit(float posX) {

        // Gentler than destroyed: vertical speed 100 to 400, horizontal speed 100 to 300 away from
        // posX, spin 100 to 300; unlike smashed, it also plays the hit sound.
        flightVelY = MathUtils.random(300) + 100;
        flightVelX = ((boundingBox.x + boundingBox.width / 2) > posX ? 1 : -1) * (MathUtils.random(200) + 100);
        rotationSpd = MathUtils.random(-100, 100) + 200;
        solid = false;
        flying = true;

        drawOrder = 0;
        g.playSound(a.enemy_hitS, 1f);
    }

    /**
     * The sign of actualSpeed comes from moveRight at the time it was computed, so after a turn
     * the enemy keeps its old direction until the next update. Reaching an end or losing its brick
     * flips moveRight.
     */
    public void moveHorizontal() {
        if (flying) return;

        if (moveRight) {
            boundingBox.x += actualSpeed;
            if (boundingBox.x >= endPoint || brickGone())
                moveRight = false;
        } else {
            boundingBox.x += actualSpeed;
            if (boundingBox.x <= startPoint || brickGone())
                moveRight = true;
        }
    }

    public void destroyed(float velFactor, float posX){
        flightVelY = (MathUtils.random(200) + 600) * velFactor;
        flightVelX = ((boundingBox.x + boundingBox.width / 2) > posX ? 1 : -1) * (MathUtils.random(200) + 800) * velFactor;
        rotationSpd = (MathUtils.random(-100, 100) + 600) * velFactor;
        solid = false;
        flying = true;
        drawOrder = 0;
    }

    public void smashed(float posX){
        flying = true;
        flightVelY = MathUtils.random(300) + 100;
        flightVelX =((boundingBox.x + boundingBox.width / 2) > posX ? 1 : -1) * (MathUtils.random(200) + 100);
        rotationSpd = MathUtils.random(-100, 100) + 200;
        solid = false;
        drawOrder = 0;
    }

    /**
     * Probes the tile one unit below the box's leading bottom corner; a missing blocked property
     * means the brick ends there. Returns false for enemies not tied to bricks.
     */
    public boolean brickGone() {
        if (!moveOnBrick)
            return false;
        if (moveRight)
            return !g.th.tileContainsProperty(boundingBox.x + boundingBox.width, boundingBox.y - 1, "blocked");
        else
            return !g.th.tileContainsProperty(boundingBox.x, boundingBox.y - 1, "blocked");
    }

    private void checkOutOfBounds(){
        if (boundingBox.x < g.camHandler.getCam().position.x - (g.camHandler.getCam().viewportWidth / 2f) - 200 ||
                boundingBox.x > g.camHandler.getCam().position.x + (g.camHandler.getCam().viewportWidth / 2f) + 200 ||
                boundingBox.y > g.camHandler.getCam().position.y + (g.camHandler.getCam().viewportHeight / 2f) + 200 ||
                boundingBox.y < g.camHandler.getCam().position.y - (g.camHandler.getCam().viewportHeight / 2f) - 200) {
            active = false;
            g.m.log("Not active " + getClass().getSimpleName());
        }
    }

    /**
     * Unlike checkOutOfBounds, this tests only the side the enemy walks toward, 200 units past the
     * camera view, and changes no state.
     */
    public boolean checkOutBounds(){
        return ((moveRight && boundingBox.x > g.camHandler.getCam().position.x + (g.camHandler.getCam().viewportWidth / 2f) + 200) ||
                (!moveRight && boundingBox.x + boundingBox.width < g.camHandler.getCam().position.x - (g.camHandler.getCam().viewportWidth / 2f) - 200));
    }

    private void checkPlayerHorizontalCollision() {
        if (skipDraw()) return;
        // A shell hurts the player or is destroyed only while sliding; a resting shell or a
        // non-solid enemy is ignored.
        if (Intersector.overlaps(boundingBox, g.player.boundingBox) && solid && (slide || !shell)) {
            if (g.pwrUpT[1] > 0 || g.player.isReincarnate()) {
                destroyed(1f, g.player.skel.getX());
            } else {
                g.player.died(false, getForce(boundingBox.x + boundingBox.width / 2f));
            }
        }
    }

    protected boolean skipDraw(){
        return skipDraw(boundingBox);
    }

}
