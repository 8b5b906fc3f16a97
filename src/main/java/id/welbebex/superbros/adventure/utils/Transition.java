package id.welbebex.superbros.adventure.utils;

import com.badlogic.gdx.utils.Array;

import id.welbebex.superbros.adventure.Main;
import id.welbebex.superbros.adventure.interfaces.TransitionListener;

/**
 * In-game fade overlay. start fades to black, holds for the blackout time, tells every listener
 * the status once, then fades back. A start while a transition runs is ignored.
 */
public class Transition {
    private Main main;
    private Array<TransitionListener> listeners = new Array<>();
    private float alpha, speed = 1f, blackoutTime, blackTimer;
    private int status;
    private boolean running, toBlack;

    // Built while Main is still creating its screens, so assets are only read when drawing.
    public Transition(Main main) {
        this.main = main;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setBlackoutTime(float blackoutTime) {
        this.blackoutTime = blackoutTime;
    }

    public void addListener(TransitionListener listener) {
        listeners.add(listener);
    }

    public void start(int status) {
        if (running) return;
        this.status = status;
        running = true;
        toBlack = true;
        blackTimer = 0;
    }

    public void update(float delta) {
        if (!running) return;
        if (toBlack) {
            alpha = Math.min(1f, alpha + delta * speed);
            if (alpha < 1f) return;
            blackTimer += delta;
            if (blackTimer < blackoutTime) return;
            toBlack = false;
            for (TransitionListener listener : listeners) listener.transitionDone(status);
        } else {
            alpha = Math.max(0f, alpha - delta * speed);
            if (alpha == 0f) running = false;
        }
    }

    public void draw() {
        if (alpha <= 0f) return;
        main.b.begin();
        main.b.setColor(1, 1, 1, alpha);
        main.b.draw(main.a.blackR, 0, 0, 800, 480);
        main.b.setColor(1, 1, 1, 1);
        main.b.end();
    }
}
