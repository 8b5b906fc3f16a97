/*
 * Platform is a moving platform defined by a map rectangle, in one of two modes. A rail platform
 * shuttles its bounding box between startPoint and endPoint, horizontally or vertically. A "down"
 * platform sinks while the player stands on it off a cliff and rises back to its rest height. Each
 * update first computes a signed per-frame step (actualSpeed), then moves the box, then pushes the
 * player out of any overlap. If movePlayer is true at update time, the player is shifted by the
 * same step. draw renders the rail first (rail platforms only), then the platform tiles chosen by
 * type, culling both through skipDraw.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import id.welbebex.superbros.adventure.blueprints.DynamicObject;
import id.welbebex.superbros.adventure.screens.Game;

public class Platform extends DynamicObject {

    /**
     * The current moving direction of the platform. True means it is moving right.
     */
    public boolean moveRight;
    /**
     * Carry request for the current frame; update and the sinking branch of moveVertical reset it
     * to false, so it only has effect if set again before each update.
     */
    public boolean movePlayer;
    public boolean moveUp;
    public boolean horizontal;

    public boolean down;
    public Rectangle boundingBox = new Rectangle();
    private TextureRegion[] texture = a.platformTextureR;
    private String type;
    float speed;
    private float velocityY;
    private int actualSpeed;
    /**
     * Rail limits along the moving axis. For a down platform startPoint is the rest height and
     * endPoint is unused.
     */
    private float endPoint, startPoint;
    /**
     * Width in tiles; stays 0 for down platforms because the constructor returns before reading
     * it.
     */
    private int tile_width;

    /**
     * Creates a platform from a rectangle map object, reading its type, speed, direction, width and offset
     * from the object's properties. A "down" platform only needs the speed; other platforms move back and
     * forth along the rectangle, horizontally or vertically.
     *
     * @param game        the overall game reference
     * @param mapObject   the rectangle map object defining the platform
     */
    public Platform(Game game, MapObject mapObject) {
        super(game);

        Rectangle obj = ((RectangleMapObject) mapObject).getRectangle();

        if (mapObject.getProperties().containsKey("type")) {
            type = String.valueOf(mapObject.getProperties().get("type"));
        }
        // "speed" and "down" are read as strings; speed must be present and parse as a float, and
        // a missing "down" parses as false.
        speed = Float.parseFloat(mapObject.getProperties().get("speed", String.class));
        down = Boolean.parseBoolean(mapObject.getProperties().get("down", String.class));

        if (down) {
            startPoint = obj.y + 35.0F;
            // A down platform is a fixed 140 by 35 box resting 35 units above the map rectangle's
            // y.
            boundingBox.set(obj.x, obj.y + 35.0F, 140.0F, 35.0F);
            return;
        }

        tile_width = mapObject.getProperties().get("tile_width", Integer.class);
        // For rail platforms the "vertical" property is required: it is unboxed from a Boolean, so
        // a missing value throws.
        horizontal = !mapObject.getProperties().get("vertical", Boolean.class);
        int offset = Integer.parseInt(mapObject.getProperties().get("offset", String.class));

        if (horizontal) {
            startPoint = obj.x;
            // endPoint keeps the platform's right edge inside the rectangle, e.g. with a 700-wide
            // rectangle, tile_width 2 and 70-unit tiles, the left edge travels from x to x + 560.
            endPoint = obj.x + obj.width - tile_width * game.worldLayer.getTileWidth();
        } else {
            startPoint = obj.y - 35.0F;
            endPoint = obj.y + obj.height - 35.0F;
        }

        if (horizontal) {
            // offset shifts the starting position along the rail by whole tiles; the box is always
            // 35 units high.
            boundingBox.set(obj.x + offset * game.worldLayer.getTileWidth(), obj.y + 35.0F, tile_width * game.worldLayer.getTileWidth(), 35.0F);
        } else {
            boundingBox.set(obj.x, startPoint + offset * game.worldLayer.getTileHeight(), tile_width * game.worldLayer.getTileWidth(), 35.0F);
        }
        velocityY = 0;
        drawOrder = -1;
    }


    /**
     * Moves the platform and resolves collisions with the player.
     * <p>
     * A player marked as standing on the platform is carried along horizontally by the platform's speed.
     */
    @Override
    public void update(float deltaTime) {
        if (down) {
            // For down platforms the step is clamped to at most 270 and is then used as a
            // multiplier on velocityY rather than as a distance.
            actualSpeed = (int) Math.min(270.0F, MathUtils.ceil(speed * deltaTime));
            moveVertical(deltaTime);
            checkPlayerVerticalCollision();
            return;
        }

        // MathUtils.ceil rounds the step up, so any positive speed moves at least 1 unit per
        // frame, e.g. speed 120 at delta 1/60 gives 2. The sign then follows the current
        // direction.
        int moveSpeed = MathUtils.ceil(speed * deltaTime);
        actualSpeed = (horizontal && moveRight) || (!horizontal && moveUp) ? moveSpeed : -moveSpeed;

        if (horizontal) {
            moveHorizontal();
            checkPlayerHorizontalCollision();
        } else {
            moveVertical(deltaTime);
            checkPlayerVerticalCollision();
        }

        // The player is carried by the same step the platform just took. The side-collision check
        // matches the direction of travel so the carried player is stopped by walls.
        if (movePlayer) {
            g.player.boundingBox.x += actualSpeed;
            if (actualSpeed > 0) {
                g.player.checkRightSideCollision();
            } else {
                g.player.checkLeftSideCollision();
            }
            movePlayer = false;
        }
    }

    private void moveVertical(float delta) {
        Rectangle box = boundingBox;
        if (down) {
            if (movePlayer && g.player.offCliff) {
                if (velocityY > 0) velocityY = 0;
                // lerp(15 * delta, 0, delta) equals 15 * delta * (1 - delta), about 0.236 at delta
                // 1/60, so downward velocity builds up frame by frame. Any upward velocity is
                // cancelled first.
                velocityY -= MathUtils.lerp(15.0F * delta, 0, delta);
                movePlayer = false;
            } else if (box.y < startPoint) {
                // Below its rest height the platform accelerates upward by 2 * delta per frame
                // until velocityY reaches 1, and snaps back to rest if the player is in lava.
                if (velocityY < 1) {
                    velocityY += (delta * 2);
                }
                if (g.player.inLava()) {
                    velocityY = 0;
                    box.y = startPoint;
                }
            } else if (box.y > startPoint) {
                velocityY = 0;
                box.y = startPoint;
            }
            // The final displacement is velocityY times actualSpeed, e.g. velocityY -0.5 with a
            // step of 4 moves the box down 2 units.
            box.y += velocityY * actualSpeed;
        } else if (moveUp) {
            box.y += actualSpeed;
            if (box.y >= endPoint) {
                box.y = endPoint;
                moveUp = false;
            }
        } else {
            box.y += actualSpeed;
            if (box.y <= startPoint) {
                box.y = startPoint;
                moveUp = true;
            }
        }
    }

    private void moveHorizontal() {
        if (moveRight) {
            boundingBox.x += actualSpeed;
            // Overshooting a limit is clamped back onto it before the direction flips, e.g. x 559
            // plus a step of 2 against endPoint 560 ends at 560 moving left.
            if (boundingBox.x >= endPoint) {
                boundingBox.x = endPoint;
                moveRight = false;
            }
        } else {
            boundingBox.x += actualSpeed;
            if (boundingBox.x <= startPoint) {
                boundingBox.x = startPoint;
                moveRight = true;
            }
        }
    }

    private void checkPlayerVerticalCollision() {
        if (Intersector.overlaps(boundingBox, g.player.boundingBox)) {
            // Centres decide the side: if the player's vertical centre is above the platform's,
            // the player is placed on top; otherwise the player is placed underneath.
            boolean playerAbove = g.player.boundingBox.y + g.player.boundingBox.height / 2 > boundingBox.y + boundingBox.height / 2;
            if (playerAbove) {
                g.player.boundingBox.y = boundingBox.y + boundingBox.height;

                if (moveUp) {
                    g.player.velocityY = 0;
                }
                g.player.playerOnGround();
            } else {
                // Below the platform the player is set 1 unit clear of it; upward velocity and all
                // jump state are reset, so hitting the underside ends the jump.
                g.player.boundingBox.y = boundingBox.y - g.player.boundingBox.getHeight() - 1;

                if (g.player.velocityY > 0) {
                    g.player.velocityY = 0;
                    g.player.jumping = false;
                    g.player.highJump = false;
                    g.player.highJumpFrame = 0;
                }
            }
        }
    }

    private void checkPlayerHorizontalCollision() {
        if (Intersector.overlaps(boundingBox, g.player.boundingBox)) {
            // The player is pushed out to whichever side its horizontal centre lies on, flush with
            // that edge of the box.
            boolean playerRight = g.player.boundingBox.x + g.player.boundingBox.width / 2 > boundingBox.x + boundingBox.width / 2;
            if (playerRight) {
                g.player.boundingBox.x = boundingBox.x + boundingBox.width;
            } else {
                g.player.boundingBox.x = boundingBox.x - g.player.boundingBox.width;
            }
        }
    }

    /**
     * @return the determined moving speed of the platform.
     */
    public int getSpeed() {
        return actualSpeed;
    }

    @Override
    public void draw() {
        TextureRegion[] region = texture;

        if (!down) {
            // The rail is culled with a rectangle 70 units thick spanning the full travel
            // distance.
            float railLength = Math.abs(endPoint - startPoint);
            if (horizontal) {
                Rectangle target = new Rectangle(startPoint, boundingBox.y, railLength, 70.0F);
                if(!skipDraw(target)) {
                    // The rail starts at the platform's centre at startPoint. The far end cap is
                    // mirrored by drawing it with a negative width.
                    b.draw(a.railWayR, startPoint + boundingBox.width / 2, boundingBox.y - 30.0F, railLength, a.getTextureHeight(a.railWayR));
                    b.draw(a.railEndR, (startPoint + boundingBox.width / 2) - a.getTextureWidth(a.railEndR) + 10, boundingBox.y - 30.0F, a.getTextureWidth(a.railEndR), a.getTextureHeight(a.railEndR));
                    b.draw(a.railEndR, (endPoint + boundingBox.width / 2) + a.getTextureWidth(a.railEndR) - 10, boundingBox.y - 30.0F, -a.getTextureWidth(a.railEndR), a.getTextureHeight(a.railEndR));
                }
            } else {
                Rectangle target = new Rectangle(boundingBox.x, startPoint, 70.0F, railLength);
                if(!skipDraw(target)) {
                    // The vertical rail is the horizontal texture rotated 90 degrees about its
                    // centre. The -railLength/2 and +railLength/2 offsets put that centre on the
                    // rail's midpoint.
                    b.draw(a.railWayR, boundingBox.x + boundingBox.width / 2 - railLength / 2, (startPoint - boundingBox.height / 2) + railLength / 2 - 10, railLength / 2, a.getTextureHeight(a.railWayR) / 2, railLength, a.getTextureHeight(a.railWayR), 1, 1, 90);
                    b.draw(a.railEndR, boundingBox.x + boundingBox.width / 2 - a.getTextureWidth(a.railEndR) / 2, (startPoint - boundingBox.height / 2) - a.getTextureHeight(a.railEndR) / 2 - 10 + 20, a.getTextureWidth(a.railEndR) / 2, a.getTextureHeight(a.railEndR) / 2, a.getTextureWidth(a.railEndR), a.getTextureHeight(a.railEndR), 1, 1, 90);
                    b.draw(a.railEndR, boundingBox.x + boundingBox.width / 2 + a.getTextureWidth(a.railEndR) / 2, (endPoint - boundingBox.height / 2) + a.getTextureHeight(a.railEndR) / 2 - 10 - 20, a.getTextureWidth(a.railEndR) / 2, a.getTextureHeight(a.railEndR) / 2, a.getTextureWidth(a.railEndR), -a.getTextureHeight(a.railEndR), 1, 1, -90);
                }
            }
        }

        if (skipDraw(boundingBox))
            return;

        b.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        if(down) {
            // A down platform always draws two copies of region[1], the second one tile width to
            // the right. Tiles are drawn 35 units below the box's y.
            b.draw(region[1], boundingBox.x, boundingBox.y - 35.0F, a.getTextureWidth(region[1]), a.getTextureHeight(region[1]));
            b.draw(region[1], boundingBox.x + g.worldLayer.getTileWidth(), boundingBox.y - 35.0F, a.getTextureWidth(region[1]), a.getTextureHeight(region[1]));
            return;
        }
        if (type != null) {
            switch (type) {
                case "wood":
                    // Wood uses regions 6, 7 and 8 for the left, middle and right tiles; stone
                    // uses 9, 10 and 11. Sizes come from regions 1 to 3. With tile_width 1 only
                    // the left tile is drawn, and any other type draws no tiles.
                    for(int i = 0; i < tile_width; i++) {
                        if(i == 0) {
                            b.draw(region[6], boundingBox.x, boundingBox.y - 35.0F, a.getTextureWidth(region[1]), a.getTextureHeight(region[1]));
                        } else if(i < (tile_width - 1)){
                            b.draw(region[7], boundingBox.x + i * g.worldLayer.getTileWidth(), boundingBox.y - 35.0F, a.getTextureWidth(region[2]), a.getTextureHeight(region[2]));
                        } else {
                            b.draw(region[8], boundingBox.x + i * g.worldLayer.getTileWidth(), boundingBox.y - 35.0F, a.getTextureWidth(region[3]), a.getTextureHeight(region[3]));
                        }
                    }
                    break;
                case "stone":
                    for(int i = 0; i < tile_width; i++) {
                        if(i == 0) {
                            b.draw(region[9], boundingBox.x, boundingBox.y - 35.0F, a.getTextureWidth(region[1]), a.getTextureHeight(region[1]));
                        } else if(i < (tile_width - 1)){
                            b.draw(region[10], boundingBox.x + i * g.worldLayer.getTileWidth(), boundingBox.y - 35.0F, a.getTextureWidth(region[2]), a.getTextureHeight(region[2]));
                        } else {
                            b.draw(region[11], boundingBox.x + i * g.worldLayer.getTileWidth(), boundingBox.y - 35.0F, a.getTextureWidth(region[3]), a.getTextureHeight(region[3]));
                        }
                    }
                    break;
            }
        } else {
            // An untyped platform repeats region[0] for every tile and adds a wheel dot centred on
            // the box.
            if (tile_width > 1) {
                for(int i = 0; i < tile_width; i++) {
                    if(i == 0) {
                        b.draw(region[0], boundingBox.x, boundingBox.y - 35.0F, a.getTextureWidth(region[0]), a.getTextureHeight(region[0]));
                    } else if(i < (tile_width - 1)){
                        b.draw(region[0], boundingBox.x + i * g.worldLayer.getTileWidth(), boundingBox.y - 35.0F, a.getTextureWidth(region[0]), a.getTextureHeight(region[0]));
                    } else {
                        b.draw(region[0], boundingBox.x + i * g.worldLayer.getTileWidth(), boundingBox.y - 35.0F, a.getTextureWidth(region[0]), a.getTextureHeight(region[0]));
                    }
                }
            } else {
                b.draw(region[0], boundingBox.x, boundingBox.y - 35.0F, a.getTextureWidth(region[0]), a.getTextureHeight(region[0]));
            }
            b.draw(a.wheelDot, boundingBox.x + boundingBox.width / 2 - a.getTextureWidth(a.wheelDot)/2, boundingBox.y + boundingBox.height / 2 - a.getTextureHeight(a.wheelDot)/2, a.getTextureWidth(a.wheelDot), a.getTextureHeight(a.wheelDot));
        }

    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }
}
