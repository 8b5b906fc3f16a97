/*
 * Moves one platform either through a loop of polygon vertices at constant speed or around the
 * centre of an ellipse, and keeps the player from overlapping it. The constructor picks the mode
 * from isEllipse and reads tile_width and speed from the map object's properties, plus start and
 * clockwise for orbits. Each update moves the bounding box through setX and setY, and each of
 * these pushes an overlapping player out on the side where its centre lies. If movePlayer was set
 * beforehand, the player is then carried by the platform's horizontal change and placed on its
 * top. Polygon movement runs newPoint, moveInLine and calculatePath; orbit movement runs
 * moveCircle and calculateOrbit.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.EllipseMapObject;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.math.Ellipse;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import id.welbebex.superbros.adventure.blueprints.DynamicObject;
import id.welbebex.superbros.adventure.screens.Game;

public class PlatformDynamic extends DynamicObject {
  /**
   * update reads and clears movePlayer, so a true value carries the player for one frame only.
   */
  public boolean movePlayer, moveRight, horizontal;
  public Rectangle boundingBox = new Rectangle();
  private String type;
  private TextureRegion[] texture = a.platformTextureR;
  private int tile_width;
  // Moving
  private boolean isEllipse, moving;
  /**
   * Along polygon edges this is units per second; for an ellipse the constructor rescales it to
   * degrees per second.
   */
  float speed;
  /**
   * elapsed holds the last deltaTime; distance, the direction and the start and end values
   * describe the current polygon edge.
   */
  private float elapsed = 0.02f, distance,
          directionX, directionY, startX, startY, endX, endY;
  private float[] point;
  /**
   * Index of the x of the vertex being moved to; its y is at target + 1.
   */
  private int target;
  // Orbit
  private float distanceCenter, centerX, centerY,
          offset, rotDegre;
  private boolean clockWise;

  public PlatformDynamic(Game game, MapObject mapObject, boolean isEllipse) {
    super(game);

    tile_width = Integer.parseInt(mapObject.getProperties().get("tile_width", String.class));
    // The box spans tile_width textures across and is half a texture high.
    float width = a.getTextureWidth(texture[0]) * tile_width;
    float height = a.getTextureHeight(texture[0]) / 2f;
    this.isEllipse = isEllipse;

    if (!isEllipse) { // Polygon
      speed = Float.parseFloat(mapObject.getProperties().get("speed", String.class));

      point = ((PolygonMapObject) mapObject).getPolygon().getTransformedVertices();
      target = 0;
      // The box starts centred on the first vertex, and newPoint then aims it at the second.
      boundingBox.set(point[target] - width / 2f, point[target + 1] - height / 2f,
              width, height);

      newPoint();
    } else { //Ellipse
      Ellipse circle = ((EllipseMapObject) mapObject).getEllipse();
      distanceCenter = circle.width / 2f;
      // Half the platform size is subtracted so that a box at (centerX, centerY) has its middle on
      // the ellipse centre; the orbit radius is half the ellipse width only.
      centerX = circle.x + circle.width / 2f - width / 2f;
      centerY = circle.y + circle.height / 2f - height / 2f;
      boundingBox.set(centerX, centerY, width, height);

      speed = Float.parseFloat(mapObject.getProperties().get("speed", String.class));
      // Dividing by the circumference turns a path speed into an angular one scaled by 280: speed
      // 100 on an orbit of circumference 1000 gives 28 degrees per second.
      speed = speed / circle.circumference() * 280;
      offset = Float.parseFloat(mapObject.getProperties().get("start", String.class));
      clockWise = Boolean.parseBoolean(mapObject.getProperties().get("clockwise").toString());
      // Starting at 90 degrees with start 0 puts the platform straight above the centre.
      rotDegre = 90;
    }
  }

  @Override
  public void update(float deltaTime) { // make some change in X, so player can move with it
    // Position before moving, used to find how far a rider must be carried.
    float x = boundingBox.x;

    if (isEllipse) { // Ellipse
      // Clockwise orbits count the angle down.
      rotDegre += deltaTime * speed * (clockWise ? -1 : 1);
      moveCircle();
    } else { // Polygon
      elapsed = deltaTime;
      moveInLine();
    }

    if (movePlayer) {
      // Carry the rider: stop its vertical speed, shift it by the platform's x change and rest its
      // feet on the platform top.
      float differenceX = boundingBox.x - x;
      g.player.velocityY = 0;
      g.player.boundingBox.x += differenceX;
      g.player.boundingBox.y = boundingBox.y + boundingBox.height;
      g.player.platformDynamicCollision();

      movePlayer = false;
    }
  }

  private void newPoint() {
    // Steps by two to the next vertex pair and wraps to zero after the last one: with 8 floats,
    // target 6 becomes 6 + 2 - 8 = 0.
    target += target >= point.length - 2 ? 2 + -point.length : 2; // loop index
    // The edge starts at the box centre, which matches the vertex just reached because the box is
    // snapped there before this call.
    startX = boundingBox.x + boundingBox.width / 2f;
    startY = boundingBox.y + boundingBox.height / 2f;
    endX = point[target];
    endY = point[target + 1];
    distance = (float) Math.sqrt(Math.pow((endX - startX), 2) + Math.pow((endY - startY), 2));
    // Unit direction, so the step in calculatePath depends only on speed and elapsed.
    directionX = (endX - startX) / distance;
    directionY = (endY - startY) / distance;
    moving = true;
  }

  private void moveInLine() {
    if (moving) {
      Vector2 position = calculatePath();
      setX(position.x);
      setY(position.y);
      // Distance covered from the edge start; once it reaches the edge length, the box snaps onto
      // the end vertex and the next edge begins in the same frame.
      double travelled = Math.sqrt(Math.pow((boundingBox.x + boundingBox.width / 2f - startX), 2)
              + Math.pow((boundingBox.y + boundingBox.height / 2f - startY), 2));
      if (travelled >= distance) {
        setX(endX - boundingBox.width / 2f);
        setY(endY - boundingBox.height / 2f);
        moving = false;
        newPoint();
      }
    }
  }

  private Vector2 calculatePath() {
    // The step uses this update's deltaTime, so speed 100 moves 100 units per second.
    float x = directionX * speed * elapsed + boundingBox.x;
    float y = directionY * speed * elapsed + boundingBox.y;
    return new Vector2(x, y);
  }

  private void moveCircle() {
    Vector2 position = calculateOrbit();
    setX(position.x);
    setY(position.y);
  }

  private Vector2 calculateOrbit() {
    // Angle is rotDegre minus start: rotDegre 90 and start 0 give cos 0 and sin 1, so x = centerX
    // and y = centerY + radius.
    float radians = (float) Math.toRadians(rotDegre - offset);
    double X = (distanceCenter * Math.cos(radians)) + centerX;
    double Y = (distanceCenter * Math.sin(radians)) + centerY;

    return new Vector2((float) X, (float) Y);
  }

  /**
   * Each axis is set and checked separately, so setX pushes the player sideways before the y move
   * is applied.
   */
  private void setY(float y) {
    boundingBox.y = y;
    checkPlayerVertical();
  }

  private void setX(float x) {
    boundingBox.x = x;
    checkPlayerHorizontal();
  }

  /**
   * Resolves overlap vertically: a player whose centre is above the platform's centre is put on
   * top, otherwise directly below.
   */
  private void checkPlayerVertical() {
    if (Intersector.overlaps(boundingBox, g.player.boundingBox)) {
      if (g.player.boundingBox.y + g.player.boundingBox.height / 2f >
              boundingBox.y + boundingBox.height / 2f) {
        g.player.boundingBox.y = boundingBox.y + boundingBox.height;
      } else {
        g.player.boundingBox.y = boundingBox.y - g.player.boundingBox.height;
      }
    }

  }
  /**
   * Resolves overlap sideways, pushing the player to whichever side its centre is on.
   */
  private void checkPlayerHorizontal() {
    if (Intersector.overlaps(boundingBox, g.player.boundingBox)) {
      if (g.player.boundingBox.x + g.player.boundingBox.width / 2f <
              boundingBox.x + boundingBox.width / 2f) {
        g.player.boundingBox.x = boundingBox.x - g.player.boundingBox.width;
      } else {
        g.player.boundingBox.x = boundingBox.x + boundingBox.width;
      }
    }
  }

  @Override
  public void draw() {
    // skipDraw decides from the bounding box whether drawing is skipped.
    if (skipDraw(boundingBox)) return;

    // Tiles are drawn 35 units below the box, each one world tile width further right; left,
    // middle and right all use texture[0] here.
    if (type == null) { // Custom
      if (tile_width > 1) {
        for (int i = 0; i < tile_width; i++) {
          if (i == 0) { // Left
            b.draw(texture[0], boundingBox.x, boundingBox.y - 35,
                    a.getTextureWidth(texture[0]), a.getTextureHeight(texture[0]));
          } else if (i < tile_width - 1) { // Middle
            b.draw(texture[0], boundingBox.x + i * g.worldLayer.getTileWidth(), boundingBox.y - 35,
                    a.getTextureWidth(texture[0]), a.getTextureHeight(texture[0]));
          } else { // Right
            b.draw(texture[0], boundingBox.x + i * g.worldLayer.getTileWidth(), boundingBox.y - 35,
                    a.getTextureWidth(texture[0]), a.getTextureHeight(texture[0]));
          }
        }
      } else {
        b.draw(texture[0], boundingBox.x, boundingBox.y - 35,
                a.getTextureWidth(texture[0]), a.getTextureHeight(texture[0]));
      }
    } else { // Platform Type
      switch (type) {
        case "wood":
          for (int i = 0; i < tile_width; i++) {
            if (i == 0) { // Left
              b.draw(texture[6], boundingBox.x, boundingBox.y - 35,
                      a.getTextureWidth(texture[1]), a.getTextureHeight(texture[1]));
            } else if (i < tile_width - 1) { // Middle
              b.draw(texture[7], boundingBox.x + i * g.worldLayer.getTileWidth(), boundingBox.y  - 35,
                      a.getTextureWidth(texture[2]), a.getTextureHeight(texture[2]));
            } else { // Right
              b.draw(texture[8], boundingBox.x + i * g.worldLayer.getTileWidth(), boundingBox.y - 35,
                      a.getTextureWidth(texture[3]), a.getTextureHeight(texture[3]));
            }
          }
          break;
        case "stone":
          for (int i = 0; i < tile_width; i++) {
            if (i == 0) { // Left
              b.draw(texture[9], boundingBox.x, boundingBox.y - 35,
                      a.getTextureWidth(texture[1]), a.getTextureHeight(texture[1]));
            } else if (i < tile_width - 1) { // Middle
              b.draw(texture[10], boundingBox.x + i * g.worldLayer.getTileWidth(), boundingBox.y - 35,
                      a.getTextureWidth(texture[2]), a.getTextureHeight(texture[2]));
            } else { // Right
              b.draw(texture[11], boundingBox.x + i * g.worldLayer.getTileWidth(), boundingBox.y - 35,
                      a.getTextureWidth(texture[3]), a.getTextureHeight(texture[3]));
            }
          }
          break;
      }
    }
  }

  @Override
  public void drawDebug() {
    // Outlines the collision box.
    debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
  }
}
