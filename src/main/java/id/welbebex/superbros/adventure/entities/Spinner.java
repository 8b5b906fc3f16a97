/*
 * A spinning hazard, drawn as a saw or, when type is "fire", as animated flames. It travels either
 * around a polygon's vertices or along an ellipse, depending on the map object's class. The
 * polygon path shares the segment fields between newPoint and moveInLine, the same way as the
 * walking enemies. The ellipse path steps an angle in moveEllipse. update moves the hazard, then
 * turns its sprite by a speed-based amount. draw picks the texture, advances the flame frames, and
 * plays sounds only on state changes tracked in inWater and sawSound.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.EllipseMapObject;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Ellipse;
import com.badlogic.gdx.math.MathUtils;

import id.welbebex.superbros.adventure.blueprints.DynamicEnemy;
import id.welbebex.superbros.adventure.screens.Game;

public class Spinner extends DynamicEnemy {

    /**
     * Diameter of the hit circle; the radius is WIDTH / 2 = 35.
     */
    float WIDTH = 70;

    // Linepath
    private boolean poly;
    /**
     * Flattened x,y world vertices of the polygon; target is the index of the current vertex's x
     * and stays even.
     */
    private float[] point;
    private int target;
    private boolean moving;
    private float startX, startY, endX, endY;
    private float distance;
    private float directionX, directionY;

    // Ellipse
    private float pX, pY;
    /**
     * Half-axes of the ellipse, with pX, pY as its centre.
     */
    private float radX, radY;
    private float angle;
    /**
     * Angle step per degree of speed. Dividing by the circumference keeps the speed along the path
     * similar for any ellipse size. For example, circumference 1000 and speed 100 give 1.745 *
     * 0.01 ≈ 0.0175 rad per update. A positive value turns the hazard clockwise in y-up
     * coordinates, and this is the default when the property is absent.
     */
    private float area;

    private String type;
    private boolean inWater;

    /**
     * True once the saw sound has played during the current on-screen stretch.
     */
    private boolean sawSound;

    public Spinner(final Game game, MapObject region, String type) {
        super(game, false);

        // Any region that is not a polygon is cast to EllipseMapObject, so other map object types
        // throw ClassCastException.
        if (region instanceof PolygonMapObject) {
            poly = true;
            point = ((PolygonMapObject) region)
                    .getPolygon().getTransformedVertices();

            target = 0;
            // Centres the circle on the first vertex; newPoint then aims it at the second.
            boundingCircle.set(point[target], point[target + 1], WIDTH / 2);

            newPoint();
        } else {
            Ellipse ellipse = ((EllipseMapObject) region).getEllipse();
            pX = ellipse.x + ellipse.width / 2;
            pY = ellipse.y + ellipse.height / 2;

            radX = ellipse.width / 2;
            radY = ellipse.height / 2;

            // Direction of travel around the ellipse
            if (region.getProperties().containsKey("clockwise")) {
                Boolean clockwise = region.getProperties().get("clockwise", Boolean.class);
                area = (10 / ellipse.circumference()) * (clockwise ? 1 : -1);
            } else {
                area = 10 / ellipse.circumference();
            }

            // This left-edge start only lasts until the first move; moveEllipse then places it
            // from angle 0, the right edge.
            boundingCircle.set(ellipse.x, pY, WIDTH / 2);
            poly = false;
        }

        // Speed rises by 2 per level with no cap in this class.
        speed = 100 + game.level * 2;
        solid = true;
        this.type = type;
        drawOrder = -1;
        // Starting as true means the first check away from water counts as leaving water and plays
        // the fire sound.
        inWater = true;
        sawSound = false;
    }

    @Override
    public void update(float deltaT) {
        super.update(deltaT);

        if (freeze()) {
            return;
        }

        if (flying) {
            return;
        }

        if (poly) {
            moveInLine();
        } else {
            moveEllipse();
        }

        // Spins 2 * speed degrees per second, for example 200 at speed 100. It is skipped whenever
        // the early returns stop the movement.
        rotation -= speed * 2 * deltaT;
    }

    private void newPoint() {
        // Advance to the next vertex, wrapping around to the first one
        target += (target >= point.length - 2) ? (-point.length + 2) : 2;

        // The segment starts from the current centre, which moveInLine has just snapped onto the
        // previous vertex.
        startX = boundingCircle.x;
        startY = boundingCircle.y;

        endX = point[target];
        endY = point[target + 1];

        distance = (float) Math.sqrt(Math.pow(endX - startX, 2)
                + Math.pow(endY - startY, 2));

        directionX = (endX - startX) / distance;
        directionY = (endY - startY) / distance;

        moving = true;
    }

    private void moveInLine() {
        if (moving) {
            // A fixed speed * 0.02 step per update that does not use deltaT.
            boundingCircle.x += directionX * speed * 0.02f;
            boundingCircle.y += directionY * speed * 0.02f;

            double traveled = Math.sqrt(Math.pow(boundingCircle.x - startX, 2)
                    + Math.pow(boundingCircle.y - startY, 2));

            if (traveled >= distance) {
                // Snaps onto the vertex so overshoot does not build up, then newPoint starts the
                // next segment.
                boundingCircle.x = endX;
                boundingCircle.y = endY;

                moving = false;

                newPoint();
            }
        }
    }

    private void moveEllipse() {
        // Decreasing the angle by the scaled step moves clockwise for positive area. The position
        // comes straight from the parametric ellipse around pX, pY.
        angle -= Math.toRadians(speed) * area;

        boundingCircle.x = pX + radX * MathUtils.cos(angle);
        boundingCircle.y = pY + radY * MathUtils.sin(angle);
    }

    @Override
    public void destroyed(float velFactor, float posX) {
        super.destroyed(velFactor, posX);
        g.addScore(boundingCircle.x + boundingCircle.radius / 2, boundingCircle.y
                + boundingCircle.radius / 2, 150);
        g.playSound(a.enemy_throwS, 1f);
    }

    @Override
    public void draw() {
        Circle c;

        // Clearing the flag off screen makes the saw sound play again when the hazard comes back
        // into view.
        if (skipDraw()) {

            if (sawSound) {
                sawSound = false;
            }

            return;
        }
        c = boundingCircle;

        if (type.equals("fire")) {
            // Each flame frame shows for 0.05 seconds, and the index wraps to 0 after the last
            // frame.
            if (frameT > 0) {
                frameT -= delta;
            } else {
                frameT = 0.05f;
                frame++;
                if (frame >= a.circleFlameR.length) {
                    frame = 0;
                }
            }

            float width = a.getTextureWidth(a.circleFlameR[frame]);
            float height = a.getTextureHeight(a.circleFlameR[frame]);
            b.setColor(1f, 1f, 1f, 1f);
            // Scales by freezeS * 0.8 around the texture centre and rotates by the spin angle.
            b.draw(a.circleFlameR[frame],
                    c.x - WIDTH,
                    c.y - WIDTH, width / 2, height / 2, width, height,
                    g.freezeS * 0.8f, g.freezeS * 0.8f, rotation);

            boolean water = g.th.tileContainsProperty(g.waterLayer, boundingCircle.x, boundingCircle.y,
                    "water");

            // Acts only on a change of water state; the fireball sound plays only when the flame
            // moves from water to a tile without water.
            if (inWater != water) {
                if (inWater) {
                    g.playSound(a.fireballS, 1.0f);
                }
                inWater = water;
            }

        } else {
            float width = a.getTextureWidth(a.circleSawR);
            float height = a.getTextureHeight(a.circleSawR);
            b.draw(a.circleSawR, c.x - WIDTH, c.y - WIDTH,
                    width / 2, height / 2, width, height,
                    g.freezeS * 0.7f, g.freezeS * 0.7f, rotation);

            // Plays the saw sound once per on-screen stretch, not every frame.
            if (!sawSound) {
                sawSound = true;
                g.playSound(a.sawS, 1.0f);
            }
        }
    }

    @Override
    public void drawDebug() {
        debug.circle(boundingCircle.x, boundingCircle.y,
                boundingCircle.radius);
    }
}
