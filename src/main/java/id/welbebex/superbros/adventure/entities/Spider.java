/*
 * An enemy that either loops around the vertices of a map polygon or patrols a horizontal span
 * taken from a map rectangle, drawn with a Spine skeleton and a looping "move" animation. The
 * constructor picks the mode from the polyline flag and casts the map object to match, then places
 * the bounding box and sets a level-based speed. Each update advances the animation, then moves by
 * moveInLine for polygons or by the inherited moveHorizontal otherwise. newPoint and moveInLine
 * share the segment fields (start, end, direction, distance), and the constructor calls newPoint
 * first so the first polygon step already has a direction.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

import id.welbebex.superbros.adventure.blueprints.HorizontalEnemy;
import id.welbebex.superbros.adventure.screens.Game;

public class Spider extends HorizontalEnemy {

    /**
     * Size of the hitbox, and of the rectangle centred on the first vertex in polygon mode.
     */
    float WIDTH = 50, HEIGHT = 50;

    // Linepath
    private boolean poly;
    /**
     * Flattened x,y pairs of the polygon in world coordinates; target is the index of the current
     * vertex's x and stays even.
     */
    private float[] point;
    private int target;
    private boolean moving;
    private float startX, startY, endX, endY;
    private float distance;
    private float directionX, directionY;
    /**
     * Read from the "offset" map property in rectangle mode only; stays 0 for polygons. It shifts
     * the skeleton's starting X by 70 units per step.
     */
    private int offset;
    private AnimationState state;

    public Spider(final Game game, MapObject region, boolean polyline) {
        super(game);

        Rectangle r = new Rectangle();

        poly = polyline;

        if (poly) {
            point = ((PolygonMapObject) region)
                    .getPolygon().getTransformedVertices();

            target = 0;

            r.set(point[target] - WIDTH / 2, point[target + 1] - HEIGHT / 2,
                    WIDTH, HEIGHT);
        } else {

            if (region.getProperties().containsKey("offset")) {
                // The property must hold an integer string; anything else makes parseInt throw
                // NumberFormatException.
                offset = Integer.parseInt(region.getProperties().get("offset", String.class));
            } else {
                offset = 0;
            }

            r = ((RectangleMapObject) region).getRectangle();
        }

        // The patrol span keeps the whole 50-wide box inside the rectangle. For example, r.x = 100
        // and r.width = 300 give startPoint 100 and endPoint 350.
        startPoint = r.x;
        endPoint = r.x + r.width - WIDTH;

        // Centres the box vertically inside r. For a polygon, r.height equals HEIGHT, so y becomes
        // the vertex y minus 25.
        boundingBox.set(r.x, r.y + r.height / 2 - HEIGHT / 2, WIDTH, HEIGHT);

        // Speed rises by 2 per level and reaches the 220 cap at level 70 (80 + 70 * 2).
        speed = 80 + game.level * 2;

        if (speed > 220) {
            speed = 220;
        }

        setSkel(new Skeleton(a.spiderData));
        skel.setSlotsToSetupPose();

        skel.setX(boundingBox.x + boundingBox.width / 2 + (offset * 70));
        skel.setY(boundingBox.y - boundingBox.height / 2);

        state = new AnimationState(new AnimationStateData(a.spiderData));

        // Loops the "move" animation on track 0 for the spider's whole life.
        state.setAnimation(0, "move", true);

        solid = true;

        // Moves target from 0 to 2, so the spider heads for the second vertex.
        if (poly) {
            newPoint();
        }

    }

    @Override
    public void update(float deltaT) {
        super.update(deltaT);

        if (freeze()) {
            return;
        }

        // Animation time scales with speed: at speed 100, one second of game time plays one second
        // of animation (100 * 0.01).
        state.update(Math.abs(speed) * deltaT * 0.01f);


        if (flying) {
            return;
        }

        updateVelocity();

        if (poly) {
            moveInLine();
        } else {
            moveHorizontal();
        }

    }

    private void newPoint() {
        // Advance to the next vertex, wrapping around to the first one
        target += (target >= point.length - 2) ? (-point.length + 2) : 2;

        // The segment starts at the current box centre. moveInLine snaps that centre onto each
        // vertex before calling here, so segments join exactly.
        startX = boundingBox.x + boundingBox.width / 2;
        startY = boundingBox.y + boundingBox.height / 2;

        endX = point[target];
        endY = point[target + 1];

        distance = (float) Math.sqrt(Math.pow(endX - startX, 2)
                + Math.pow(endY - startY, 2));

        // Unit direction vector; each step multiplies it by the step length.
        directionX = (endX - startX) / distance;
        directionY = (endY - startY) / distance;

        moving = true;
    }

    private void moveInLine() {
        
        if (moving) {
            // The step does not use deltaT, so the spider moves a fixed speed * 0.02 per update,
            // for example 2 units at speed 100.
            boundingBox.x += directionX * speed * 0.02f;
            boundingBox.y += directionY * speed * 0.02f;

            // Straight-line distance of the box centre from the segment start, compared with
            // distance to catch the step that reaches or overshoots the vertex.
            double traveled = Math.sqrt(Math.pow(boundingBox.x
                            + boundingBox.width / 2 - startX,
                    2)
                    + Math.pow(boundingBox.y + boundingBox.height / 2
                            - startY,
                    2));

            if (traveled >= distance) {
                // Snaps the centre onto the vertex so overshoot does not build up over the loop,
                // then newPoint starts the next segment from here.
                boundingBox.x = endX - boundingBox.width / 2;
                boundingBox.y = endY - boundingBox.height / 2;

                moving = false;

                newPoint();
            }
        }
    }

    @Override
    public void destroyed(float velFactor, float posX) {
        super.destroyed(velFactor, posX);
        g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y
                + boundingBox.height / 2, 150);
        g.playSound(a.enemy_throwS, 1f);
    }

    @Override
    public void updateDeathAnimation() {

        // Death fall: velocityY drops by 900 per second of the inherited delta, then moves the
        // box.
        velocityY -= 60 * delta * 15;
        boundingBox.y += velocityY * delta;

        // Destroy if out of bounds
        if (boundingBox.y < -200) {
            active = false;
        }

    }

    @Override
    public void draw() {
        if (skipDraw()) {
            return;
        }

        if (!poly) {
            // Only horizontal patrols turn to face their direction; polygon spiders keep the setup
            // facing.
            skel.setFlipX(moveRight);
        }
        skel.setY(boundingBox.y + boundingBox.height / 2);
        skel.setX(boundingBox.x + boundingBox.width / 2);

        // The root bone rotation is set only for positive values.
        if (rotation > 0) {
            skel.findBone("root").setRotation(rotation);
        }

        // The animation pose must be applied before updateWorldTransform, or the renderer would
        // draw bones from the previous pose.
        state.apply(skel);
        skel.updateWorldTransform();

        g.m.renderer.draw(b, skel);

    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }
}
