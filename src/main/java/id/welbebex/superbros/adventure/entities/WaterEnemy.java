package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

import id.welbebex.superbros.adventure.blueprints.DynamicEnemy;
import id.welbebex.superbros.adventure.screens.Game;

// ENEMIES THAT MOVE ALONG A PATH
public class WaterEnemy extends DynamicEnemy {

    // ENEMY TYPE
    private boolean fugu; // ENEMY TYPE: SHARK OR FUGU, ENABLE IF FUGU

    // BOUNDING BOXES
    float HEIGHT = 40, WIDTH = 60;

    // MOVEMENT VARIABLES
    private float[] point; // ENEMY POINT PATH FROM TILED
    /**
     * DIRECTIONX AND DIRECTIONY FORM A UNIT VECTOR FROM START TO END. DISTANCE IS THAT LEG'S
     * LENGTH.
     */
    private float startX, startY, endX, endY, distance, directionX, directionY; // ENEMY MOVEMENT POINTER
    private boolean moving; // ENABLE WHEN ENEMY MOVING
    private int target; // POINTER TARGET PATH

    // FUGU VARIABLES
    private float scale, targetScale; // USE FOR FUGU SCALING, ONLY FOR FUGU TYPE
    /**
     * HOLDS THE GROWN SIZE FOR 2 SECONDS AFTER THE PLAYER LEAVES, BEFORE SHRINKING STARTS.
     */
    private float scaleT; // FAKE TIMER FOR FUGU SCALING, ONLY FOR FUGU TYPE


    // LIBGDX SPINE ANIMATION
    AnimationState state;


    // CREATE ENEMY DEPEND OF TYPE
    public WaterEnemy(Game game, MapObject object, boolean fugu) {
        super(game, true);

        // INIT TYPE
        this.fugu = fugu;

        Rectangle shape = new Rectangle();

        // GET POLYGON SHAPE ON TILED MAP
        point = ((PolygonMapObject) object).getPolygon().getTransformedVertices();
        target = 0;

        // CREATE DEFAULT BOUNDING BOX FOR ENEMY
        shape.set(point[target] - WIDTH / 2f, point[target + 1] - HEIGHT / 2f, WIDTH / 1f, HEIGHT / 1f);

        // LOAD ENEMY SPINE ASSETS
        if (fugu) {
            setSkel(new Skeleton(a.fuguData));
            AnimationStateData stateData = new AnimationStateData(a.fuguData);
            state = new AnimationState(stateData);
            state.setAnimation(0, "swim", true);
        } else {
            setSkel(new Skeleton(a.sharkData));
            AnimationStateData stateData = new AnimationStateData(a.sharkData);
            state = new AnimationState(stateData);
            state.setAnimation(0, "hor", true);
        }

        skel.setSlotsToSetupPose();
        // SHIFTED HALF A TILE RIGHT. THE BOUNDING BOX BELOW USES THE SAME OFFSET.
        skel.setX(shape.x + game.worldLayer.getTileWidth() / 2f);
        skel.setY(shape.y);

        // CREATE BOUNDING BOX FOR ENEMY
        boundingBox.set(shape.x + game.worldLayer.getTileWidth() / 2f  - WIDTH/2f, shape.y, WIDTH, HEIGHT);

        // GENERATE MOVE SPEED ENEMY
        int minSpeed = 80 + game.level * 2;
        int maxSpeed = 120 + game.level * 2;

        // THE SPREAD IS ALWAYS 40, SO ONLY THE BASE RISES WITH LEVEL. AT LEVEL 5 THE BASE IS 90.
        // THE 300 CAP ONLY MATTERS AT VERY HIGH LEVELS.
        speed = game.m.gen.nextInt(maxSpeed - minSpeed) + minSpeed;
        if (speed > 300f)
            speed = 300f;

        drawOrder = -1;
        solid = true;
        scale = 1f;

        // TARGET MOVES FROM 0 TO 2, SO THE FIRST LEG HEADS FOR THE SECOND VERTEX.
        newPoint();
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // SKIP PROCESS WHILE FROZEN
        if (freeze())
            return;

        // UPDATE STATE
        state.update(Math.abs(speed) * delta * 0.005f);

        // ALL PROCESS MOVEMENT AND FUGU SCALE ARE SKIPPED WHILE ENEMY IS FLYING
        if (!flying) {
            moveInLine();

            if (fugu) { // THIS ONLY SCALING FUGU
                updateScale();
                updateFugu();
            }
        }
    }

