/*
 * Pipe links the player to another pipe: it pushes the player into itself and then passes along
 * the centre of a destination pipe. The constructor fixes a 140×140 trigger box and a push
 * direction from the map object. While the player overlaps the box with enterPipe set, update
 * nudges the player along that direction and sets movePlayer. Once triggered is set, update pulls
 * the player toward the pipe's centre. When the player is vertically centred, update hands over
 * the target pipe's centre and starts the PIPE overlay. triggered clears as soon as the player
 * leaves the box.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import id.welbebex.superbros.adventure.blueprints.DynamicObject;
import id.welbebex.superbros.adventure.screens.Game;

public class Pipe extends DynamicObject {

    /**
     * Id of the destination pipe; getTargetPosition looks for the pipe in g.objects whose id
     * equals this value.
     */
    private int target;
    private float forceX, forceY;

    private int id;
    public boolean triggered;
    public boolean movePlayer;

    Rectangle bounds = new Rectangle();

    public Pipe(Game game, MapObject object) {
        super(game);
        Rectangle rectangle = ((RectangleMapObject) object).getRectangle();
        // The map rectangle supplies only the corner; the box is always 140 by 140 whatever size
        // the rectangle has in the map.
        bounds.set(rectangle.x, rectangle.y, 140.0F, 140.0F);

        String type = object.getProperties().get("type", String.class);
        // "target" is read as a string and must parse as an int, while "id" is read directly as an
        // Integer.
        target = Integer.parseInt(object.getProperties().get("target", String.class));
        id = object.getProperties().get("id", Integer.class);

        // "right"/"left" set only forceX and "up"/"down" set only forceY, so each pipe pushes
        // along one axis; any other type leaves both at 0 and the player is not displaced.
        switch (type) {
            case "right":
                forceX = 1f;
                break;
            case "left":
                forceX = -1f;
                break;
            default:
                forceX = 0;
                break;
        }

        switch (type) {
            case "up":
                forceY = 1f;
                break;
            case "down":
                forceY = -1f;
                break;
            default:
                forceY = 0;
                break;
        }
    }

    public void triggered() {
        triggered = true;
    }

    public boolean isTrigger() {
        return triggered;
    }

    @Override
    public void update(float delta) {
        if (triggered) {
            if (movePlayer) {
                Vector2 next = new Vector2(g.player.getPosition());
                // The lerp factor is delta * 3, so at delta 1/60 it is 0.05 and the player covers
                // 5% of the remaining distance each frame, slowing as it nears the centre.
                next.lerp(new Vector2(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2), delta * 3);
                g.player.setPosition(next.x, next.y);
            }
            // Arrival is judged on the y axis alone, within 1 unit of the box centre. The
            // handed-over target position is null when no pipe carries the target id.
            if (Math.abs(g.player.getPosition().y - (bounds.y + bounds.height / 2)) < 1) {
                movePlayer = false;
                g.player.targetPosition = getTargetPosition();
                g.overlay.start(Game.PIPE);
            }
            // triggered is reset only here, once the player's box no longer overlaps the pipe, so
            // a triggered pipe keeps running this branch until the player has left.
            if (!Intersector.overlaps(g.player.boundingBox, bounds))
                triggered = false;
            return;
        }
        if (g.player.enterPipe) {
            if (Intersector.overlaps(g.player.boundingBox, bounds)) {
                Vector2 next = new Vector2(g.player.getPosition());
                // Each overlapping frame moves the player 3 units along the push direction, e.g. 3
                // units down per frame for a "down" pipe.
                next.x += forceX * 3;
                next.y += forceY * 3;
                g.player.setPosition(next.x, next.y);
                movePlayer = true;
            } else if (movePlayer) {
                movePlayer = false;
                g.player.enterPipe = false;
            }
        } else {
            movePlayer = false;
        }
    }


    @Override
    public void draw() {

    }

    @Override
    public void drawDebug() {
        debug.rect(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    /**
     * @return the center of the pipe whose id matches this pipe's target, or null if there is none.
     */
    private Vector2 getTargetPosition() {
        for(Object temp : g.objects) {
            if(temp instanceof Pipe) {
                Pipe pipe = (Pipe) temp;
                if(pipe.getId() == target) {
                    Rectangle r = pipe.bounds;
                    return new Vector2(r.x + r.width / 2, r.y + r.height / 2);
                }
            }
        }
        return null;
    }

    public int getId() {
        return id;
    }

}
