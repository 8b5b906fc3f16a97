/*
 * Models an enemy with either a rectangle or a circle hitbox that hurts the player on contact
 * until it is knocked away. While grounded, update checks overlap with the player and rescales the
 * skeleton by g.freezeS. Once destroyed sets flying, update moves it along a spinning gravity arc
 * and marks it inactive after it leaves the camera view by more than 200 units. The box flag picks
 * which shape every method reads, and only that shape is allocated.
 */
package id.welbebex.superbros.adventure.blueprints;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.Skeleton;

import id.welbebex.superbros.adventure.screens.Game;
import id.welbebex.superbros.adventure.values.Physics;

public class DynamicEnemy extends DynamicObject {

    public boolean box;
    public Rectangle boundingBox;
    public Circle boundingCircle;
    public float rotation;
    public Skeleton skel;
    public float scale;
    public boolean flying, moveRight, solid, moveUp;
    public float actualSpeed;
    public float velocityX, velocityY;
    public float speed;
    public float delta;
    public float startPoint, endPoint;
    public int frame;
    public float frameT;
    private float rotationSpd;
    private float flightVelX;
    private float flightVelY;
    String type;

    public DynamicEnemy(Game game, boolean box) {
        super(game);
        this.box = box;
        if(box)
            boundingBox = new Rectangle();
        else
            boundingCircle = new Circle();
    }

    /**
     * The root bone's current x scale is kept as the base, so update can multiply it by g.freezeS
     * each frame without compounding; call this before the skeleton is rescaled.
     */
    public void setSkel(Skeleton skel) {
        this.skel = skel;
        scale = skel.getRootBone().getScaleX();
    }

    /**
     * Off-screen and non-solid enemies never collide. On overlap, a positive g.pwrUpT[1] or a
     * reincarnating player destroys the enemy away from the player's skeleton x; otherwise the
     * player dies, pushed by getForce from the enemy's centre (the circle's x is already its
     * centre).
     */
    private void checkPlayerCollision(){
        if(skipDraw())
            return;

        if(box){
            if (Intersector.overlaps(boundingBox, g.player.boundingBox) && solid) {
                if (g.pwrUpT[1] > 0 || g.player.isReincarnate()) {
                    destroyed(1f, g.player.skel.getX());
                } else {
                    g.player.died(false, getForce(boundingBox.x + boundingBox.width / 2f));
                }
            }
        } else {
            if (Intersector.overlaps(boundingCircle, g.player.boundingBox) && solid) {
                if (g.pwrUpT[1] > 0 || g.player.isReincarnate()) {
                    destroyed(1f, g.player.skel.getX());
                } else {
                    g.player.died(false, getForce(boundingCircle.x));
                }
            }
        }
    }

    /**
     * Example with velFactor 1: vertical speed is 600 to 800 and horizontal speed is 800 to 1000,
     * pointing away from posX (an enemy centre at 300 with posX 250 gives a positive value). Spin
     * is 500 to 700 per second. Clearing solid stops further collisions.
     */
    public void destroyed(float velFactor, float posX){
        if(box) {
            flightVelY = (MathUtils.random(200) + 600) * velFactor;
            flightVelX = ((boundingBox.x + boundingBox.width / 2) > posX ? 1 : -1) * (MathUtils.random(200) + 800) * velFactor;
        } else {
            flightVelY = (MathUtils.random(200) + 600) * velFactor;
            flightVelX = (boundingCircle.x > posX ? 1 : -1) * (MathUtils.random(200) + 800) * velFactor;
        }
        rotationSpd = (MathUtils.random(-100, 100) + 600) * velFactor;
        solid = false;
        flying = true;
        drawOrder = 0;
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        if (flying) {
            updateFlight();
            checkOutOfBounds();
        } else {
            checkPlayerCollision();
            if (skel != null)
                skel.getRootBone().setScale(scale * g.freezeS);
        }
    }

    /**
     * Only the shape's x and y are compared, against the camera view widened by 200 units on every
     * side, a wider margin than skipDraw's 70, so a flying enemy is dropped only well after it
     * leaves the screen.
     */
    private void checkOutOfBounds(){
        if(box) {
            if (boundingBox.x < g.camHandler.getCam().position.x - (g.camHandler.getCam().viewportWidth / 2f) - 200 || boundingBox.x > g.camHandler.getCam().position.x + (g.camHandler.getCam().viewportWidth / 2f) + 200
                    || boundingBox.y > g.camHandler.getCam().position.y + (g.camHandler.getCam().viewportHeight / 2f) + 200 || boundingBox.y < g.camHandler.getCam().position.y - (g.camHandler.getCam().viewportHeight / 2f) - 200) {
                active = false;
                g.m.log("Not active " + getClass().getSimpleName());
            }
        } else {
            if (boundingCircle.x < g.camHandler.getCam().position.x - (g.camHandler.getCam().viewportWidth / 2f) - 200 || boundingCircle.x > g.camHandler.getCam().position.x + (g.camHandler.getCam().viewportWidth / 2f) + 200
                    || boundingCircle.y > g.camHandler.getCam().position.y + (g.camHandler.getCam().viewportHeight / 2f) + 200 || boundingCircle.y < g.camHandler.getCam().position.y - (g.camHandler.getCam().viewportHeight / 2f) - 200) {
                active = false;
                g.m.log("Not active " + getClass().getSimpleName());
            }
        }
    }

    /**
     * Gravity is scaled by delta * 60, so its constant is a per-frame amount at 60 frames per
     * second; velocity is updated before position, giving semi-implicit Euler steps.
     */
    private void updateFlight() {
        flightVelY -= Physics.OBJ_GRAVITY * delta * 60f;
        if(box) {
            boundingBox.x += delta * flightVelX;
            boundingBox.y += delta * flightVelY;
        } else {
            boundingCircle.x += delta * flightVelX;
            boundingCircle.y += delta * flightVelY;
        }
        drawOrder = 0;
        rotation += delta * rotationSpd;
    }

    @Override
    public void drawDebug() {

    }

    @Override
    public void draw() {

    }

    protected boolean skipDraw() {
        if(box)
            return skipDraw(boundingBox);
        else
            return skipDraw(boundingCircle);
    }
}