    // UPDATE SCALE WHEN PLAYER IN TRIGGER AREA
    private void updateFugu() {
        // DETECT DISTANCE BETWEEN PLAYER AND ENEMY
        if (distance(g.player.boundingBox.x, g.player.boundingBox.y, boundingBox.x, boundingBox.y) < 180f) {
            targetScale = 2.5f; // UPDATE SCALE
            scaleT = 2f; // UPDATE TIMER
        } else { // THE DISTANCE IS FAR AWAY FROM ENEMY, SO STARTING NORMALIZING SCALE
            targetScale = 1f;
            scaleT -= delta;
        }
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;

        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    // UPDATE SCALE AND BOUNDING BOX SIZE FOR FUGU ONLY
    private void updateScale() {
        // CHANGES 1 SCALE UNIT PER SECOND, SO 1 TO 2.5 TAKES 1.5S. ONLY THE SIZE CHANGES, SO THE
        // BOX GROWS FROM ITS BOTTOM-LEFT CORNER.
        if (scale < targetScale) { // SCALING UP IF TARGET SCALE BIGGER
            scale += delta;
            if (scale >= targetScale) {
                scale = targetScale;
            }
            boundingBox.setSize(WIDTH * scale, HEIGHT * scale);
        } else if (scale > targetScale && scaleT <= 0) { // SCALING BACK TO NORMAL
            scale -= delta;
            if (scale <= targetScale) {
                scale = targetScale;
            }
            boundingBox.setSize(WIDTH * scale, HEIGHT * scale);
        }
    }

    private void newPoint() {
        // GET NEW POINT DEPEND OF ARRAY POINT
        target += (target < point.length - 2) ? 2 : -point.length + 2;

        // THE LEG STARTS FROM THE CURRENT CENTRE, NOT THE VERTEX, SO ANY OVERSHOOT IS CARRIED INTO
        // THE NEXT LEG.
        startX = boundingBox.x + boundingBox.width / 2f;
        startY = boundingBox.y + boundingBox.height / 2f;

        endX = point[target];
        endY = point[target + 1];

        distance = (float)Math.sqrt(Math.pow(endX - startX, 2)+Math.pow(endY - startY, 2));

        directionX = (endX - startX) / distance;
        directionY = (endY - startY) / distance;

        moving = true;

        // FLIPPED WHEN THE LEG HEADS LEFT.
        skel.setFlipX(startX > endX);
    }

    // MOVE ENEMY TO LINE
    private void moveInLine() {
        if (moving) {
            // LERP WITH 0.01 ADDS DIRECTION * SPEED * 0.01 EACH FRAME, NOT SCALED BY DELTA. SPEED
            // 100 MOVES 1 UNIT PER FRAME.
            boundingBox.x = MathUtils.lerp(boundingBox.x, boundingBox.x + directionX * speed, 0.01f);
            boundingBox.y = MathUtils.lerp(boundingBox.y, boundingBox.y + directionY * speed, 0.01f);

            // THE LEG ENDS ONCE THE DISTANCE FROM ITS START REACHES THE LEG LENGTH.
            if (Math.sqrt(Math.pow(boundingBox.x + boundingBox.width / 2f - startX, 2)+Math.pow(boundingBox.y + boundingBox.height / 2f - startY, 2)) >= distance) {
                newPoint();
            }
        }
    }

    @Override
    public void destroyed(float velFactor, float posX) {
        super.destroyed(velFactor, posX);

        // APPEND SCORE AND PLAY SOUND
        g.addScore(boundingBox.x + boundingBox.width / 2f, boundingBox.y + boundingBox.height / 2f, 150);
        g.playSound(a.enemy_throwS, 1f);
    }

    @Override
    public void draw() {
        if (skipDraw())
            return;

        // THE SKELETON IS PLACED AT THE BOX CENTRE, SO IT FOLLOWS FUGU RESIZING.
        skel.setY(boundingBox.y + boundingBox.height / 2f);
        skel.setX(boundingBox.x + boundingBox.width / 2f);

        skel.getRootBone().setScale(scale);

        // ROTATION IS ONLY APPLIED WHEN POSITIVE.
        if (rotation > 0f)
            skel.findBone("root").setRotation(rotation);

        state.apply(skel);
        skel.updateWorldTransform();

        g.m.renderer.draw(b, skel);
    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }
}
