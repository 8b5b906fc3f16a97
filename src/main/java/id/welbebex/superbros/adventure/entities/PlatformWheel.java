/*
 * A wheel of child platforms spaced evenly around the centre of an ellipse, all turning together
 * at one shared angle. The constructor reads tile_width, speed, start, clockwise and child from
 * the map object. Each update advances rotDegre once, then every PlatformChild moves to its own
 * point on the orbit through moveCircle and calculateOrbit. A child pushes an overlapping player
 * out and, when its movePlayer flag is set, carries the player for that frame. Drawing covers each
 * child's spoke, tiles and dot, then the hub on top, and all of it is culled by a circle around
 * the wheel.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.EllipseMapObject;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Ellipse;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import id.welbebex.superbros.adventure.blueprints.DynamicObject;
import id.welbebex.superbros.adventure.screens.Game;

import java.util.ArrayList;

public class PlatformWheel extends DynamicObject {
  /**
   * One entry for each of the count children, built in the constructor.
   */
  public ArrayList<PlatformChild> child;
  private Circle drawBound;
  private float distanceCenter, centerX, centerY,
          speed, offset, rotDegre;
  private boolean clockWise;
  /**
   * count is the number of children and sets their angular spacing.
   */
  private int tile_width, count;
  private TextureRegion[] texture;

  public PlatformWheel(Game game, MapObject mapObject) {
    super(game);

    drawOrder = -1;
    texture = a.platformTextureR;
    tile_width = Integer.parseInt(mapObject.getProperties().get("tile_width", String.class));
    float width = a.getTextureWidth(texture[0]) * tile_width;
    float height = a.getTextureHeight(texture[0]) / 2f;

    Ellipse circle = ((EllipseMapObject) mapObject).getEllipse();
    distanceCenter = circle.width / 2f;
    // Shifted by half the platform size so that a box at (centerX, centerY) is centred on the
    // ellipse.
    centerX = circle.x + circle.width / 2f - width / 2f;
    centerY = circle.y + circle.height / 2f - height / 2f;
    speed = Float.parseFloat(mapObject.getProperties().get("speed", String.class));
    // Path speed becomes degrees per second, scaled by 280 over the circumference, so larger
    // wheels turn more slowly for the same value.
    speed = speed / circle.circumference() * 280;
    offset = Float.parseFloat(mapObject.getProperties().get("start", String.class));
    clockWise = Boolean.parseBoolean(mapObject.getProperties().get("clockwise").toString());
    count = (mapObject.getProperties().get("child", Integer.class));
    rotDegre = 90;

    drawBound = new Circle();
    // Culling circle centred on the ellipse itself, reaching past the orbit by half a platform.
    drawBound.set(circle.x + circle.width / 2f, circle.y + circle.height / 2f,
            distanceCenter + width / 2f);

    child = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      child.add(new PlatformChild(i, width, height));
    }
  }

  private void moveCircle(PlatformChild c) {
    Vector2 position = calculateOrbit(c.degree);
    c.setX(position.x);
    c.setY(position.y);
  }

  private Vector2 calculateOrbit(float degree) {
    // A child's angle is the wheel angle minus start plus its own spacing; with start 0, child 0
    // begins straight above the centre.
    float radians = (float) Math.toRadians(rotDegre - offset + degree);
    double X = (distanceCenter * Math.cos(radians)) + centerX;
    double Y = (distanceCenter * Math.sin(radians)) + centerY;

    return new Vector2((float) X, (float) Y);
  }

  @Override
  public void draw() {
    if (skipDraw(drawBound)) return;
    // Adding back half the platform size gives the ellipse centre: the height is half the texture
    // height, so a quarter of the texture height is half the platform height.
    float centerPlatformX = centerX + a.getTextureWidth(texture[0]) * tile_width / 2f;
    float centerPlatformY = centerY + a.getTextureHeight(texture[0]) / 4f;

    for (PlatformChild c : child) {
      c.draw(centerPlatformX,centerPlatformY);
    }

    // The hub is drawn last, over the spokes, centred on the wheel and turned by rotDegre about
    // its own middle.
    b.draw(a.wheelBase, centerPlatformX - a.getTextureWidth(a.wheelBase) / 2f,
            centerPlatformY - a.getTextureHeight(a.wheelBase) / 2f, a.getTextureWidth(a.wheelBase) / 2f,
            a.getTextureHeight(a.wheelBase) / 2f,
            a.getTextureWidth(a.wheelBase),
            a.getTextureHeight(a.wheelBase),
            1.0f, 1.0f,
            rotDegre
    );
  }

  @Override
  public void drawDebug() {
    for (PlatformChild c : child) {
      c.drawDebug();
    }

    debug.circle(drawBound.x, drawBound.y, drawBound.radius);
  }

  @Override
  public void update(float deltaTime) {
    // Advanced once here so every child in the loop below uses the same angle.
    rotDegre += deltaTime * speed * (clockWise ? -1 : 1);

    for (PlatformChild c : child) {
      c.update();
    }
  }

  public class PlatformChild {
    public Rectangle boundingBox = new Rectangle();
    public boolean movePlayer;
    private float degree;

    PlatformChild(int num, float width, float height) {
      // Children sit at the orbit centre until their first update places them.
      boundingBox.set(centerX, centerY, width, height);
      // Even spacing: with 7 children the step is about 51.4 degrees.
      degree = num * (360f / count);
    }

    public void update() {
      float x = boundingBox.x;

      moveCircle(this);

      // The carry step: the player's x follows this child's x change and its feet rest on the top.
      if (movePlayer) {
        float differenceX = boundingBox.x - x;

        g.player.velocityY = 0;
        g.player.boundingBox.x += differenceX;
        g.player.boundingBox.y = boundingBox.y + boundingBox.height;

        g.player.platformWheelCollision();

        movePlayer = false;
      }
    }

    private void setY(float y) {
      boundingBox.y = y;
      checkPlayerVertical();
    }

    private void setX(float x) {
      boundingBox.x = x;
      checkPlayerHorizontal();
    }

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

    private void draw(float centerPlatformX, float centerPlatformY) {
      // Spoke pieces are 70 units long starting 40 from the centre: a radius of 200 needs ceil(160
      // / 70) = 3.
      int segment = (int) Math.ceil((distanceCenter - 40) / 70);
      // The spoke texture points up at rotation zero, and orbit angle 90 is straight up, so 90 is
      // subtracted.
      float rotation = degree + rotDegre - offset - 90;

      for (int i = 0; i < segment; i++) { // Branch
        // Each piece sits correction above the centre with its origin moved down by the same
        // amount, so every piece turns about the wheel centre.
        float correction = i * 70 + 50;
        b.draw(a.wheelBranch, centerPlatformX - a.getTextureWidth(a.wheelBranch) / 2f,
                centerPlatformY - a.getTextureHeight(a.wheelBranch) / 2f + correction,
                a.getTextureWidth(a.wheelBranch) / 2f,
                a.getTextureHeight(a.wheelBranch) / 2f - correction,
                a.getTextureWidth(a.wheelBranch),
                a.getTextureHeight(a.wheelBranch) + 2,
                1.0f, 1.0f,
                rotation
        );
      }

      // Tiles as on the moving platform: 35 below the box, one world tile width apart, all
      // texture[0].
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

      // Dot centred on this child's box.
      b.draw(a.wheelDot, boundingBox.x + boundingBox.width / 2f - a.getTextureWidth(a.wheelDot) / 2f,
              boundingBox.y + boundingBox.height / 2f - a.getTextureHeight(a.wheelDot) / 2f,
              a.getTextureWidth(a.wheelDot),
              a.getTextureHeight(a.wheelDot));
    }

    private void drawDebug() {
      debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }
  }
}
