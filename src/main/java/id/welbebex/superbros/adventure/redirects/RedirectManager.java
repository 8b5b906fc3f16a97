package id.welbebex.superbros.adventure.redirects;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Back;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;

import id.welbebex.superbros.adventure.Main;
import id.welbebex.superbros.adventure.utils.BaseClass;
import id.welbebex.superbros.adventure.utils.Tweenable;

// SHOWS A CUSTOM REDIRECT AD
public class RedirectManager extends BaseClass {
    public static final boolean PORTRAIT = false;

    Rectangle customAdRect;
    Circle customAdClose;
    public Downloader downloader;
    public boolean active;
    Tweenable tween;
    private boolean hasShownRedirect, redirectReady;

    public RedirectManager(Main main) {
        super(main);

        downloader = new Downloader(main, this);

        // CUSTOM AD AREA
        customAdRect = new Rectangle();
        // THE AREAS USE THE SAME 800X480 SPACE THE OVERLAY IS DRAWN IN. THE CLOSE CIRCLE OVERLAPS
        // THE TOP-RIGHT CORNER OF THE RECTANGLE.
        customAdRect.set(91, 62, 599, 356);

        // CUSTOM CLOSE AD AREA
        customAdClose = new Circle();
        customAdClose.set(674, 402, 40);

        // TWEEN ANIMATION
        tween = new Tweenable();
    }

    public void update() {
        // IF REDIRECT READY AND ACTIVE AND JUST TOUCHED DO:
        if (redirectReady && active && Gdx.input.justTouched()) {
            // TAPS ARE IGNORED WHILE OPENING OR CLOSING, SO A SECOND TAP CANNOT RESTART THE CLOSE.
            if (tween.getX() != 1f) // ONLY APPEN IF TWEEN ANIMATION IS DONE
                return;

            // THIS DETECT IF PLAYER TOUCH ON REDIRECT AREA AND NOT TOUCH CLOSE AREA (INCASE TOUCH CLOSE BUT ALSO MEET TOUCH REDIRECT AREA)
            if (customAdRect.contains(m.x, m.y) && !customAdClose.contains(m.x, m.y)) {
                // KEYED BY PACKAGE NAME. ISREADY STAYS FALSE FOR IT FROM NOW ON.
                prefs.putBoolean(downloader.packageName, true); // IMPORTANT SAVE AS VISITED
                active = false; // DEACTIVATE REDIRECT UI LAYER
                m.menu.active = true; // ACTIVATE MENU UI LAYER
                communicator.openURL(); // OPEN REDIRECT URL
            } else if (customAdClose.contains(m.x, m.y)) { // CLOSE REDIRECT AREA
                // DEACTIVATE REDIRECT WITH ANIMATION
                Tween.to(tween, 0, .4f).target(0).delay(0).setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        active = false;
                        m.menu.active = true;
                    }
                }).ease(Back.IN).start(m.tweenManager);
            }
        }
    }

    public void show() { // SHOW REDIRECT DIALOG
        active = true; // ACTIVATE REDIRECT UI LAYER
        m.menu.active = false; // DEACTIVATE MENU LAYER
        hasShownRedirect = true; // MARK REDIRECT AS SHOWN
        tween.setX(0f); // RESET TWEEN VALUE TO 0
        // BACK.OUT OVERSHOOTS PAST 1 BEFORE SETTLING.
        Tween.to(tween, 0, .4f).target(1).delay(0).ease(Back.OUT).start(m.tweenManager); // ANIMATE TO 1
    }

    public void draw() {
        // NOTHING IS DRAWN UNTIL SETREDIRECTREADY(TRUE).
        if (active && redirectReady) {

            // BEGIN RENDERER
            b.begin();

            // DRAW BLACK BACKGROUND
            b.setColor(1f, 1f, 1f, Math.min(tween.getX(), .7f));
            // THE DIM LAYER STOPS AT 0.7 ALPHA.
            b.draw(a.blackR, 0, 0, 800, 480);
            b.setColor(1f, 1f, 1f, Math.min(tween.getX(), 1f));

            // DRAW THE REDIRECT AD
            b.draw(downloader.customAdR, 400 - downloader.customAdR.getRegionWidth() * 1.6f / 2f, tween.getX() * 200 - 172, downloader.customAdR.getRegionWidth() * 1.6f / 2f, downloader.customAdR.getRegionHeight() * 1.6f / 2f, downloader.customAdR.getRegionWidth() * 1.6f, downloader.customAdR.getRegionHeight() * 1.6f, tween.getX(), tween.getX(), 0f);

            // END RENDERER
            b.end();
        }
    }

    public void setRedirectReady(boolean ready) {
        this.redirectReady = ready;
    }

    public boolean isReady() {
        // READY ONLY IF NOT YET SHOWN THIS RUN AND THIS PACKAGE WAS NEVER TAPPED.
        return redirectReady && !hasShownRedirect && !prefs.contains(downloader.packageName);
    }
}
