/*
 * Shakes an orthographic camera around the fixed center (240, 400) and puts it back there
 * afterwards. rumbleScreen() starts a shake, and update() must be called each frame to move the
 * camera and count down. stop() ends the shake early.
 */
package id.welbebex.superbros.adventure.utils;

import com.badlogic.gdx.graphics.OrthographicCamera;

import java.util.Random;

public class ScreenShaker {
    private Random gen;
    private OrthographicCamera cam;

    private float rumbleT;
    private float totalRumbleT;
    private float rumblePower;

    public ScreenShaker(OrthographicCamera cam) {
        this.gen = new Random();
        this.cam = cam;
    }

    public void update(float delta) {
        if (rumbleT > 0) {
            // Strength decays linearly with remaining time. For example, power 10 with half the
            // time left gives 5, so each axis lands at a random offset in [-5, 5) from the center.
            float rumbleP = rumblePower * (rumbleT / totalRumbleT);
            float y = gen.nextFloat();
            y -= 0.5f;
            y *= 2f * rumbleP;
            y += 400f;

            cam.position.x = gen.nextFloat();
            cam.position.x -= 0.5f;
            cam.position.x *= 2f * rumbleP;
            cam.position.x += 240;

            cam.position.y = y;
            cam.update();

            rumbleT -= delta;

            if (rumbleT <= 0) {
                // The flag makes the next update() run the else branch, which recenters the camera
                // once.
                resetScreen = true;
            }
        } else {
            if (resetScreen) {
                // back to the camera's resting center
                resetScreen = false;
                cam.position.x = 240;
                cam.position.y = 400;
                cam.update();
            }
        }
    }

    private boolean resetScreen;

    public void rumbleScreen(float time, float power) {
        // A request shorter than the shake still running is ignored, so a weak, brief shake cannot
        // cut off a longer one.
        if (time >= rumbleT) {
            rumblePower = power;
            totalRumbleT = time;
            rumbleT = time;
        }
    }

    public void stop() {
        rumbleT = 0;
        resetScreen = true;
    }
}
