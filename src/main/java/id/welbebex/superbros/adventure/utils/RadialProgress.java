package id.welbebex.superbros.adventure.utils;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

/**
 * Draws the part of a region that a clock hand sweeps from 12 o'clock through percent * 360
 * degrees, clockwise unless counterClockwise is set. Draws inside an open batch, in its colour.
 */
public class RadialProgress {
    private TextureRegion region;
    private float x, y, width, height;
    private boolean counterClockwise;
    private float percent = 1f;
    private float[] vertices = new float[20];
    private float[] angles = new float[4];

    public RadialProgress(TextureRegion region, float x, float y, float width, float height, boolean counterClockwise) {
        this.region = region;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.counterClockwise = counterClockwise;
    }

    public void setPercent(float percent) {
        this.percent = MathUtils.clamp(percent, 0f, 1f);
    }

    public void draw(SpriteBatch b) {
        float end = percent * MathUtils.PI2;
        // The rectangle's edges are straight between its corners, so one triangle from the centre
        // covers each step between these angles exactly.
        float corner = MathUtils.atan2(width, height);
        angles[0] = corner;
        angles[1] = MathUtils.PI - corner;
        angles[2] = MathUtils.PI + corner;
        angles[3] = MathUtils.PI2 - corner;
        float from = 0;
        for (int i = 0; i < 4 && from < end; i++) {
            float to = Math.min(angles[i], end);
            triangle(b, from, to);
            from = to;
        }
        if (from < end) triangle(b, from, end);
    }

    private void triangle(SpriteBatch b, float from, float to) {
        float color = b.getPackedColor();
        float cx = x + width / 2, cy = y + height / 2;
        vertex(0, cx, cy, color);
        vertex(1, edgeX(from) + cx, edgeY(from) + cy, color);
        vertex(2, edgeX(to) + cx, edgeY(to) + cy, color);
        vertex(3, edgeX(to) + cx, edgeY(to) + cy, color);
        b.draw(region.getTexture(), vertices, 0, 20);
    }

    // Where the hand at this angle meets the rectangle, relative to the centre.
    private float scale(float angle) {
        float dx = Math.abs(MathUtils.sin(angle)), dy = Math.abs(MathUtils.cos(angle));
        return Math.min(dx > 0 ? width / 2 / dx : Float.MAX_VALUE, dy > 0 ? height / 2 / dy : Float.MAX_VALUE);
    }

    private float edgeX(float angle) {
        return (counterClockwise ? -1 : 1) * MathUtils.sin(angle) * scale(angle);
    }

    private float edgeY(float angle) {
        return MathUtils.cos(angle) * scale(angle);
    }

    // The region's own corners are read here, so a flip made after construction is honoured.
    private void vertex(int i, float px, float py, float color) {
        int o = i * 5;
        vertices[o] = px;
        vertices[o + 1] = py;
        vertices[o + 2] = color;
        vertices[o + 3] = region.getU() + (px - x) / width * (region.getU2() - region.getU());
        vertices[o + 4] = region.getV2() + (py - y) / height * (region.getV() - region.getV2());
    }
}
