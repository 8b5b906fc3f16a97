/*
 * Runs the game loop in a fixed 800x480 virtual space. It loads assets, then switches between the
 * menu and a level by fading through black, and draws dialogs and redirect popups on top. Each
 * frame render caps the step, maps touch into virtual coordinates, fades music, advances the fade
 * and updates and draws the active screen. Screen changes go through chgScreen, which only sets a
 * target, and updateTransitions, which swaps screens once the overlay is fully black. It also
 * keeps the coin score in preferences and relays reward video requests and results through a
 * RewardCallback.
 */
package id.welbebex.superbros.adventure;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.esotericsoftware.spine.SkeletonRenderer;

import id.welbebex.superbros.adventure.entities.Hero;
import id.welbebex.superbros.adventure.interfaces.Communicator;
import id.welbebex.superbros.adventure.redirects.RedirectManager;
import id.welbebex.superbros.adventure.screens.Game;
import id.welbebex.superbros.adventure.screens.Select;
import id.welbebex.superbros.adventure.utils.Assets;
import id.welbebex.superbros.adventure.utils.CamHandler;
import id.welbebex.superbros.adventure.utils.Dialog;
import id.welbebex.superbros.adventure.utils.Tweenable;
import id.welbebex.superbros.adventure.utils.TweenableAccessor;

import java.util.Locale;
import java.util.Random;

public class Main extends ApplicationAdapter {
    /**
     * game features - toggle these on and off to enable or disable
     */
    public static final boolean REDIRECTS_ACTIVE = false;
    private static final boolean TEST_LEVEL = false; // launch game straight into a level to test

    public Communicator communicator;
    private static final int LEVEL_TO_TEST = 0;
    private boolean skipUpdate = false;
    public CamHandler camHandler;

    public SpriteBatch b;
    /**
     * Touch position in the 800x480 virtual space with y measured from the bottom, refreshed at
     * the start of each render.
     */
    public float x, y;
    public boolean justTouched;
    public boolean isTouched;
    public Hero player;
    public TweenManager tweenManager;
    public TweenManager tweenDialog;
    public SkeletonRenderer renderer;
    public Assets a;
    public Game game;
    /**
     * Starts at 0, LOADING, as an unset int; newScreen holds the target that the next fade to
     * black switches to.
     */
    private int screen;
    /**
     * GAME_FROM_VICTORY is only a request value: setNewScreen turns it into GAME without reloading
     * the level.
     */
    private static final int
            LOADING = 0,
            GAME = 1,
            GAME_FROM_VICTORY = 4;
    public static final int MENU = 2;
    public Select menu;
    private int newScreen;
    public Preferences prefs;
    public Random gen;

    public float musicVolume = 0.5f;
    private boolean gameLoaded = false;
    /**
     * Decreases by the frame step on each frame the back key is not held; nothing in this class
     * resets it.
     */
    public float backDelay;

    public ShapeRenderer debug;
    RedirectManager redirects;
    private float redirectT;
    private Dialog dialog;
    /**
     * Seconds until a rating prompt may show; it starts at 100 and counts down only while the app
     * is unrated.
     */
    private float rateTimer;
    private GlyphLayout glyphLayout;
    private float transitionAlpha;
    private float transitionTarAlpha;
    private float blackTimer;

    public Main(Communicator communicator) {
        this.communicator = communicator;
        gen = new Random();
        rateTimer = 100;
    }

    /**
     * Returns true at most once per countdown: when the timer is below zero it rearms to between
     * 200 and 499 s, since nextInt(300) gives 0 to 299.
     */
    public boolean showRatePrompt() {
        if (rateTimer < 0) {
            rateTimer = gen.nextInt(300) + 200;
            return true;
        }
        return false;
    }


    @Override
    public void create() {
        renderer = new SkeletonRenderer();
        prefs = Gdx.app.getPreferences("classicplatformsuperbros");

        b = new SpriteBatch();
        // All drawing through b uses 800x480 units, whatever the real screen size.
        b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);

        a = new Assets(b);


        debug = new ShapeRenderer();
        redirects = new RedirectManager(this);

        // Must be registered before any tween on Tweenable objects is started.
        Tween.registerAccessor(Tweenable.class, new TweenableAccessor());
        tweenManager = new TweenManager();
        tweenDialog = new TweenManager();

