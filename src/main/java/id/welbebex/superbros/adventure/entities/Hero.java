/*
 * Drives the player character of a tile-based platformer built on libGDX and Spine. Once per
 * frame, update() advances the skeleton animation and then picks death fall, ladder climbing or
 * normal walking, swimming and jumping. It then moves the bounding box horizontally, runs immunity
 * blinking, tile triggers and the drowning countdown. Each move is resolved against tile
 * properties read through TiledHelper and against the objects in Game's object list. The class
 * shares state with Game: button alphas, power-up timers, the last facing direction and the object
 * list. Touch input reaches the class only after handleMultiTouch() installs the PlayerInput
 * adapter, which records which pointer holds each on-screen button.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

import id.welbebex.superbros.adventure.Main;
import id.welbebex.superbros.adventure.blueprints.DynamicObject;
import id.welbebex.superbros.adventure.blueprints.Helper;
import id.welbebex.superbros.adventure.blueprints.HorizontalEnemy;
import id.welbebex.superbros.adventure.screens.Game;
import id.welbebex.superbros.adventure.screens.Upgrade;
import id.welbebex.superbros.adventure.utils.Assets;
import id.welbebex.superbros.adventure.utils.Dialog;
import id.welbebex.superbros.adventure.utils.PlayerAlert;
import id.welbebex.superbros.adventure.utils.TiledHelper;
import id.welbebex.superbros.adventure.utils.TsunamiTriggered;
import id.welbebex.superbros.adventure.values.Physics;

import java.util.Random;

/**
 * SHIELD, FLASH, MAGNET, FREEZE, LIFE and WEAPON are the type codes accepted by addPowerUp. The
 * ANIM_ constants are Spine track indices, so effect animations play on their own tracks on top of
 * track 0. The *_AMOUNT constants are the seconds added per upgrade level.
 */
public class Hero {
    private static final float JUMP_VEL = 500.0F;
    private static final float OXYGEN_AMOUNT = 5.0f;
    public static final int ANIM_FX = 21;
    private static final int SHIELD = 2;
    private static final int FLASH = 3;
    private static final int MAGNET = 4;
    private static final int FREEZE = 5;
    private static final int LIFE = 6;
    private static final float FREEZE_AMOUNT = 2.0F;
    private static final float SPEED_AMOUNT = 1.0F;
    private static final float SHIELD_AMOUNT = 3.0F;
    private static final float MAGNET_AMOUNT = 4.0F;
    public static final int ANIM_HURT = 20;
    public static final int ANIM_FREEZE = 9;
    public static final int ANIM_MAGNET = 10;
    public static final int ANIM_SHIELD = 8;
    private static final int ANIM_CLIMB = 7;
    private static final int WEAPON = 1;
    public static final int ANIM_FLASH = 11;
    public static final int ANIM_WINGS = 12;
    public static final int ANIM_SHOT = 15;
    /**
     * Key count per gate id, indexed by the numeric value of a tile's "gate" property, so gate
     * values must lie in 0..3.
     */
    public int[] keyObtained;
    public Vector2 targetPosition;
    public boolean jumping;
    public float velocityX;
    public boolean enterPortal;
    public boolean enterPipe;
    public boolean offCliff;
    public boolean alive;
    public float velocityY;
    public Rectangle boundingBox;
    public boolean gameOver;
    public boolean highJump;
    public int highJumpFrame;
    public int bullets;
    public int lives;
    Main m;
    Assets a;
    SpriteBatch b;
    private String oldState;
    private float oxyT;
    float delta;
    private boolean drown;
    private boolean checkGround;
    private int[] weakBlock;
    private float[] weakT;
    private int savePosY;
    private int savePosX;
    private float inWaterT;
    private TiledHelper tiledHelper;
    private float bubbleT;
    private boolean onLift;
    private boolean reincarnate;
    private int timesJumped;
    private boolean fall;
    private float dtBasedExtraJump;
    private int tileX;
    private int tileY;
    private float oxyTarT;
    private float immortalTimer;
    private float playerSpd;
    public AnimationState state;
    public Skeleton skel;
    private float holdJumpTime;
    private float jumpAlphaResetT;
    private Rectangle boxCollision;
    private Rectangle prevBoxColl;
    private boolean onGround;
    private float smileT;
    private float fadeTimer;
    Game g;
    private String curSkin;
    private InputProcessor inputHandler;
    private Random gen;
    private float blinkT;
    /**
     * Maps each touch pointer id to the on-screen circle it went down in, so several fingers can
     * hold different buttons at once. Movement code reads the resulting pointer fields, where -1
     * means the button is not held.
     */
    private InputAdapter PlayerInput = new InputAdapter() {
        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            // Only pointer ids 0 to 4 are tracked; further fingers are consumed and ignored.
            if (pointer >= 5) return true;
            // Converts screen pixels to an 800x480 virtual space and flips y, because libGDX touch
            // y grows downward while the button circles use y-up coordinates. For example, a touch
            // at (960, 270) on a 1920x1080 screen maps to (400, 360).
            float x = screenX * 800f / Gdx.graphics.getWidth();
            float y = (Gdx.graphics.getHeight() - screenY) * 480f / Gdx.graphics.getHeight();

            if (g.leftCirc.contains(x, y))
                leftPointer = pointer;

            if (g.rightCirc.contains(x, y))
                rightPointer = pointer;

            if (g.upCirc.contains(x, y))
                upPointer = pointer;

            if (g.downCirc.contains(x, y))
                downPointer = pointer;
            if (g.shootCirc.contains(x, y))
                shootPointer = pointer;
            return true;
        }

        @Override
        public boolean touchUp(int screenX, int screenY, int pointer, int button) {
            if (pointer >= 5) return true;

            if (leftPointer == pointer)
                leftPointer = -1;
            if (rightPointer == pointer)
                rightPointer = -1;
            if (upPointer == pointer)
                upPointer = -1;
            if (downPointer == pointer)
                downPointer = -1;
            if (shootPointer == pointer)
                shootPointer = -1;
            return true;
        }

