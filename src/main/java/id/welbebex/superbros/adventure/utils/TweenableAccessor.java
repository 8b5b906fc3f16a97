/*
 * Lets the tween engine animate a Tweenable's x and y as one pair. tweenType is ignored, so every
 * tween reads and writes both values.
 */
package id.welbebex.superbros.adventure.utils;

import aurelienribon.tweenengine.TweenAccessor;

public class TweenableAccessor implements TweenAccessor<Tweenable> {


    @Override
    public int getValues(Tweenable target, int tweenType, float[] returnValues) {
        returnValues[0] = target.getX();
        returnValues[1] = target.getY();
        // 2 tells the engine how many slots of returnValues were filled.
        return 2;
    }

    @Override
    public void setValues(Tweenable target, int tweenType, float[] newValues) {
        target.setX(newValues[0]);
        target.setY(newValues[1]);

    }

}
