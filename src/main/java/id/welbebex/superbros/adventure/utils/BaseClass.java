/*
 * Base for classes that need the shared objects held by Main, which the constructor copies into
 * fields so subclasses need not reach through main for each one.
 */
package id.welbebex.superbros.adventure.utils;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import id.welbebex.superbros.adventure.Main;
import id.welbebex.superbros.adventure.interfaces.Communicator;

public class BaseClass {

    protected Main m;

    protected SpriteBatch b;
    protected Assets a;
    protected Communicator communicator;
    protected Preferences prefs;

    protected BaseClass(Main main) {
        this.m = main;
        this.b = main.b;
        this.a = main.a;
        this.communicator = main.communicator;
        this.prefs = main.prefs;
    }

}