        OrthographicCamera cam = new OrthographicCamera();
        cam.setToOrtho(false, 800, 480);
        camHandler = new CamHandler(cam);
        cam.zoom = 1;


        game = new Game(this);
        menu = new Select(this);

        // Back and menu keys are caught so the game handles them itself; resume sets this again.
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setCatchMenuKey(true);
        dialog = new Dialog(this, b);
        glyphLayout = new GlyphLayout();

    }

    @Override
    public void render() {
        // Caps the step at 1/30 s, so after a 0.2 s stall everything advances 0.033 s instead of
        // jumping.
        float dT = Math.min(0.033333335f, Gdx.graphics.getDeltaTime());
        x = Gdx.input.getX() * 800f / Gdx.graphics.getWidth();
        // Input y runs from the top, so it is flipped; on a 1600x960 display a touch at (400, 240)
        // maps to (200, 360).
        y = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 480f / Gdx.graphics.getHeight();
        justTouched = Gdx.input.justTouched();
        isTouched = Gdx.input.isTouched();

        if (!Gdx.input.isKeyPressed(Input.Keys.BACK)) backDelay -= dT;


        Game game = this.game;

        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);


        // Volume moves toward musicVolume at 0.25 per second and is clamped so it never
        // overshoots; from 0 to 0.5 takes 2 s. settings[0] is the music switch.
        if (a.activeMusic != null) {
            boolean musicOn = menu.settings[Select.MUSIC];
            if (musicOn) {
                if (a.activeMusic.getVolume() < musicVolume) {
                    a.activeMusic.setVolume(a.activeMusic.getVolume() + dT / 4);
                    if (a.activeMusic.getVolume() > musicVolume)
                        a.activeMusic.setVolume(musicVolume);
                } else if (a.activeMusic.getVolume() > musicVolume) {
                    a.activeMusic.setVolume(a.activeMusic.getVolume() - dT / 4);
                    if (a.activeMusic.getVolume() < musicVolume)
                        a.activeMusic.setVolume(musicVolume);
                }
            }
            boolean playing = a.activeMusic.isPlaying();
            if (musicOn && !playing) a.activeMusic.play();
            if (!musicOn && playing) a.activeMusic.pause();
        }
        // Fades stay frozen while skipUpdate is set, so a pending screen switch waits too.
        if (!skipUpdate) updateTransitions(dT);
        if (screen != LOADING) {
            // Counts only after loading; redirects may appear once 1.5 s have passed and the
            // manager is ready.
            redirectT += dT;
            if (redirectT > 1.5f && redirects.isReady())
                redirects.show();
        }
        switch (screen) {
            case LOADING:
                a.update(dT);
                if (a.done) {
                    // Setting newScreen as well keeps the two equal, so setNewScreen leaves the
                    // menu alone until chgScreen asks for another screen.
                    newScreen = MENU;
                    this.screen = MENU;
                    postConstruct();
                }
                break;
            case GAME:
                if (!skipUpdate && !dialog.hasDialog() && !redirects.active) {
                    // Updates wait for postConstruct and for the player's bounding box; drawing
                    // goes on regardless.
                    if (gameLoaded && player.boundingBox != null) game.update(dT);
                }
                game.draw();
                break;
            case MENU:
                if (!skipUpdate && !dialog.hasDialog() && !redirects.active) {
                    menu.update(dT);
                }
                menu.draw();
                break;
        }
        //draw transitions
        if (transitionAlpha > 0) drawTransitionOverlay();
        //top UI pieces
        if (!dialog.hasDialog()) {
            // While a dialog is open, tweenManager is not advanced, so screen tweens pause while
            // tweenDialog and the dialog run.
            tweenManager.update(dT);
            redirects.update();
            redirects.draw();
        } else {
            tweenDialog.update(dT);
            dialog.update(dT);
            dialog.draw();
        }
        // The rating countdown advances only while the game reports the app unrated.
        if (!game.ratedApp) rateTimer -= dT;


    }

    /**
     * The projection is set again so the overlay covers the whole 800x480 view, whatever
     * projection the screen left on b.
     */
    private void drawTransitionOverlay() {
        b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        b.begin();
        b.setColor(1, 1, 1, transitionAlpha);
        b.draw(a.blackR, 0, 0, 800, 480);
        b.end();
    }

    /**
     * Shortens values of 1000 and up to one decimal plus a suffix: 1500 gives exp 1 and 1.5K, and
     * 2,500,000 gives exp 2 and 2.5M. Smaller values, zero and negatives come back unchanged as
     * text. The default locale sets the decimal mark.
     */
    public String convertScore(long value) {
        long divisor = 1000;
        String score;

        if (value < divisor) {
            score = "" + value;
            return score;
        }
        // exp is the floor of the base-1000 logarithm; exp 1 selects K, the first suffix
        // character.
        int exp = (int) (Math.log(value) / Math.log(divisor));
        score = String.format(Locale.getDefault(), "%.1f%c",
                value / Math.pow(divisor, exp),
                "KMGTPE".charAt(exp - 1));
        return score;
    }

    /**
     * Runs once the overlay has been black for 0.1 s; does nothing if the target equals the
     * current screen.
     */
    private void setNewScreen() {
        if (screen != newScreen) {
            if (newScreen == GAME_FROM_VICTORY) {
                // Returning from victory restores the player's size and continues the current
                // level without calling loadLevel.
                player.setSize(1f);
                screen = GAME;
                return;
            }
            screen = newScreen;

            switch (screen) {
                case GAME:
                    // Loads the level the menu selected and clears the menu's loading flag.
                    game.loadLevel(menu.levelToLoad);
                    menu.loadingWorld = false;
                    break;
                case MENU:
                    menu.load();
                    break;
            }
        }
    }

    /**
     * Runs when the fade reaches black, while screen still names the old screen; only the menu has
     * resources freed here.
     */
    private void disposeLastScreen() {
        switch (screen) {
            case MENU:
                menu.dispose();
        }
    }

    /**
     * Alpha moves 2 units per second: 0.5 s to black, a 0.1 s hold counted by blackTimer, then 0.5
     * s back to clear. Clamping to the target makes the exact 1f test below dependable.
     */
    private void updateTransitions(float dT) {
        if (transitionAlpha < transitionTarAlpha) {
            transitionAlpha += dT * 2;
            if (transitionAlpha >= transitionTarAlpha) {
                transitionAlpha = transitionTarAlpha;
                disposeLastScreen();
            }
        } else if (transitionAlpha > transitionTarAlpha) {
            transitionAlpha -= dT * 2;
            if (transitionAlpha <= transitionTarAlpha) {
                transitionAlpha = transitionTarAlpha;
            }
        }
        if (transitionAlpha == 1f) {
            blackTimer += dT;
            // blackTimer is not cleared here; chgScreen resets it, and alpha drops below 1 on the
            // next update.
            if (blackTimer >= 0.1f) {
                setNewScreen();
                transitionTarAlpha = 0;
            }
        }

    }

    /**
     * transition to a new screen by fading to black
     */
    public void chgScreen(int newScreen) {
        // Calling again before the switch replaces the target screen.
        this.newScreen = newScreen;
        blackTimer = 0;
        transitionTarAlpha = 1;
    }


    /**
     * Runs once, when assets finish loading. The saved score is read first, and the player is
     * created before the dialog, game and menu finish their setup. The view then starts fully
     * black and fades in.
     */
    private void postConstruct() {
        getScore();

        player = new Hero(this);

        dialog.postConstruct();
        game.postConstruct();
        menu.postConstruct();
        transitionAlpha = 1;
        transitionTarAlpha = 0;
        // Enables game updates and the work done in pause and resume.
        gameLoaded = true;
    }

    @Override
    public void resize(int w, int h) {

    }

    @Override
    public void resume() {
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setCatchMenuKey(true);
        if (gameLoaded) redirects.downloader.onResume();
    }

    @Override
    public void pause() {
        // Nothing is saved before postConstruct has run.
        if (gameLoaded) {
            redirects.downloader.onPause();
            saveScores();
            menu.saveData();
            prefs.flush();
        }
    }

    private void saveScores() {
        //highscore
        prefs.putInteger("score", game.score);
        prefs.flush();
    }

    private void getScore() {
        //highscore
        game.score = prefs.getInteger("score");
        game.scoreString = convertScore(game.score);
    }


    private RewardCallback rewardCall;

    /**
     * rewardCall must have been set by showRewardVideo before this runs.
     */
    public void postReward(boolean success) {
        if (!success) {
            rewardCall.onFailed();
            return;
        }
        rewardCall.onReward();
    }

    /**
     * Stores the callback first, replacing any earlier one. With a reward ready the video plays
     * now; otherwise the player waits in a search dialog.
     */
    public void showRewardVideo(final boolean life, RewardCallback callback) {
        this.rewardCall = callback;
        if (communicator.hasReward()) communicator.showRewardVideo(life);
        else searchReward(life);
    }

    private void searchReward(final boolean life) {
        // Passes true here; the dialog's confirm passes false and then reports onAbort.
        communicator.showRewardVideoOnLoad(true, life);
        showDialog("Wait", "Searching for movie ...",
                new Dialog.DialogListener() {
                    @Override
                    public void confirm() {
                        communicator.showRewardVideoOnLoad(false, life);
                        rewardCall.onAbort();
                    }
                }, Dialog.ABORT);
    }

    public void addCoins(int add) {
        // The score and its short text are updated together so the display matches.
        game.score += add;
        game.scoreString = convertScore(game.score);
        playSound(a.purchaseS, 1);
    }

    public void playSound(Sound sound, float volume) {
        // Null sounds are skipped, and nothing plays while the sound setting is off.
        if (sound != null && menu.settings[Select.SOUND]) sound.play(volume);
    }

    public void loopSound(Sound sound, float volume, boolean play) {
        // A loop is stopped whatever the sound switch, as it may have started before sound went off.
        if (sound != null && (menu.settings[Select.SOUND] || !play)) {
            if (play) sound.loop(volume);
            else sound.stop();
        }
    }

    public boolean notifOn() {
        return menu.settings[Select.NOTIF];
    }

    public void toggleSetting(int setting) {
        menu.settings[setting] = !menu.settings[setting];
        // Checked after the flip, so switching sound on plays the message sound and switching it
        // off stays silent.
        if (menu.settings[Select.SOUND]) playSound(a.messageS, 1);
    }

    public void updateMusic() {
        // Picks a track uniformly; a.music must be non-empty, since nextInt(0) throws.
        int id = gen.nextInt(a.music.length);
        a.loadMusic(id);
    }

    @Override
    public void dispose() {
        if (a != null) a.dispose();
        if (b != null) b.dispose();
        if (debug != null) debug.dispose();
    }

    /**
     * While set, render still draws but skips screen updates and fades.
     */
    public void skipUpdate(boolean skip) {
        skipUpdate = skip;

    }

    public void showDialog(String title, String msg, Dialog.DialogListener diaL, int choice) {
        dialog.showDialog(title, msg, diaL, choice);
    }

    public void privacyAgree(boolean agree) {
        // Flushed right away, so the choice is stored without waiting for pause.
        prefs.putBoolean("agreement", agree);
        prefs.flush();
    }

    /**
     * Fits text by scale. The layout height h uses the font's current scale, and scl = prefScale /
     * (max(h - alignHeight, 250) * 0.005), which is at most 0.8 * prefScale. With alignHeight 0
     * and prefScale 1, h 100 gives 0.8 and h 400 gives 0.5. The draw y is raised by h / 2 and
     * lowered by (prefScale - scl) * h.
     */
    public void drawText(SpriteBatch batch, BitmapFont font, String txt, float x, float y, float targetWidth,
                         int halign, boolean wrap, float alignHeight, float prefScale) {
        glyphLayout.setText(font, txt, Color.WHITE, targetWidth, halign, wrap);
        float scl = Math.min(1f / Math.max(Math.max(glyphLayout.height -
                        (alignHeight), 250) * 0.005f, 0
        ) * prefScale, prefScale);

        // setScale changes the shared font data, and this scale stays set after the call.
        font.getData().setScale(scl);
        font.draw(batch, txt, x, y + glyphLayout.height / 2 - (prefScale - scl) * glyphLayout.height, targetWidth, halign, wrap);
    }

    public void log(String msg) {
        Gdx.app.log("APP", "@@ " + msg);
    }

    /**
     * Outcomes of one reward request: postReward(true), postReward(false), or abort from the
     * search dialog.
     */
    public interface RewardCallback {
        void onReward();

        void onFailed();

        void onAbort();
    }
}
