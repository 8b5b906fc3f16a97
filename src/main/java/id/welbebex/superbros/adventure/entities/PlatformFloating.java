/*
 * A floating platform that sinks while the player stands on it and eases back up when the player
 * leaves, pushing the player out of any overlap. Its x is fixed at construction from grid
 * coordinates, and each update draws y toward staticY minus offset.
 */
package id.welbebex.superbros.adventure.entities;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import id.welbebex.superbros.adventure.blueprints.DynamicObject;
import id.welbebex.superbros.adventure.screens.Game;

public class PlatformFloating extends DynamicObject {
  public Rectangle boundingBox = new Rectangle();
  public boolean movePlayer;
  private float offset, staticY;

  public PlatformFloating(Game game, float x, float y) {
    super(game);

    // Grid cell to world units, 70 per cell and raised by 30: cell (3, 2) gives a 70 by 60 box at
    // (210, 170).
    boundingBox.set(x * 70, y * 70 + 30, 70, 60);
    staticY = boundingBox.y;
  }

  @Override
  public void draw() {
    b.draw(a.floatingR, boundingBox.x, boundingBox.y,
            a.getTextureWidth(a.floatingR) / 2f, a.getTextureHeight(a.floatingR) / 2f,
            a.getTextureWidth(a.floatingR),
            a.getTextureHeight(a.floatingR),
            1, 1, 0);
  }
  @Override
  public void update(float deltaTime) {
    // The sideways push runs before the vertical move and its check.
    checkPlayerHorizontal();
    updateY(deltaTime);
    // Sink while the player stands on it; the new offset applies from the next frame
    if (movePlayer) {
      offset = 20;
      g.player.boundingBox.y = boundingBox.y + boundingBox.height;
      movePlayer = false;
    } else {
      offset = 0;
    }
  }

  private void updateY(float deltaTime) {
    // Covers deltaTime * 15 of the remaining gap each frame: at 1/60 s that is a quarter.
    boundingBox.y = MathUtils.lerp(boundingBox.y, staticY - offset, deltaTime * 15);
    checkPlayerVertical();
  }

  /**
   * A player whose centre is above the platform's centre goes on top, otherwise directly below.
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
   * Pushes the player to whichever side its centre is on.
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
  public void drawDebug() {

  }
}
