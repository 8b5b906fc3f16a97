package id.welbebex.superbros.adventure.utils;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import id.welbebex.superbros.adventure.Main;
import id.welbebex.superbros.adventure.interfaces.Communicator;

/**
 * Copies the shared references from Main once, when it is constructed.
 */
public class BaseClass {

    protected Main main;

    protected SpriteBatch batch;
    protected Assets assets;
    protected Communicator communicator;
    protected Preferences prefs;

    protected BaseClass(Main main) {
        this.main = main;
        this.batch = main.batch;
        this.assets = main.assets;
        this.communicator = main.communicator;
        this.prefs = main.prefs;
    }

}
