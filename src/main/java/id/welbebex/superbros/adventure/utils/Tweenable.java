package id.welbebex.superbros.adventure.utils;

/**
 * Value holder moved by the tween engine through TweenableAccessor. Readers use x as a 0..1 scale
 * or alpha; both values start at 0.
 */
public class Tweenable {
    private float x, y;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