        @Override
        public boolean touchDragged(int screenX, int screenY, int pointer) {
            if (pointer >= 5) return true;
            // slide from left to right and etc
            float x = screenX * 800f / Gdx.graphics.getWidth();
            float y = (Gdx.graphics.getHeight() - screenY) * 480f / Gdx.graphics.getHeight();

            // Lets a finger slide from one arrow to its opposite without lifting: ownership moves
            // to the new circle and the old button is released. Shoot is not handed over this way.
            if (pointer == rightPointer) {
                if (g.leftCirc.contains(x, y)) {
                    leftPointer = pointer;
                    rightPointer = -1;
                }
            } else {
                if (pointer == leftPointer)
                    if (g.rightCirc.contains(x, y)) {
                        rightPointer = pointer;
                        leftPointer = -1;
                    }
            }

            // The same slide hand-over applies to the up and down buttons.
            if (pointer == upPointer) {
                if (g.downCirc.contains(x, y)) {
                    downPointer = pointer;
                    upPointer = -1;
                }
            } else {
                if (pointer == downPointer)
                    if (g.upCirc.contains(x, y)) {
                        upPointer = pointer;
                        downPointer = -1;
                    }
            }
            return true;
        }
    };
    /**
     * Each field holds the pointer id pressing that button, or -1 when the button is released.
     * touchUp clears a field only for the finger that set it.
     */
    private int rightPointer;
    private int leftPointer;
    private int upPointer;
    private int downPointer;
    private int shootPointer;
    public Hero(Main main) {
        oldState = "idle";
        gen = new Random();
        curSkin = "";
        rightPointer = -1;
        leftPointer = -1;
        upPointer = -1;
        downPointer = -1;
        shootPointer = -1;
        keyObtained = new int[4];
        boxCollision = new Rectangle();
        prevBoxColl = new Rectangle();
        boundingBox = new Rectangle();
        boundingBox.setSize(35F, 55F);

        this.m = main;
        this.a = main.a;
        this.b = main.b;
        this.tiledHelper = main.game.th;
        this.g = main.game;
        skel = new Skeleton(a.playerData);

        skel.updateWorldTransform();
        state = new AnimationState(new AnimationStateData(a.playerData));
        state.setAnimation(0, "idle", true);
        // Three slots for crumbling "weak" tiles under the left edge, under both edges, and under
        // the right edge; -999 marks an empty slot. weakT holds the seconds spent on each slot's
        // tile.
        weakBlock = new int[]{-999, -999, -999};
        weakT = new float[]{0.0f, 0.0f, 0.0f};
        inputHandler = PlayerInput;
        blinkT = 2;
    }

    public void setAnimation(String animation, boolean loop) {
        // Plays on track 0 only. A request for the same name as the last one passed here is
        // skipped, so calling this every frame does not restart the animation. oldState is updated
        // by this overload alone.
        if (oldState.equals(animation)) return;
        oldState = animation;
        state.setAnimation(0, animation, loop);
    }

    public void setAnimation(int trackIndex, String animation, boolean loop) {
        // Skipped only when the track already plays this animation looping (see anim). Non-looping
        // requests such as "fx" therefore restart on every call.
        if (anim(animation, trackIndex)) return;
        state.setAnimation(trackIndex, animation, loop);
    }

    private void setLowButtonAlpha(boolean xDir) {
        // With xDir true, button indices 0 to 3 get a target alpha of 0.4. With xDir false, only
        // indices 0 to 2 are touched, and the one equal to Game.BTN_DOWN is hidden with alpha 0.
        int end = xDir ? 4 : 3;
        for (int i = 0; i < end; i++) {
            if (!xDir && i == Game.BTN_DOWN) {
                g.buttonTarAlpha[i] = 0;
            } else g.buttonTarAlpha[i] = 0.4f;
        }
    }

    public void update(float deltaTime) {
        delta = deltaTime;
        state.update(deltaTime);
        g.updatePowerUps();
        // onLadder() here still uses tileX and tileY from the end of the previous frame, because
        // they are only recomputed below after movement.
        if (!alive) {
            updateDeathAnimation();
        } else if (onLadder()) moveOnLadder();
        else move();
        // Horizontal movement runs after the vertical step for every mode, including the death
        // fall, so knockback velocity keeps carrying a dead hero sideways.
        moveHorizontally();
        updateImmortality();
        // Caches the tile under the box centre for onLadder, moveOnLadder and the lethal-tile
        // check.
        tileX = tiledHelper.getTileX(boundingBox.x + boundingBox.width / 2F);
        tileY = tiledHelper.getTileY(boundingBox.y + boundingBox.height / 2F);
        checkForInteractableTiles();
        updateDrown();
    }

    private void updateShooting() {
        // Fires only with ammo and with the shoot button held or F pressed this frame.
        if (!(bullets > 0 && (shootPointer > -1 || Gdx.input.isKeyJustPressed(Input.Keys.F)))) return;

        // buttonAlpha for the shot button is zeroed on each shot, and the next shot waits until it
        // is back to 0.8 or more. This works as a fire-rate limit while the button is held.
        if (g.buttonAlpha[Game.BTN_SHOT] < 0.8f) return;

        bullets--;
        g.buttonAlpha[Game.BTN_SHOT] = 0;
        // The projectile starts at the hero's centre, heading at angle 0 when the last move was to
        // the right and 180 otherwise.
        g.objects.add(new PlayerProjectile(g, boundingBox.x + boundingBox.width / 2f,
                boundingBox.y + boundingBox.height / 2f, g.lastMovedRight ? 0 : 180, skel.getFlipX()));
        g.playSound(a.throwAxeS, 0.7f);
        state.addAnimation(ANIM_SHOT, "shoot", false, 0);
        state.addEmptyAnimation(ANIM_SHOT, 0.2f, 0.5f);
        // Running out of ammo clears track 1 and hides the shoot button.
        if (bullets <= 0) {
            state.clearTrack(1);
            g.buttonTarAlpha[Game.BTN_SHOT] = 0;
        }
    }

    private void updateImmortality() {
        // Frozen while entering a portal, so neither the immunity time nor the blink advances.
        if (enterPortal) return;
        if (immortalTimer > 0) {
            immortalTimer -= delta;
            // Restarts the blink cycle whenever it has run out during immunity, giving one blink
            // every 0.25 s.
            if (fadeTimer < 0) fadeTimer = 0.25f;
            if (immortalTimer <= 0) {
                immortalTimer = 0;
                reincarnate = false;
            }
        }

        if (fadeTimer >= 0) fadeTimer -= delta;
        // The skeleton is hidden while fadeTimer lies between 0 and 0.12. In each 0.25 s cycle the
        // hero is visible from 0.25 down to 0.12, hidden until 0, then visible again. Once
        // fadeTimer stays at or below 0, alpha is held at 1.
        if (fadeTimer <= 0 || (fadeTimer >= 0.12f)) setAlpha(1);
        else setAlpha(0);
    }

    public void setAlpha(float alpha) {
        skel.getColor().a = alpha;
    }

    public void setScale(float scale) {
        skel.getRootBone().setScale(scale);
    }

    public Vector2 getPosition() {
        // Returns a new vector at the box centre on each call, so callers may change it freely.
        return new Vector2(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2);
    }

    public void setPosition(float x, float y) {
        boundingBox.setPosition(x - boundingBox.width / 2, y - boundingBox.height / 2);
    }

    private void checkForInteractableTiles() {
        // The level ends when the bottom-left corner is on a "leftDoor" tile and the bottom-right
        // corner is on a "rightDoor" tile, meaning the hero stands across the whole door.
        if (tiledHelper.tileContainsProperty(g.worldLayer, boundingBox.x, boundingBox.y, "leftDoor") &&
                tiledHelper.tileContainsProperty(g.worldLayer, boundingBox.x + boundingBox.width, boundingBox.y, "rightDoor")) {
            g.levelCompleted();
        } else if (tiledHelper.tileContainsProperty(g.waterLayer, tileX, tileY, "lethal"))
            died(true, 100);
    }

    private void updateDeathAnimation() {
        moveVertically();
        // The game-over dialog opens once, when the falling body is 400 units below the camera
        // centre. The gameOver flag stops it from repeating on later frames.
        float camEdge = g.camHandler.getCam().position.y - 400;
        if (boundingBox.y < camEdge && !gameOver) {
            g.playSound(a.gameoverS, 1);
            gameOver = true;
            m.showDialog("", "", null, Dialog.GAMEOVER);
        }
    }

    private void moveOnLadder() {
        boolean moveRegular = false;
        setAnimation(ANIM_CLIMB, "climb", true);
        setLowButtonAlpha(true);
        jumping = false;
        fall = false;
        // Setting timesJumped to 2 makes jump() refuse every jump while climbing.
        timesJumped = 2;
        // Sideways movement is allowed only while not standing on solid ground (offCliff), so a
        // hero standing at the ladder foot walks through moveAnim below instead.
        if (onLadder() && offCliff) {
            if (Gdx.input.isKeyPressed(Input.Keys.D) || rightPointer > -1) {
                moveRegular = true;
                moveRight();
            } else if (Gdx.input.isKeyPressed(Input.Keys.A) || leftPointer > -1) {
                moveRegular = true;
                moveLeft();
            }
        }

        if (Gdx.input.isKeyPressed(Input.Keys.W) || upPointer > -1) {
            moveRegular = true;
            moveUp();
        } else if (Gdx.input.isKeyPressed(Input.Keys.S) || downPointer > -1) {
            moveRegular = true;
            moveDown();
        }

        // While hanging on the ladder, the climb animation runs only while a direction is held and
        // freezes otherwise.
        if (offCliff && state.getCurrent(ANIM_CLIMB) != null) {
            // At a "ladder_end" tile, the box is capped so its top stays 1 unit below the tile's
            // top edge. That keeps onLadder() true instead of letting the hero climb out. For
            // example, with 32-unit tiles, tileY 10 and height 55, y is capped at 320 + 32 - 55 -
            // 1 = 296.
            if (tiledHelper.tileContainsProperty(tileX, tileY, "ladder_end") && boundingBox.y > tileY * g.worldLayer.getTileHeight() + g.worldLayer.getTileHeight() - boundingBox.height - 1) {
                boundingBox.y = tileY * g.worldLayer.getTileHeight() + g.worldLayer.getTileHeight() - boundingBox.height - 1;
                state.getCurrent(ANIM_CLIMB).setTimeScale(0F);
            } else
                state.getCurrent(ANIM_CLIMB).setTimeScale(moveRegular ? 1 : 0);
        } else {
            if (state.getCurrent(ANIM_CLIMB) != null)
                state.clearTrack(ANIM_CLIMB);
            moveAnim();
        }
        updateShooting();
        moveVertically();
    }

    private void moveHorizontally() {
        // The Flash power-up multiplies displacement by 1.5 without changing the stored velocity.
        boundingBox.x += delta * velocityX * (powerSpeed() ? 1.5F : 1);
        float inLiquidVel = inWater() ? 110 : 125;
        // A dead hero keeps its full knockback velocity, because damping and wall collision below
        // are skipped.
        if (!alive) return;
        if (velocityX > 0) {
            // Per-frame friction: floor(v*100)/125 keeps about 80% of the speed (about 91% with
            // divisor 110 in water), regardless of frame time. For example, 300 becomes 240 on
            // land. Floor and ceil round toward zero so the speed settles to 0.
            velocityX = (float) (Math.floor(velocityX * 100) / inLiquidVel);
            checkRightSideCollision();
        }
        if (velocityX < 0) {
            velocityX = (float) (Math.ceil(velocityX * 100) / inLiquidVel);
            checkLeftSideCollision();
        }
    }

    private void updateDrown() {
        if (drown && alive) {
            if (inWaterT > 0) {
                inWaterT -= delta;
                // After the 1.7 s set by died(true, ...) runs out, the hero is returned to the
                // last saved ground tile.
                if (inWaterT <= 0) reachNearestBlocked();
            }
        }
    }

    private void moveVertically() {
        if (isGravity()) {
            // Gravity is added only while the hero falls slower than JUMP_VEL, which caps the fall
            // speed near 500. A dead hero gets 40 rather than 60 times gravity, so the death arc
            // falls more slowly.
            if (velocityY > -JUMP_VEL)
                if (playerAlive()) {
                    velocityY -= (60 * delta) * Physics.PLAYER_GRAVITY;
                } else velocityY -= (40 * delta) * Physics.PLAYER_GRAVITY;
            updateOxy(true);
        } else
        if (waterSurface()) {
            velocityY -= (60 * delta) * Physics.PLAYER_GRAVITY;
            updateOxy(true);
        } else {
            // In water, on a ladder, or inside a pipe or portal, there is no gravity. Vertical
            // speed just decays by the same floor/divisor friction, using 125 on ladders and 110
            // otherwise.
            velocityY = (float) (Math.floor(velocityY * 100) / (onLadder() ? 125 : 110));
            spawnBubble();
        }
        // Collision is checked at the feet while falling or still, and at the head while rising.
        boundingBox.y += delta * velocityY * (powerSpeed() ? 1.5f : 1);
        if (velocityY <= 0) verticalCollision(true);
        else if (velocityY > 0) verticalCollision(false);
    }

    private boolean waterSurface() {
        return (tiledHelper.tileContainsProperty(g.waterLayer, boundingBox.x + boundingBox.width / 2, boundingBox.y, "surface") || tiledHelper.tileContainsProperty(g.waterBackLayer, boundingBox.x + boundingBox.width / 2, boundingBox.y, "surface")) && upPointer <= -1 && !Gdx.input.isKeyPressed(Input.Keys.W);
    }

    private void spawnBubble() {
        if (!inWater()) return;
        // Bubbles come faster the faster the hero swims. Standing still gives spd 10, so bubbleT
        // reaches 5 after 0.5 s. At 200 units/s, spd is 70 and a bubble appears about every 0.07
        // s.
        float spd = Math.max(Math.abs(velocityX), Math.abs(velocityY)) * 0.3f + 10;
        // spawnBubble runs whenever gravity is off, but it returns early out of water, so oxygen
        // only drains while diving.
        if (bubbleT < 5) bubbleT += delta * spd;
        else {
            bubbleT = 0;
            g.bubbleWater(new Circle(boundingBox.x + (boundingBox.width / 2), boundingBox.y + (boundingBox.height / 2), boundingBox.width / 2));
        }
        updateOxy(false);
    }

    private void updateOxy(boolean inc) {
        if (inc) {
            if (oxyT < oxyTarT) {
                // Oxygen refills at 4 * OXYGEN_AMOUNT = 20 seconds of air per second, clamped to
                // the capacity oxyTarT.
                oxyT += delta * (OXYGEN_AMOUNT * 4);
                if (oxyT > oxyTarT) oxyT = oxyTarT;
            }
        } else {
            if (oxyT > 0) {
                // Oxygen drains at 1 per second. The drop below zero counts as a hazard death with
                // restart, and because oxyT is then negative the branch does not fire again.
                oxyT -= delta;
                if (oxyT < 0) died(true, 100);
            }
        }
    }

    private boolean isGravity() {
        return !inWater() && !onLadder() && !enterPipe && !enterPortal;
    }

    private void verticalCollision(boolean down) {
        if (!canMove()) return;

        // Probes the feet row when moving down and the head row when moving up. The left and right
        // probes are inset by 1 unit so a wall touching the side does not count as floor or
        // ceiling.
        float height = down ? 0 : boundingBox.getHeight();
        float bot = boundingBox.y + height;
        float left = boundingBox.x;
        float mid = boundingBox.x + (boundingBox.width / 2);
        float right = boundingBox.x + boundingBox.width;
        int tile = tiledHelper.getTileY(bot);
        onGround = false;
        // Tile floor and ceiling are resolved before any dynamic objects, so platforms and boxes
        // found below can override the snapped position.
        if (tiledHelper.tileContainsProperty(mid, bot, "blocked") || tiledHelper.tileContainsProperty(left + 1, bot, "blocked") || tiledHelper.tileContainsProperty(right - 1, bot, "blocked")) {
            if (down) {
                // Snaps the feet to the top of the blocking tile row and records this spot for
                // respawns via updateLastGround.
                boundingBox.y = tile * g.worldLayer.getTileHeight() + g.worldLayer.getTileHeight();
                velocityY = 0;
                offCliff = false;
                playerOnGround();
                checkWeakBlocked(bot, false);
                updateLastGround();
            } else {
                // Coin-box tiles do not stop an upward jump, but the smash check below still runs
                // for every head bump.
                if (!tiledHelper.tileContainsProperty(mid, bot, "coinBox") && !tiledHelper.tileContainsProperty(left + 1, bot, "coinBox") && !tiledHelper.tileContainsProperty(right - 1, bot, "coinBox")) {
                    boundingBox.y = tile * g.worldLayer.getTileHeight() - boundingBox.getHeight() - 1;
                    velocityY = 0;
                }
                checkSmashableTiles(tile);
            }
        } else {
            // Being airborne clears the weak-tile timers, so the crumble delay starts over on each
            // landing.
            offCliff = true;
            checkWeakBlocked(bot, true);
        }

        // only the first overlapping object is kept, all other candidates stay null
        Platform platform = null;
        PlatformDynamic platformDyn = null;
        PlatformWheel.PlatformChild platformWheel = null;
        PlatformFloating floating = null;
        CoinBox coinBox = null;
        PlayerAlert playerAlert = null;
        Pipe pipe = null;
        Toast toast = null;
        Portal portal = null;
        HorizontalEnemy enemy = null;
        // Scan order follows the object list, and the PlatformDynamic test comes before the
        // Platform test. Enemies count only when marked solid.
        for (DynamicObject object : g.objects) {
            if (object instanceof HorizontalEnemy) {
                enemy = (HorizontalEnemy) object;
                if (Intersector.overlaps(boundingBox, enemy.boundingBox) && enemy.solid)
                    break;
                enemy = null;
            } else if (object instanceof PlayerAlert) {
                playerAlert = (PlayerAlert) object;
                if (Intersector.overlaps(playerAlert.boundingBox, boundingBox))
                    break;
                playerAlert = null;
            } else if (object instanceof PlatformWheel) {
                platformWheel = getPlatformChild((PlatformWheel) object);
                if (platformWheel != null) {
                    break;
                }
                platformWheel = null;
            } else if (object instanceof PlatformDynamic) {
                platformDyn = (PlatformDynamic) object;
                if (Intersector.overlaps(platformDyn.boundingBox, boundingBox)) {
                    break;
                }
                platformDyn = null;
            } else if (object instanceof Platform) {
                platform = (Platform) object;
                if (Intersector.overlaps(platform.boundingBox, boundingBox)) {
                    break;
                }
                platform = null;
            } else if (object instanceof PlatformFloating) {
                floating = (PlatformFloating) object;
                if (Intersector.overlaps(floating.boundingBox, boundingBox)) {
                    break;
                }
                floating = null;
            } else if (object instanceof Toast) {
                toast = (Toast) object;
                if (Intersector.overlaps(toast.boundingBox, boundingBox)) break;
                toast = null;
            } else if (object instanceof CoinBox) {
                coinBox = (CoinBox) object;
                if (Intersector.overlaps(coinBox.boundingBox, boundingBox)) {
                    break;
                }
                coinBox = null;
            } else if (object instanceof Portal) {
                portal = (Portal) object;
                if (Intersector.overlaps(portal.boundingBox, boundingBox)) {
                    break;
                }
                portal = null;
            } else if (object instanceof Pipe) {
                pipe = (Pipe) object;
                if (Intersector.overlaps(pipe.bounds, boundingBox)) {
                    break;
                }
                pipe = null;
            }
        }

        if (portal != null) {
            // A portal is entered only when the box lies strictly inside the portal horizontally,
            // not just overlapping it.
            if (boundingBox.x > portal.boundingBox.x && boundingBox.x + boundingBox.width < portal.boundingBox.x + portal.boundingBox.width) {
                enterPortal = true;
                portal.enter = true;
                setAnimation("jump", false);
                onGround = false;
            }
        }

        if (pipe != null) {
            pipe.movePlayer = true;
            // Each resolution below compares centres. If the hero's centre is above the object's
            // centre the hero stands on top, otherwise it is pushed below with a 1-unit gap and
            // any upward speed is stopped.
            if (!pipe.isTrigger()) {
                Rectangle bounds = pipe.bounds;
                if ((boundingBox.y + boundingBox.height / 2) > (bounds.y + bounds.height / 2)) {
                    boundingBox.y = bounds.y + bounds.height;
                    playerOnGround();
                    velocityY = 0;
                    // The down button appears, and entering is allowed, only when the hero stands
                    // at least 10 units in from both pipe edges.
                    if (boundingBox.x - 10 > bounds.x && boundingBox.x + boundingBox.width + 10 < bounds.x + bounds.width) {
                        setLowButtonAlpha(true);
                        if (Gdx.input.isKeyPressed(Input.Keys.S) || downPointer > -1) {
                            pipe.triggered();
                            enterPipe = true;
                            setLowButtonAlpha(false);
                            g.playSound(a.inletS, 1.0F);
                        }
                    }
                } else {
                    boundingBox.y = bounds.y - boundingBox.getHeight() - 1;
                    if (velocityY > 0) velocityY = 0;
                }
            }
        }

        if (playerAlert != null) {
            playerAlert.hit();
        }

        if (coinBox != null) {
            Rectangle bounds = coinBox.boundingBox;
            // Landing on a coin box only grounds the hero; hitting it from below calls
            // coinBox.hit().
            if ((boundingBox.y + boundingBox.height / 2) > (bounds.y + bounds.height / 2)) {
                boundingBox.y = bounds.y + bounds.height;
                playerOnGround();
                velocityY = 0;
            } else {
                boundingBox.y = bounds.y - boundingBox.getHeight() - 1;
                coinBox.hit();
                if (velocityY > 0) velocityY = 0;
            }
        }

        if (floating != null) {
            boxCollision = floating.boundingBox;
            // The floating platform is stored in prevBoxColl as soon as the hero stands on it,
            // which is what the Platform branch below compares against.
            if ((boundingBox.y + boundingBox.height / 2) > (boxCollision.y + boxCollision.height / 2)) {
                boundingBox.y = boxCollision.y + boxCollision.height;
                floating.movePlayer = true;
                prevBoxColl = boxCollision;
                velocityY = 0;
                playerOnGround();
            } else {
                boundingBox.y = boxCollision.y - boundingBox.getHeight() - 1;
                if (velocityY > 0) velocityY = 0;
            }
        }

        // onLift is reset every frame and set only by the three moving-platform branches, which
        // suppress the falling animation further down.
        onLift = false;
        if (platform != null) {
            onLift = true;
            boxCollision = platform.boundingBox;
            if ((boundingBox.y + boundingBox.height / 2) > (boxCollision.y + boxCollision.height / 2)) {
                boundingBox.y = boxCollision.y + boxCollision.height;
                // Downward platforms carry the hero at once. Horizontal ones do so only from the
                // second consecutive frame on the same box, once prevBoxColl already matches.
                // Vertical speed is zeroed only for rising or horizontal platforms, so gravity
                // keeps pressing onto a descending one.
                if (platform.down)
                    platform.movePlayer = true;
                else if (prevBoxColl == boxCollision) {
                    if (platform.horizontal) {
                        platform.movePlayer = true;
                    }
                } else prevBoxColl = boxCollision;
                if (platform.moveUp || platform.horizontal) {
                    velocityY = 0;
                }
                playerOnGround();
            } else {
                boundingBox.y = boxCollision.y - boundingBox.getHeight() - 1;
                if (velocityY > 0) velocityY = 0;
            }
        }

        if (platformDyn != null) {
            onLift = true;
            boxCollision = platformDyn.boundingBox;
            if ((boundingBox.y + boundingBox.height / 2) > (boxCollision.y + boxCollision.height / 2)) {
                boundingBox.y = boxCollision.y + boxCollision.height;
                // The carry flag is set only when the same platform box was stood on in an earlier
                // frame, as with Platform.
                if (prevBoxColl == boxCollision) {
                    platformDyn.movePlayer = true;
                } else prevBoxColl = boxCollision;
                velocityY = 0;
                playerOnGround();
            } else {
                boundingBox.y = boxCollision.y - boundingBox.getHeight() - 1;
                if (velocityY > 0) {
                    velocityY = 0;
                    jumping = false;
                    highJump = false;
                    highJumpFrame = 0;
                }
            }
        }

        if (platformWheel != null) {
            onLift = true;
            boxCollision = platformWheel.boundingBox;
            if ((boundingBox.y + boundingBox.height / 2) > (boxCollision.y + boxCollision.height / 2)) {
                boundingBox.y = boxCollision.y + boxCollision.height;
                if (prevBoxColl == boxCollision) {
                    platformWheel.movePlayer = true;
                } else prevBoxColl = boxCollision;
                velocityY = 0;
                playerOnGround();
            } else {
                boundingBox.y = boxCollision.y - boundingBox.getHeight() - 1;
                if (velocityY > 0) {
                    velocityY = 0;
                    jumping = false;
                    highJump = false;
                    highJumpFrame = 0;
                }
            }
        }

        if (toast != null) {
            // A trampoline acts only while falling. It launches by its force and sets timesJumped
            // to 2, which blocks any air jump during the bounce.
            if (velocityY < 0) {
                toast.hit();
                g.playSound(a.trampolineS, 0.8F);
                timesJumped = 2;
                setAnimation("jump", false);
                velocityY = toast.force;
                fall = false;
            }
        }

        // The "jump_down" pose is set once per fall; the fall flag is cleared by landing, jumping
        // or bouncing.
        if (velocityY < 0 && !fall && !onLift && !inWater() && !onGround) {
            setAnimation("jump_down", false);
            fall = true;
        }

        if (enemy != null) {
            // Only Snail, Bug and Crab can be stomped, and only by a falling, living, unshielded
            // hero. The stomp puts the hero on top of the enemy, bounces it at 350 and passes the
            // hero's centre x to hit().
            if (enemy instanceof Snail || enemy instanceof Bug || enemy instanceof Crab) {
                if (playerAlive() && velocityY < 0 && !powerShield()) {
                    timesJumped = 2;
                    velocityY = 350;
                    boundingBox.y = enemy.boundingBox.y + enemy.boundingBox.height;
                    enemy.hit(boundingBox.x + boundingBox.width / 2);
                }
            }
        }

        TsunamiTriggered trigger = null;
        // Keeps the first TsunamiTriggered helper that overlaps the hero; the null assignment
        // after each non-matching iteration keeps a miss from being reported.
        for (Helper helper: g.objectHelpers) {
            if (helper instanceof TsunamiTriggered) {
                trigger = (TsunamiTriggered) helper;
                if (Intersector.overlaps(trigger.boundingBox, boundingBox))
                    break;
            }
            trigger = null;
        }

        if (trigger != null) {
            trigger.triggered();
        }
    }

    /**
     * Returns the first child of the wheel that overlaps the hero, or null.
     */
    private PlatformWheel.PlatformChild getPlatformChild(PlatformWheel wheel) {
        for (PlatformWheel.PlatformChild r: wheel.child) {
            if (Intersector.overlaps(r.boundingBox, boundingBox)) {
                return r;
            }
        }
        return null;
    }

    private boolean onLadder() {
        // A "ladder" tile counts unless it is also a "ladder_end" tile with the box top above that
        // tile's top edge, which lets the hero step off the ladder's top.
        return tiledHelper.tileContainsProperty(tileX, tileY, "ladder") && !(tiledHelper.tileContainsProperty(tileX, tileY, "ladder_end") && (boundingBox.y > (tileY * g.worldLayer.getTileHeight() + g.worldLayer.getTileHeight() - boundingBox.height)));
    }

    /**
     * This and the other *Collision helpers return the first overlapping object of their type, or
     * null, for the side checks.
     */
    private Platform platformCollision() {
        for (DynamicObject object : g.objects) {
            if (object instanceof Platform) {
                Platform p = (Platform) object;
                if (Intersector.overlaps(p.boundingBox, boundingBox))
                    return p;
            }
        }
        return null;
    }

    private CoinBox coinBoxCollision() {
        for (DynamicObject object : g.objects) {
            if (object instanceof CoinBox) {
                CoinBox p = (CoinBox) object;
                if (Intersector.overlaps(p.boundingBox, boundingBox))
                    return p;
            }
        }
        return null;
    }

    /**
     * Pushes the hero out of every overlapping dynamic platform toward the side its centre is on.
     * For example, with a 64-wide platform centred at x = 200, a hero centred at 190 is placed
     * with its right edge at 168.
     */
    public void platformDynamicCollision() {
        for (DynamicObject object : g.objects) {
            if (object instanceof PlatformDynamic) {
                PlatformDynamic p = (PlatformDynamic) object;
                if (Intersector.overlaps(p.boundingBox, boundingBox)) {
                    float x = p.boundingBox.x + p.boundingBox.width / 2;
                    if ((boundingBox.x + boundingBox.width / 2) < x)
                        boundingBox.x = x - p.boundingBox.width / 2 - boundingBox.width;
                    else boundingBox.x = x + p.boundingBox.width / 2;
                }
            }
        }
    }

    /**
     * Same horizontal push-out as platformDynamicCollision, applied to each wheel's first
     * overlapping child.
     */
    public void platformWheelCollision() {
        for (DynamicObject object : g.objects) {
            if (object instanceof PlatformWheel) {
                final PlatformWheel.PlatformChild child = getPlatformChild((PlatformWheel) object);
                if (child != null) {
                    float x = child.boundingBox.x + child.boundingBox.width / 2;
                    if ((boundingBox.x + boundingBox.width / 2) < x)
                        boundingBox.x = x - child.boundingBox.width / 2 - boundingBox.width;
                    else boundingBox.x = x + child.boundingBox.width / 2;
                }
            }
        }
    }

    private Pipe pipeCollision() {
        for (DynamicObject object : g.objects) {
            if (object instanceof Pipe) {
                Pipe p = (Pipe) object;
                if (Intersector.overlaps(p.bounds, boundingBox))
                    return p;
            }
        }
        return null;
    }

    public void addPowerUp(int type, boolean playAnim) {
        // Timed power-ups set the new duration to upgradeLevel * AMOUNT + 10 plus the time still
        // left, so picking one up again extends it. For example, a shield at level 2 with 4 s left
        // gets 2 * 3 + 10 + 4 = 20 s. pwrUpT indices are 0 magnet, 1 shield, 2 flash and 3 freeze,
        // matching the power* queries.
        switch (type) {
            case WEAPON:
                g.buttonTarAlpha[Game.BTN_SHOT] = 0.8f;
                bullets++;
                break;
            case SHIELD:
                g.playSound(a.power_stateS, 1);
                g.pwrUpTarT[1] = m.menu.itemUnlock[Upgrade.ITEM_SHIELD] * SHIELD_AMOUNT + 10 + g.pwrUpT[1];
                g.pwrUpT[1] = g.pwrUpTarT[1];
                g.floatText(boundingBox.x, boundingBox.y, "Shield Activated");
                g.buttonTarAlpha[Game.BTN_PWR1] = 1;
                setAnimation(ANIM_SHIELD, "p_shield", true);
                break;
            case FLASH:
                g.playSound(a.power_stateS, 1);
                g.pwrUpTarT[2] = m.menu.itemUnlock[Upgrade.ITEM_FLASH] * SPEED_AMOUNT + 10 + g.pwrUpT[2];
                g.pwrUpT[2] = g.pwrUpTarT[2];
                g.floatText(boundingBox.x, boundingBox.y, "Flash Activated");
                g.buttonTarAlpha[Game.BTN_PWR2] = 1;
                break;
            case MAGNET:
                g.playSound(a.power_stateS, 1);
                g.pwrUpTarT[0] = m.menu.itemUnlock[Upgrade.ITEM_MAGNET] * MAGNET_AMOUNT + 10 + g.pwrUpT[0];
                g.pwrUpT[0] = g.pwrUpTarT[0];
                setAnimation(ANIM_MAGNET, "p_magnet", true);
                g.floatText(boundingBox.x, boundingBox.y, "Magnet Activated");
                g.buttonTarAlpha[Game.BTN_PWR0] = 1;
                break;
            case FREEZE:
                g.playSound(a.power_stateS, 1);
                g.pwrUpTarT[3] = m.menu.itemUnlock[Upgrade.ITEM_TIME] * FREEZE_AMOUNT + 10 + g.pwrUpT[3];
                g.pwrUpT[3] = g.pwrUpTarT[3];
                setAnimation(ANIM_FREEZE, "p_freeze", true);
                g.floatText(boundingBox.x, boundingBox.y, "Time stop");
                g.buttonTarAlpha[Game.BTN_PWR3] = 1;
                break;
            case LIFE:
                lives++;
                g.floatText(boundingBox.x, boundingBox.y, "1 Life");
                break;
            default:
        }
        // playAnim only controls the shared "fx" flash; sounds and text above play either way.
        if (!playAnim) return;
        setAnimation(ANIM_FX, "fx", false);
    }

    public void removePower(int track, int id) {
        // id is the power-up slot 0 to 3, offset from BTN_PWR0 to dim its button; track is the
        // Spine track of that power's animation.
        g.buttonTarAlpha[id + Game.BTN_PWR0] = 0.2f;
        state.clearTrack(track);
        g.playSound(a.power_stateS, 1);
    }

    public void playerOnGround() {
        // Landing resets the jump count to 0 and ends any high-jump or fall state.
        onGround = true;
        highJump = false;
        highJumpFrame = 0;
        jumping = false;
        fall = false;
        timesJumped = 0;
    }

    /**
     * Called with reset false every frame the feet rest on a blocked tile. A weak tile crumbles
     * after 0.35 s of standing, and timers move between slots when the hero shifts so partial
     * steps still count.
     */
    private void checkWeakBlocked(float posY, boolean reset) {
        int[] weak = weakBlock;
        float[] weakt = weakT;
        // reset true is used when the hero is airborne: all three slots are emptied.
        if (reset) {
            for (int i = 0; i < weak.length; i++) {
                weak[i] = -999;
                weakt[i] = 0;
            }
            return;
        }
        // A tile column is kept only if that column has the "weak" property at the feet row;
        // otherwise its value becomes the -999 sentinel.
        int tile = tiledHelper.getTileY(posY);
        int left = tiledHelper.getTileX(boundingBox.x + 1);
        if (!tiledHelper.tileContainsProperty(left, tile, "weak")) left = -999;

        int right = tiledHelper.getTileX(boundingBox.x + boundingBox.width - 1);
        if (!tiledHelper.tileContainsProperty(right, tile, "weak")) right = -999;

        // Both edges on the same weak tile use the middle slot, inheriting the timer from
        // whichever side slot held that tile, and the side slots are cleared.
        if (left > -999 && left == right) {
            weak[1] = left;
            if (weak[2] == weak[1])
                weakt[1] = weakt[2];
            else if (weak[0] == weak[1])
                weakt[1] = weakt[0];
            if (weak[2] > -999 || weak[0] > -999) {
                weak[2] = -999;
                weak[0] = -999;
                weakt[2] = 0;
                weakt[0] = 0;
            }
        } else if (left == -999 && right > -999) {
            weak[1] = right;
        } else if (left > -999 && right == -999) {
            weak[1] = left;
        } else if (left > -999 && right > -999) {
            weak[0] = left;
            weak[2] = right;
            if (weak[0] == weak[1])
                weakt[0] = weakt[1];
            else if (weak[2] == weak[1]) {
                weakt[2] = weakt[1];
            }
            if (weak[1] > -999) {
                weak[1] = -999;
                weakt[1] = 0;
            }
        } else {
            weak[2] = -999;
            weak[0] = -999;
            weak[1] = -999;
            weakt[2] = 0;
            weakt[0] = 0;
            weakt[1] = 0;
        }

        // Every occupied slot accumulates frame time. At 0.35 s its tile is destroyed with the
        // weak-tile scatter effect and the slot is freed.
        for (int i = 0; i < weak.length; i++) {
            if (weak[i] > -999) {
                weakt[i] += delta;
                if (weakt[i] >= 0.35f) {
                    g.destroyBlock(weak[i], tile, g.weakScatterR, 0.2f);
                    g.playSound(a.breakWeakS, 1.0f);
                    weakt[i] = 0;
                    weak[i] = -999;
                }
            }
        }
    }

    private void checkSmashableTiles(int tileY) {
        // Probes the columns under the box centre and under both exact edges. Each destructible
        // one is broken and scores 50 at its tile centre.
        int mid = tiledHelper.getTileX(boundingBox.x + boundingBox.width / 2);
        if (tiledHelper.tileContainsProperty(mid, tileY, "destructible")) {
            g.playSound(a.blockS, 1);
            g.destroyBlock(mid, tileY, g.boxScatterR, 0.8f);
            g.addScore((g.worldLayer.getTileWidth() * (mid + 0.5f)), (g.worldLayer.getTileHeight() * (tileY + 0.5f)), 50);
        }
        int left = tiledHelper.getTileX(boundingBox.x);
        if (tiledHelper.tileContainsProperty(left, tileY, "destructible")) {
            g.playSound(a.blockS, 1);
            g.destroyBlock(left, tileY, g.boxScatterR, 0.8f);
            g.addScore(g.worldLayer.getTileWidth() * (left + 0.5f), g.worldLayer.getTileHeight() * (tileY + 0.5f), 50);
        }
        int right = tiledHelper.getTileX(boundingBox.x + boundingBox.width);
        if (tiledHelper.tileContainsProperty(right, tileY, "destructible")) {
            g.playSound(a.blockS, 1);
            g.destroyBlock(right, tileY, g.boxScatterR, 0.8f);
            g.addScore((g.worldLayer.getTileWidth() * (right + 0.5f)), (g.worldLayer.getTileHeight() * (tileY + 0.5f)), 50);
        }
    }

    private void checkRightSideTileCollision() {
        float right = boundingBox.x + boundingBox.width;
        // Checks the right edge at the feet, waist and head. On a hit, the right edge is snapped
        // to the left boundary of the blocking tile column.
        if (tiledHelper.tileContainsProperty(right, boundingBox.y, "blocked") || tiledHelper.tileContainsProperty(right, boundingBox.y + boundingBox.getHeight() / 2, "blocked") || tiledHelper.tileContainsProperty(right, boundingBox.y + boundingBox.getHeight(), "blocked"))
            boundingBox.x = tiledHelper.getTileX(right) * g.worldLayer.getTileWidth() - boundingBox.width;

    }

    private void checkLeftSideTileCollision() {
        // Mirror of the right-side check: the left edge is snapped to the right boundary of the
        // blocking column.
        if (tiledHelper.tileContainsProperty(boundingBox.x, boundingBox.y, "blocked") || tiledHelper.tileContainsProperty(boundingBox.x, boundingBox.y + boundingBox.getHeight() / 2, "blocked") || tiledHelper.tileContainsProperty(boundingBox.x, boundingBox.y + boundingBox.getHeight(), "blocked"))
            boundingBox.x = (tiledHelper.getTileX(boundingBox.x) + 1) * g.worldLayer.getTileWidth();
    }

    void checkRightSideCollision() {
        if (!canMove()) return;
        // Order matters: tiles, then platforms, coin boxes and pipes, then gates, then the map
        // edge. Each later step can override the earlier snap.
        checkRightSideTileCollision();
        Platform platform = platformCollision();
        if (platform != null) boundingBox.x = platform.boundingBox.x - boundingBox.width;
        CoinBox box = coinBoxCollision();
        if (box != null) boundingBox.x = box.boundingBox.x - boundingBox.width;
        Pipe pipe = pipeCollision();
        if (pipe != null) boundingBox.x = pipe.bounds.x - boundingBox.width;
        int tx = tiledHelper.getTileX(boundingBox.x + boundingBox.width);
        // A gate opens when a key with the matching id is held: the tile is removed and one key is
        // used. Without the key the gate acts as a wall.
        int[] info = horizontalLockedTileCollision(tx);
        int id = info[0];
        int tileY = info[1];
        if (id > -1) {
            if (keyObtained[id] > 0) {
                g.removeTile(tx, tileY);
                keyObtained[id]--;
                g.playSound(a.lockS, 1);
            } else
                boundingBox.x = tx * g.worldLayer.getTileWidth() - boundingBox.width;
        }
        // Keeps the box inside the right edge of the map, whose width is tile count times tile
        // width.
        if (boundingBox.x > g.worldLayer.getWidth() * g.worldLayer.getTileWidth() - boundingBox.width)
            boundingBox.x = g.worldLayer.getWidth() * g.worldLayer.getTileWidth() - boundingBox.width;
    }

    private int[] horizontalLockedTileCollision(int tx) {
        // Probes the feet, waist and head rows in that order and returns the first gate found as
        // {gate id, tile row}. A gate value that is not an integer throws NumberFormatException
        // from parseInt.
        if (tiledHelper.tileContainsProperty(tx, tiledHelper.getTileY(boundingBox.y), "gate")) {
            return new int[]{Integer.parseInt(tiledHelper.getTilePropertyValue(tx, tiledHelper.getTileY(boundingBox.y), "gate")), tiledHelper.getTileY(boundingBox.y)};
        } else if (tiledHelper.tileContainsProperty(tx, tiledHelper.getTileY(boundingBox.y + boundingBox.getHeight() / 2), "gate")) {
            return new int[]{Integer.parseInt(tiledHelper.getTilePropertyValue(tx, tiledHelper.getTileY(boundingBox.y + boundingBox.getHeight() / 2), "gate")), tiledHelper.getTileY(boundingBox.y + boundingBox.getHeight() / 2)};
        } else if (tiledHelper.tileContainsProperty(tx, tiledHelper.getTileY(boundingBox.y + boundingBox.getHeight()), "gate")) {
            return new int[]{Integer.parseInt(tiledHelper.getTilePropertyValue(tx, tiledHelper.getTileY(boundingBox.y + boundingBox.getHeight()), "gate")), tiledHelper.getTileY(boundingBox.y + boundingBox.getHeight())};
        }
        // {-1, -1} means no gate; callers test id > -1.
        return new int[]{-1, -1};
    }

    void checkLeftSideCollision() {
        // Same sequence as checkRightSideCollision, pushing out to the right of each obstacle.
        if (!canMove()) return;
        checkLeftSideTileCollision();
        Platform platform = platformCollision();
        if (platform != null) boundingBox.x = platform.boundingBox.x + platform.boundingBox.width;
        CoinBox box = coinBoxCollision();
        if (box != null) boundingBox.x = box.boundingBox.x + box.boundingBox.width;
        Pipe pipe = pipeCollision();
        if (pipe != null) boundingBox.x = pipe.bounds.x + pipe.bounds.width;
        // The gate column is taken at the left edge after the pushes above.
        int tx = tiledHelper.getTileX(boundingBox.x);

        int[] info = horizontalLockedTileCollision(tx);
        int id = info[0];
        int tileY = info[1];
        if (id > -1) {
            if (keyObtained[id] > 0) {
                g.removeTile(tx, tileY);
                keyObtained[id]--;
                g.playSound(a.lockS, 1);
            } else
                boundingBox.x = (tx + 1) * g.worldLayer.getTileWidth();
        }
        // Clamps to the left map edge at x = 0.
        if (boundingBox.x < 0)
            boundingBox.x = 0;

    }

    public boolean playerAlive() {
        return alive;
    }

    public void handleMultiTouch() {
        // Must be called before touch buttons work, because the pointer fields change only through
        // this adapter.
        Gdx.input.setInputProcessor(inputHandler);
    }

    private void move() {
        playerSpd = Physics.PLAYER_SPEED;
        // Shows all four arrows while swimming; on land, down is hidden and up triggers jumps
        // instead.
        if (inWater()) {
            setLowButtonAlpha(true);
            updateDive();
        } else {
            setLowButtonAlpha(false);
            updateJump();
        }
        moveAnim();
        moveVertically();
        updateShooting();
        // Restores the global animation speed that updateDive lowers, and drops the climb track
        // left over from a ladder.
        if (state.getTimeScale() != 1) state.setTimeScale(1);
        if (state.getCurrent(ANIM_CLIMB) != null)
            state.clearTrack(ANIM_CLIMB);
    }

    private void moveAnim() {
        // Off desktop, touch pointers and A/D steer. On desktop, arrow keys or A/D steer. In both
        // cases right wins when both directions are held.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            boolean moveRegular = false;
            if (rightPointer > -1 || Gdx.input.isKeyPressed(Input.Keys.D)) {
                moveRegular = true;
                moveRight();
            } else if (leftPointer > -1 || Gdx.input.isKeyPressed(Input.Keys.A)) {
                moveRegular = true;
                moveLeft();
            }
            if (!moveRegular && onGround && !inWater()) setAnimation("idle", true);
            return;
        }

        // Idle is shown only when no direction is held, the hero is on the ground and it is not
        // swimming.
        if (Gdx.input.isKeyPressed(Input.Keys.RIGHT) || Gdx.input.isKeyPressed(Input.Keys.D)
                || Gdx.input.isKeyPressed(Input.Keys.LEFT) || Gdx.input.isKeyPressed(Input.Keys.A)) {
            if (Gdx.input.isKeyPressed(Input.Keys.RIGHT) || Gdx.input.isKeyPressed(Input.Keys.D))
                moveRight();
            else if (Gdx.input.isKeyPressed(Input.Keys.LEFT) || Gdx.input.isKeyPressed(Input.Keys.A))
                moveLeft();
        } else if (onGround && !inWater()) setAnimation("idle", true);
    }

    private void updateDive() {
        boolean moveRegular = false;
        setAnimation("dive", true);
        if ((Gdx.input.isKeyPressed(Input.Keys.W) || upPointer > -1)) {
            moveRegular = true;
            moveUp();
        } else if (Gdx.input.isKeyPressed(Input.Keys.S) || downPointer > -1) {
            moveRegular = true;
            moveDown();
        }
        // The whole animation state slows to 0.2 while swimming up or down and runs at normal
        // speed when idle.
        if (!moveRegular)
            state.setTimeScale(1);
        else state.setTimeScale(0.2f);
    }

    private boolean jumpingAnimation() {
        // True while track 0 loops "jump" or while the hero is airborne off a ledge.
        return anim("jump", 0) || !onGround && offCliff;
    }

    private void updateJump() {
        // A held up button keeps calling jump() every frame except during a high jump; jump()
        // itself enforces the two-jump limit.
        if (Gdx.input.isKeyJustPressed(Input.Keys.SPACE) || (upPointer > -1 && !highJump))
            jump();

        // Holding jump during a ground jump extends it: between 0.15 and 0.28 s of hold, vertical
        // speed is held at 400 plus 3.5 times the frame boost. timesJumped becomes 2, so no air
        // jump follows. At 0.28 s, or on release, the extension ends.
        if ((Gdx.input.isKeyPressed(Input.Keys.SPACE) || upPointer > -1)) {
            if (jumping && highJump) {
                holdJumpTime += delta;
                jumpAlphaResetT = 0.15f;
                if (holdJumpTime >= 0.28f) {
                    highJump = false;
                    holdJumpTime = 0;
                }
                // For example, at 60 fps the frame boost is 350/60 ≈ 5.8, so the held speed is
                // about 420.
                if (holdJumpTime > 0.15f && holdJumpTime < 0.28f) {
                    timesJumped = 2;
                    velocityY = 400 + dtBasedExtraJump * 3.5f;
                }
            }
        } else {
            if (highJump) {
                holdJumpTime = 0;
                highJump = false;
            }
        }

        // The up button's target alpha returns to 0.4 once 0.15 s pass without a new jump or hold.
        if (jumpAlphaResetT <= 0) {
            g.buttonTarAlpha[Game.BTN_UP] = 0.4f;
        } else jumpAlphaResetT -= delta;
    }

    private void jump() {
        // At most two jumps before landing. The second is refused once the hero falls faster than
        // 300.
        if (timesJumped >= 2 || (timesJumped == 1 && velocityY <= -300)) return;
        // Only a jump from the ground can become a high jump.
        if (timesJumped == 0 && onGround) highJump = true;
        // Walking off a ledge uses up the first jump, so only one air jump is left.
        if (timesJumped == 0 && !onGround) timesJumped++;
        g.buttonTarAlpha[Game.BTN_UP] = 0.8f;
        jumpAlphaResetT = 0.15f;
        setAnimation("jump", false);
        jumping = true;
        onGround = false;
        g.playSound(a.jumpS, 0.30f);
        // Adds 350 times the frame time to the launch speed. For example, 0.0167 s gives 5.8, so
        // the launch speed is about 505.8.
        dtBasedExtraJump = delta * 350;
        velocityY = JUMP_VEL + dtBasedExtraJump;
        timesJumped++;
        fall = false;
    }

    private void moveLeft() {
        if (canMove()) {
            // Adds 100 per frame until the speed passes playerSpd, while moveHorizontally's
            // friction removes about 20% each frame.
            if (!(velocityX < -playerSpd)) velocityX -= 100;
            if (!jumping && !fall && !inWater()) setAnimation(powerSpeed() ? "run" : "walk", true);
            skel.setFlipX(true);
            // lastMovedRight is shared with the projectile direction in updateShooting.
            g.lastMovedRight = false;
            g.buttonTarAlpha[Game.BTN_LEFT] = 0.8f;
        }
    }

    private void moveRight() {
        if (canMove()) {
            if (!(velocityX > playerSpd)) velocityX += 100;
            if (!jumping && !fall && !inWater()) setAnimation(powerSpeed() ? "run" : "walk", true);
            skel.setFlipX(false);
            g.buttonTarAlpha[Game.BTN_RIGHT] = 0.8f;
            g.lastMovedRight = true;
        }
    }

    private void moveUp() {
        if (canMove()) {
            // Used in water and on ladders, with the same 100-per-frame step capped by playerSpd.
            if (!(velocityY > playerSpd)) velocityY += 100;
            g.buttonTarAlpha[Game.BTN_UP] = 0.8f;
        }
    }

    private void moveDown() {
        if (canMove()) {
            if (!(velocityY < -playerSpd)) velocityY -= 100;
            g.buttonTarAlpha[Game.BTN_DOWN] = 0.8f;
        }
    }

    public boolean canMove() {
        // Blocks all input and collision resolution while entering a pipe or portal, dead,
        // drowning, or on the victory screen.
        return !enterPipe && !enterPortal && alive && !drown && !g.victoryScreen;
    }

    public boolean anim(String anim, int track) {
        // Matches only looping entries, so one-shot animations never count as already playing.
        return state.getCurrent(track) != null && state.getCurrent(track).getLoop() && state.getCurrent(track).getAnimation().getName().equals(anim);
    }

    public void draw(float x, float y, float addT) {
        this.skel.setX(x);
        // Draws the skeleton 22 units below the given y; the pose is applied and world transforms
        // are computed before rendering.
        this.skel.setY(y - 22);
        state.apply(skel);
        skel.updateWorldTransform();
        m.renderer.draw(b, skel);
    }

    public void setSize(float size) {
        skel.findBone("root").setScaleX(size);
        skel.findBone("root").setScaleY(size);
    }

    public void setRotation(float angle) {
        // Writes the root bone only when the angle actually changes.
        if (getRotation() != angle)
            skel.findBone("root").setRotation(angle);
    }

    public float getRotation() {
        return skel.findBone("root").getRotation();
    }

    public void died(boolean restart, float force) {
        // Hazard deaths such as lethal tiles and drowning cost a life and, while lives remain,
        // start the 1.7 s drowning countdown that ends in a respawn at the last ground. The force
        // argument is unused on this path.
        if (restart) {
            // The drown guard makes one hazard cost one life, even though the lethal tile or empty
            // air is still touched on later frames.
            if (alive && !drown) {
                lives--;
                g.playSound(a.hurtS, 1);
                state.setAnimation(ANIM_HURT, "hurt", false);
                // With lives left the hero is only stunned; with none, alive turns false and
                // updateDeathAnimation takes over.
                if (lives > 0) {
                    drown = true;
                    inWaterT = 1.7F;
                    g.rumbleScreen(1, 80);
                    g.redOverlayT = 1;
                } else {
                    alive = false;
                    state.addEmptyAnimation(ANIM_HURT, 0.2f, 1);
                }
            }
        } else {
            // Ignored while immune, shielded, time-stopped or in a pipe or portal. force becomes the
            // knockback velocity; survivors get 1 s of immunity and a hop of 100.
            if (alive && immortalTimer <= 0 && !powerShield() && !powerFreeze() && !enterPipe && !enterPortal) {
                lives--;
                g.playSound(a.hurtS, 1);
                velocityX = force;
                state.setAnimation(ANIM_HURT, "hurt", false);
                if (lives > 0) {
                    g.rumbleScreen(1, 80);
                    immortalTimer = 1;
                    g.redOverlayT = 1;
                    velocityY = 100;
                    state.addEmptyAnimation(ANIM_HURT, 0.2f, 0.5f);
                } else {
                    state.addEmptyAnimation(ANIM_HURT, 0.2f, 1);
                    alive = false;
                    velocityY = 300;
                }
            }
        }
    }

    /**
     * Kills at once regardless of shield, freeze or immunity: lives drop to 0 and the hero is
     * knocked by dir sideways and 300 upward.
     */
    public void instantDead(float dir) {
        lives = 0;
        g.playSound(a.hurtS, 1);
        velocityX = dir;
        state.addAnimation(ANIM_HURT, "hurt", false, 0);
        alive = false;
        velocityY = 300;
    }

    public void reIncarnate() {
        // Revives with a single life and moves back to the saved ground spot. inWaterT is cleared
        // so a pending drowning countdown cannot fire later.
        reincarnate = true;
        setAnimation(0, "idle", true);
        lives = 1;
        immortalTimer = 3;
        gameOver = false;
        g.playSound(a.power_takeS, 1);
        setAnimation(ANIM_FX, "fx", false);
        // This call also sets immortalTimer to 1 and clears any drowning state.
        reachNearestBlocked();
        alive = true;
        inWaterT = 0;
    }

    public boolean isReincarnate() {
        return reincarnate;
    }

    private void reachNearestBlocked() {
        velocityY = 0;
        immortalTimer = 1;
        // Places the box centred on the saved tile column, with y = savePosY * tileHeight + height
        // / 2. For example, with 32-unit tiles, savePosX 4, savePosY 5 and a 35x55 box, x = 128 +
        // 16 - 17.5 = 126.5 and y = 160 + 27.5 = 187.5.
        float x = savePosX * g.worldLayer.getTileWidth() + (g.worldLayer.getTileWidth() / 2) - boundingBox.width / 2;
        float y = savePosY * g.worldLayer.getTileHeight() + boundingBox.height / 2;
        boundingBox.setX(x);
        boundingBox.setY(y);
        // Ends drowning and refills oxygen to capacity; the zero-duration empty animation clears
        // the hurt track.
        if (drown) {
            drown = false;
            oxyT = oxyTarT;
            state.addEmptyAnimation(ANIM_HURT, 0, 0);
        }
    }

    private void updateLastGround() {
        // No respawn point is saved in water or on "water" tiles, and none over weak tiles, which
        // would crumble away.
        if (inWater() || inLava()) return;
        if (tiledHelper.tileContainsProperty(boundingBox.x, boundingBox.y - 1, "weak") || tiledHelper.tileContainsProperty(boundingBox.x + boundingBox.width, boundingBox.y - 1, "weak"))
            return;
        // Prefers the column under the centre, then the left edge, then the right edge, whichever
        // has a blocked tile just below the feet.
        if (tiledHelper.tileContainsProperty(boundingBox.x + boundingBox.width / 2, boundingBox.y - 1, "blocked")) {
            savePosX = tiledHelper.getTileX(boundingBox.x + boundingBox.width / 2);
        } else if (tiledHelper.tileContainsProperty(boundingBox.x, boundingBox.y - 1, "blocked")) {
            savePosX = tiledHelper.getTileX(boundingBox.x);
        } else if (tiledHelper.tileContainsProperty(boundingBox.x + boundingBox.width, boundingBox.y - 1, "blocked")) {
            savePosX = tiledHelper.getTileX(boundingBox.x + boundingBox.width);
        }
        // The row is saved on every landing that reaches this line, even when none of the three
        // columns was blocked.
        savePosY = tiledHelper.getTileY(boundingBox.y);
    }

    public void reset() {
        state.clearTracks();
        state.setAnimation(0, "idle", true);
        setAnimation(ANIM_WINGS, "wings", true);
        velocityX = 0;
        drown = false;
        inWaterT = 0;
        // Oxygen capacity in seconds is 5 per upgrade level plus 10; for example, level 2 gives 20
        // s.
        oxyTarT = OXYGEN_AMOUNT * (m.menu.itemUnlock[Upgrade.ITEM_OXYGEN]) + 10;
        oxyT = oxyTarT;
        checkGround = true;
        for (int i = 0; i < 4; i++) {
            g.pwrUpT[i] = 0;
            g.buttonTarAlpha[Game.BTN_PWR0 + i] = 0.2f;
        }
        jumpAlphaResetT = 0;
        playerOnGround();
        enterPipe = false;
        enterPortal = false;
        for (int i = 0; i < 4; i++)
            keyObtained[i] = 0;
        velocityY = 0;
        alive = true;
        lives = 3;
        immortalTimer = 0;
        fadeTimer = 0;
        if (skel.getFlipY()) skel.setFlipY(false);
        // Clears tracks 1 to 5 after clearTracks and the wings setup above.
        for (int i = 1; i < 6; i++) state.clearTrack(i);
        bullets = 0;
        g.buttonTarAlpha[Game.BTN_SHOT] = 0;
    }

    public boolean inWater() {
        // Swimming means the feet centre is in a "dive_zone" tile of the back water layer and the
        // hero is alive, so a dead hero always falls under gravity.
        return tiledHelper.tileContainsProperty(g.waterBackLayer, boundingBox.x + boundingBox.width / 2, boundingBox.y, "dive_zone") && alive;
    }

    public boolean inLava() {
        return tiledHelper.tileContainsProperty(g.waterLayer, boundingBox.x + boundingBox.width / 2, boundingBox.y, "water");
    }

    public boolean underWorld() {
        // True when any corner of the box is on a "hidden" tile of the world layer.
        return tiledHelper.tileContainsProperty(g.worldLayer, boundingBox.x, boundingBox.y, "hidden") || tiledHelper.tileContainsProperty(g.worldLayer, boundingBox.x + boundingBox.width, boundingBox.y, "hidden") || tiledHelper.tileContainsProperty(g.worldLayer, boundingBox.x, boundingBox.y + boundingBox.height, "hidden") || tiledHelper.tileContainsProperty(g.worldLayer, boundingBox.x + boundingBox.width, boundingBox.y + boundingBox.height, "hidden");
    }

    public float getOxy() {
        // Remaining air as a fraction of capacity; oxyT may dip slightly below 0 on the frame that
        // kills.
        return oxyT / oxyTarT;
    }

    public boolean powerShield() {
        // Each power is active while its pwrUpT slot is above 0: slot 1 is shield, 0 magnet, 3
        // freeze and 2 speed.
        return g.pwrUpT[1] > 0;
    }

    public boolean powerMagnet() {
        return g.pwrUpT[0] > 0;
    }

    public boolean powerFreeze() {
        return g.pwrUpT[3] > 0;
    }

    public boolean powerSpeed() {
        return g.pwrUpT[2] > 0;
    }

}
