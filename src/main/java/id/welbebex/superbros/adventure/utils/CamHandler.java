/*
 * Moves a camera smoothly toward a target and keeps its view inside the level bounds. It also
 * drives a second parallax camera that follows at 80% of the main camera's motion.
 */
package id.welbebex.superbros.adventure.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class CamHandler {

    private OrthographicCamera cam;

    private OrthographicCamera pCam;

    private float prevCamX, prevCamY, camDeltaX, camDeltaY;
    private float camOffsetX;
    private float camOffsetY;
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;

    Vector2 lerp = new Vector2();
    Vector2 lerpZoom = new Vector2();

    Vector2 lerpTarget = new Vector2();
    Vector2 lerpZoomTarget = new Vector2();

    Vector2 pCamTarget = new Vector2();

    public CamHandler(OrthographicCamera cam) {
        this.cam = cam;
        pCam = new OrthographicCamera();
        pCam.setToOrtho(false, 800, 480);
        // This is the fraction of the screen size left over past a multiple of 800×480. For
        // example, a width of 1000 gives 200/800 = 0.25, which is subtracted after the position is
        // rounded down.
        camOffsetX = Gdx.graphics.getWidth() % 800 / 800f;
        camOffsetY = Gdx.graphics.getHeight() % 480 / 480f;

    }

    /**
     * Places both cameras at a position at once, with no easing, and resets the tracked motion so
     * the next update sees no jump.
     */
    public void setValues(float x, float y, float zoom) {
        cam.position.x = prevCamX = x;
        cam.position.y  = prevCamY = y;
        camDeltaX = camDeltaY = 0;
        pCam.position.set(cam.position.x, cam.position.y, 0);
        pCamTarget.set(pCam.position.x, pCam.position.y);
        lerp.x = lerpTarget.x = prevCamX = x;
        lerp.y = lerpTarget.y = prevCamY = y;
        lerpZoom.x = lerpZoomTarget.x = zoom;
    }

    public void setScreenLimits(float minX, float maxX, float minY, float maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    public void setTarget(float x, float y, float zoom) {
        lerpTarget.x = x;
        lerpTarget.y = y;
        lerpZoomTarget.x = zoom;
    }

    public OrthographicCamera getCam() {
        return cam;
    }

    public OrthographicCamera getParallaxCam() {
        return pCam;
    }

    /**
     * The parallax camera follows only how far the main camera actually moved after clamping. A
     * 10-unit move shifts it 8 units, so the background appears to scroll more slowly.
     */
    void updateParallax() {
        camDeltaX = cam.position.x - prevCamX;
        camDeltaY = cam.position.y - prevCamY;
        prevCamX = cam.position.x;
        prevCamY = cam.position.y;
        pCamTarget.x += camDeltaX*0.8f;
        pCamTarget.y += camDeltaY*0.8f;
        pCam.position.x = (int) pCamTarget.x - camOffsetX;
        pCam.position.y = (int) pCamTarget.y - camOffsetY;
        pCam.update();
    }

    /**
     * This is the horizontal distance the main camera moved during the last update.
     */
    public float getMove() {
        return camDeltaX;
    }

    public boolean moveRight() {
        return camDeltaX > 0;
    }

    /**
     * Each call covers 6.5% of the remaining distance to the target, so the easing speed depends
     * on how often update is called. The bounds must be applied before the parallax step so it
     * follows the clamped position.
     */
    public void update() {
        lerp.lerp(lerpTarget, 0.065f);
        lerpZoom.lerp(lerpZoomTarget, 0.065f);
        cam.position.x = (int) lerp.x - camOffsetX;
        cam.position.y = (int) lerp.y - camOffsetY;
        limits();
        updateParallax();
        cam.update();
    }

    /**
     * The bounds stay at zero until setScreenLimits is called. Half the viewport, scaled by zoom,
     * is kept between the camera centre and each edge so the view never shows past the limits.
     */
    void limits() {
        float effectiveViewportWidth = cam.viewportWidth / 2 * cam.zoom;
        float effectiveViewportHeight = cam.viewportHeight / 2 * cam.zoom;

        cam.position.x = MathUtils.clamp(cam.position.x, minX + effectiveViewportWidth - camOffsetX + 1, maxX - effectiveViewportWidth - camOffsetX);
        cam.position.y = MathUtils.clamp(cam.position.y, minY + effectiveViewportHeight - camOffsetY + 1, maxY - effectiveViewportHeight - camOffsetY);
    }

}
