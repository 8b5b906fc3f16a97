/*
 * Runs one level of a side-scrolling platformer. loadLevel turns a tiled map into tile layers and
 * game objects, and update and draw then run the level each frame. postConstruct must run before
 * loadLevel, because loadLevel and reset use player, which postConstruct takes from the owning
 * Main. update stores delta in a field that the fluid, camera, timer and power-up helpers read,
 * and it advances the objects array, removing entries once they report themselves inactive. draw
 * renders in several passes: world layers and objects first, then the screen-fixed HUD. The
 * Transition overlay calls transitionDone when a blackout ends, which then restarts the level,
 * moves to the next one, or relocates the player.
 */
package id.welbebex.superbros.adventure.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.EllipseMapObject;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileSets;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import id.welbebex.superbros.adventure.Main;
import id.welbebex.superbros.adventure.blueprints.DynamicObject;
import id.welbebex.superbros.adventure.blueprints.Helper;
import id.welbebex.superbros.adventure.blueprints.HorizontalEnemy;
import id.welbebex.superbros.adventure.entities.Bees;
import id.welbebex.superbros.adventure.entities.Bird;
import id.welbebex.superbros.adventure.entities.Bug;
import id.welbebex.superbros.adventure.entities.Cactus;
import id.welbebex.superbros.adventure.entities.Cannon;
import id.welbebex.superbros.adventure.entities.CoinBox;
import id.welbebex.superbros.adventure.entities.Collectible;
import id.welbebex.superbros.adventure.entities.Crab;
import id.welbebex.superbros.adventure.entities.Eater;
import id.welbebex.superbros.adventure.entities.Effect;
import id.welbebex.superbros.adventure.entities.Fish;
import id.welbebex.superbros.adventure.entities.Hero;
import id.welbebex.superbros.adventure.entities.Lava;
import id.welbebex.superbros.adventure.entities.Pipe;
import id.welbebex.superbros.adventure.entities.Platform;
import id.welbebex.superbros.adventure.entities.PlatformDynamic;
import id.welbebex.superbros.adventure.entities.PlatformFloating;
import id.welbebex.superbros.adventure.entities.PlatformWheel;
import id.welbebex.superbros.adventure.entities.Portal;
import id.welbebex.superbros.adventure.entities.Rocket;
import id.welbebex.superbros.adventure.entities.Snail;
import id.welbebex.superbros.adventure.entities.Spider;
import id.welbebex.superbros.adventure.entities.Spike;
import id.welbebex.superbros.adventure.entities.Spinner;
import id.welbebex.superbros.adventure.entities.TileScatter;
import id.welbebex.superbros.adventure.entities.Toast;
import id.welbebex.superbros.adventure.entities.Treasure;
import id.welbebex.superbros.adventure.entities.Tsunami;
import id.welbebex.superbros.adventure.entities.WaterEnemy;
import id.welbebex.superbros.adventure.interfaces.TransitionListener;
import id.welbebex.superbros.adventure.utils.Arrow;
import id.welbebex.superbros.adventure.utils.Assets;
import id.welbebex.superbros.adventure.utils.CamHandler;
import id.welbebex.superbros.adventure.utils.Dialog;
import id.welbebex.superbros.adventure.utils.FloatingText;
import id.welbebex.superbros.adventure.utils.PlayerAlert;
import id.welbebex.superbros.adventure.utils.Points;
import id.welbebex.superbros.adventure.utils.RadialProgress;
import id.welbebex.superbros.adventure.utils.RemovedTile;
import id.welbebex.superbros.adventure.utils.TiledHelper;
import id.welbebex.superbros.adventure.utils.Transition;
import id.welbebex.superbros.adventure.utils.TsunamiTriggered;

import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

/**
 * Implements TransitionListener so the overlay created in the constructor can report finished
 * transitions back through transitionDone.
 */
public class Game implements TransitionListener {
	
	private static final boolean DEMO = false;
    /**
     * Indices into buttonAlpha and buttonTarAlpha, which have ten slots (0 to 9). The power
     * buttons use BTN_PWR0 to BTN_PWR3 (6 to 9), so power slot i maps to index i + BTN_PWR0.
     */
    public static final int BTN_LEFT = 0;
    public static final int BTN_RIGHT = 1;
    public static final int BTN_DOWN = 2;
    public static final int BTN_UP = 3;
    public static final int BTN_SHOT = 4;
    private static final int BTN_HIT = 5;
    public static final int BTN_PWR0 = 6;
    public static final int BTN_PWR1 = 7;
    public static final int BTN_PWR2 = 8;
    public static final int BTN_PWR3 = 9;
    private static final boolean BACKGROUND_MOVING = true;
    public static final boolean INVINSIBLE = false;

    //transition options
    public static final int RESTART = 0;
    /**
     * Option codes handled by transitionDone. Only RESTART, VICTORY_NEXT, TRANSFORM and PIPE
     * select a branch, and any other code does nothing there.
     */
    public static final int VICTORY_NEXT = 1;
    public static final int TRANSFORM = 4;
    public static final int PIPE = 5;

    /**
     * Indexed by levelType (0 to 3) in reset to pick the track passed to a.loadMusic; for example,
     * levelType 3 loads track 4.
     */
    public static final int[] MUSIC_BY_LEVEL_TYPE = new int[]{1, 2, 3, 4};
    /**
     * A destroyed block is split into a 3 by 3 grid of 23-pixel pieces, so the scatter region
     * arrays hold nine entries each.
     */
    private static final int SCATTER_FRG = 3;
    private static final boolean DEBUG_ENABLE = false;
    private static final boolean START_MENU = true;

    /**
     * Seconds left for each power slot; a slot counts as active while its value is above 0. From
     * updatePowerUps, slot 0 is magnet, 1 shield, 2 flash and 3 freeze.
     */
    public float[] pwrUpT; //power up timer array
    /**
     * Full duration of each slot, used as the denominator for the radial timer: 3 s left of 10 s
     * draws 0.3.
     */
    public float[] pwrUpTarT; //power up target time array
    private float delta;
    private float camW, camH; //camera width and height
    private Random gen = new Random();

    public int starsCollected;
    public String timerString;
    public Hero player;
    
    /**
     * The camera is aimed 100 px ahead of the player on this side, both in reset and in camUpdate.
     */
    public boolean lastMovedRight = true;
    /**
     * Current alpha of each on-screen button and the value it fades toward; updateButtonAlpha
     * moves the first toward the second every update.
     */
    public float[] buttonAlpha = new float[10], buttonTarAlpha = new float[10];
    /**
     * World x of the left copy of each of the three parallax images; drawBackground draws a second
     * copy camW further right.
     */
    private float[] background = new float[3];
    private float gameTimer;
    private float waterDeg;
    private float waterAccum;
    private float waterXOffset;
    /**
     * freezeD is a phase angle in degrees that advances during freeze. freezeS is a scale factor
     * that is 1 normally and wobbles between 0.95 and 1.05 while freeze runs.
     */
    public float freezeD, freezeS;
    
    /**
     * Touch areas in the fixed 800x480 HUD space that draw switches to, positioned in the
     * constructor and used as centres for the button images.
     */
    public Circle leftCirc = new Circle(), rightCirc = new Circle(), upCirc = new Circle(), downCirc = new Circle();
    public Circle shootCirc = new Circle();
    /**
     * levelType is 0 grass, 1 desert, 2 dungeon, 3 ice. It selects the music and the background
     * images, gamebgR[levelType * 3 + i].
     */
    public int level, levelType;
    private float rumbleT, totalRumbleT; //rumble time, and total rumble time
    private float rumblePower;
    /**
     * score is the running total across levels. transformTarget is a point id that
     * setPlayerTransform looks up when a TRANSFORM transition finishes.
     */
    public int score, transformTarget;
    public String scoreString, currentScoreStr;
    /**
     * Points earned in the current attempt. They join score only in levelCompleted; reset sets
     * them back to 0, so a restart discards them.
     */
    private int currentScore;
    public boolean ratedApp, ratedCoin;
    
    /**
     * Level numbers per type, searched by arrayContainsValue in loadLevel. The four arrays are
     * disjoint, so at most one matches a given level.
     */
    private int[] grassLevel = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    private int[] desertLevel = new int[]{10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
    private int[] dungeonLevel = new int[]{20, 21, 22, 23, 24, 25, 26, 27, 28, 29};
    private int[] iceLevel = new int[] {30, 31, 32, 33, 34, 35, 36, 37, 38, 39};
    
    public TiledMapTileLayer waterLayer; 
    private MapLayer objectLayer, enemiesLayer, alertLayer; 
    private TiledMapTileLayer environmentLayer, undergroundLayer, miscellaneousLayer;
    public TiledMapTileLayer waterFrontLayer, waterBackLayer, worldLayer;
    public SpriteBatch b;
    /**
     * Nine pieces each, cut in loadLevel from the tile images and passed to TileScatter by
     * destroyBlock.
     */
    public TextureRegion[] boxScatterR = new TextureRegion[SCATTER_FRG*SCATTER_FRG];
    public TextureRegion[] weakScatterR = new TextureRegion[SCATTER_FRG*SCATTER_FRG];
    /**
     * Live game objects. update visits them from last to first and drops any with active false;
     * draw renders those with drawOrder -1 behind the tile layers and those with drawOrder 0 in
     * front.
     */
    public Array<DynamicObject> objects = new Array<>();
    public Array<Helper> objectHelpers = new Array<>();
    /**
     * Holds FloatingText entries only, cast back on every update and draw.
     */
    private Array<Object> texts = new Array<>();
    private Array<Effect> bubbles = new Array<>();
    /**
     * Every tile cleared or taken over by replaceTile or removeTile is recorded here, so
     * reset(true) can put the tiles back before respawning objects.
     */
    private Array<RemovedTile> removedTiles = new Array<>();
    private Array<Arrow> arrows = new Array<>();
    public CamHandler camHandler; //camera handler
    public Assets a; //assets manager class
    private OrthogonalTiledMapRenderer mapRenderer; //map renderer
    public Main m;	
    public Transition overlay;
    public TiledHelper th; //helper and utility class

    public ShapeRenderer debug; //debugging
    private Points point;
    /**
     * One radial timer per power slot, built in postConstruct at the same positions as the power
     * icons.
     */
    private RadialProgress[] powerTimer; //power Timer
    public float transformDelta;
    /**
     * Lowered by delta on every update; while above 0 it is the alpha of the red edge strips drawn
     * in draw.
     */
    public float redOverlayT; //corner red timer overlay
    public boolean showNextButton;
    public boolean victoryScreen;
	
    /**
     * Copies shared references from Main and fixes the HUD layout. player is not set here;
     * postConstruct must follow before any level is loaded.
     */
    public Game(Main main) {
        this.m = main;
        b = main.b;
        a = main.a;

        //initialize camera
        camHandler = main.camHandler;
        // The viewport size is read once here, so later changes to the camera viewport are not
        // seen by the background code.
        camW = camHandler.getCam().viewportWidth;
        camH = camHandler.getCam().viewportHeight;
        
        // Registers this screen as listener so the overlay's finished transitions arrive in
        // transitionDone.
        overlay = new Transition(main);
        overlay.setSpeed(2f);
        overlay.setBlackoutTime(0.1f);
        overlay.addListener(this);
        
        th = new TiledHelper();

        debug = main.debug;

        // Left arrow centre at (80, 50) and right at 230; down at 580 and up at 730; all have
        // radius 70. The shoot circle sits above them at (740, 180) with radius 60.
        leftCirc.set(80, 50, 70);
        rightCirc.set(leftCirc.x + 150, 50, 70);
        downCirc.set(580, 50, 70);
        upCirc.set(downCirc.x + 150, 50, 70);
        shootCirc.set(740, 180, 60);

        //pwrupt for keeping track of each power up time
        powerTimer = new RadialProgress[4];
        pwrUpT = new float[4];
        pwrUpTarT = new float[4];

        point = new Points();
    }

    /**
     * Records the tile at (x, y) but leaves the cell as it is; used where a CoinBox takes over a
     * tile. The cell at (x, y) must exist, because its tile is read directly.
     */
    public void replaceTile(int x,int y) {
    	removedTiles.add(new RemovedTile(x, y, worldLayer.getCell(x, y).getTile()));
    }
    
    /**
     * Records the tile so a restart can restore it, then empties the cell so it no longer draws.
     */
    public void removeTile(int x,int y) {
    	 removedTiles.add(new RemovedTile(x, y, worldLayer.getCell(x, y).getTile()));
    	 worldLayer.getCell(x, y).setTile(null);
    }
    
    /**
     * A cell whose properties include both itemblock and box keeps its tile and gains a CoinBox.
     * One with itemblock alone spawns a Collectible and is cleared. Any other cell, including one
     * without properties, is simply cleared. Then Snail, Bug, Cannon or Crab enemies standing on
     * the block are smashed, and nine TileScatter pieces are spawned.
     */
    public void destroyBlock(int x, int y, TextureRegion[] scatterReg, float pieceScale) {
        if (th.getProp(x, y) != null) {
            if (th.getProp(x, y).containsKey("itemblock")) {
                if (th.getProp(x, y).containsKey("box")) {
                	replaceTile(x, y);
                    objects.add(new CoinBox(this, x, y));
                } else {
                    objects.add(new Collectible(this, x, y, true));
                    removeTile(x, y);
                }
            } else {
            	removeTile(x, y);
            }
        } else {
        	removeTile(x, y);
        }
        // The test rectangle is raised 2 px. With 70-px tiles and y = 0 it spans 2 to 72, so an
        // enemy whose bottom rests exactly at 70 overlaps it, although the strict overlap test
        // would miss the unshifted 0 to 70 box.
        Rectangle blockBox = new Rectangle(worldLayer.getTileWidth() * x, worldLayer.getTileHeight() * y + 2, worldLayer.getTileWidth(), worldLayer.getTileHeight());
        //smash enemies standing on the block
        for (DynamicObject o : objects) {
            // Only solid HorizontalEnemy instances of the four listed kinds react. The smash
            // receives the player's horizontal centre as its reference x.
            if (o instanceof HorizontalEnemy) {
                HorizontalEnemy enemy = (HorizontalEnemy) o;
                if (Intersector.overlaps(enemy.boundingBox, blockBox) && enemy.solid) {
                    if ((enemy instanceof Snail) || (enemy instanceof Bug) || (enemy instanceof Cannon) || (enemy instanceof Crab)) {
                        enemy.smashed(player.boundingBox.x + player.boundingBox.width / 2);
                    }
                }
            }
        }

        // count runs 0 to 8 and selects the region. Row i = 0 is placed at the bottom of the tile,
        // which matches loadLevel storing the bottom texture row first.
        int count = 0;
        for (int i = 0; i < SCATTER_FRG; i++) {
            for (int j = 0; j < SCATTER_FRG; j++) {
                // Pieces sit 23 px apart from the tile's world origin; for a tile at (2, 1) with
                // 70-px tiles, piece (i = 1, j = 2) starts at (186, 93).
                objects.add(new TileScatter(this, count, j * 23 + x * worldLayer.getTileWidth(), i * 23 + y * worldLayer.getTileHeight(), scatterReg, pieceScale));
                count++;
            }
        }

    }
    
    /**
     * Linear scan that returns on the first match; an empty array gives false.
     */
    private boolean arrayContainsValue(int[] arrayToBeSearched,int keyValue){
        for(int value : arrayToBeSearched){
          if(value == keyValue){
                 return true;
          }
       }
       return false;
    }

    //link the player and create the power timers
    public void postConstruct() {
        // Must run before loadLevel, which calls player.handleMultiTouch right away.
        player = m.player;

        //create power timer radial progress
        for (int i = 0; i < powerTimer.length; i++) {
            // Timers sit 70 px apart starting at x 270, y 420, the same spots as the power icons
            // drawn in draw.
            powerTimer[i] = new RadialProgress(a.powerTimerR[i], i * 70 + 270, 420, a.getTextureWidth(a.powerTimerR[i]), a.getTextureHeight(a.powerTimerR[i]), false);
            // Each region is flipped vertically after the timer is built. flip toggles, so a
            // second call to postConstruct would flip the regions back.
            a.powerTimerR[i].flip(false, true);
        }
    }

    //called when new level is to be loaded
    public void loadLevel(int n) {
        // a.loadLevel may return a different number than requested, and that returned value
        // becomes the level used for the level type and for saving progress.
        level = n;

        level = a.loadLevel(level);
        //asset loading
        player.handleMultiTouch();
        //load map renderer object;
        if (mapRenderer == null) {
            // One renderer is created on the first load; later loads only swap the map into it.
            mapRenderer = new OrthogonalTiledMapRenderer(a.map);
        } else {
            mapRenderer.setMap(a.map);
        }
        //get layer objects
        worldLayer = (TiledMapTileLayer) a.map.getLayers().get("world");
        waterLayer = (TiledMapTileLayer) a.map.getLayers().get("water");
        undergroundLayer = (TiledMapTileLayer) a.map.getLayers().get("underground");
        miscellaneousLayer = (TiledMapTileLayer) a.map.getLayers().get("miscellaneous");
        environmentLayer = (TiledMapTileLayer) a.map.getLayers().get("environment");
        objectLayer = a.map.getLayers().get("objects");
        enemiesLayer = a.map.getLayers().get("enemies");
        alertLayer = a.map.getLayers().get("guides");
        //max tile opacity
        worldLayer.setOpacity(1f);
        //process water levels; a map without water keeps none from the level before
        waterFrontLayer = waterBackLayer = null;
        if (waterLayer != null) {
            waterLayer.setOpacity(1f);
            //create two layers for water front & back
            waterFrontLayer =  new TiledMapTileLayer(waterLayer.getWidth(), waterLayer.getHeight(), 70, 70);
            waterBackLayer = new TiledMapTileLayer(waterLayer.getWidth(), waterLayer.getHeight(), 70, 70);
            //water rendering optimization: create separate tiles for water surface and water body
            for (int y = 0; y < waterLayer.getHeight(); y++) {
                for (int x = 0; x < waterLayer.getWidth(); x++) {
                    // Empty cells are skipped; only cells whose tile carries a dive_zone property
                    // are moved.
                    if (waterLayer.getCell(x, y) == null || waterLayer.getCell(x, y).getTile() == null)
                        continue;
                    TiledMapTileSets tileSet = a.map.getTileSets();
                    if (tileSet != null) {
                        MapProperties prop = waterLayer.getCell(x, y).getTile().getProperties();
                        if (prop.containsKey("dive_zone")) {
                            if (prop.containsKey("surface")) {
                                // The replacement tile id depends on whether dive_zone equals "0"
                                // and on whether the cell is a surface cell. The same tile goes
                                // into both copies, and the original cell is emptied, so
                                // waterLayer keeps only tiles without dive_zone.
                                TiledMapTile tile = tileSet.getTile(prop.get("dive_zone", String.class).equals("0") ? 183 : 216);
                                waterFrontLayer.setCell(x, y, new TiledMapTileLayer.Cell().setTile(tile));
                                waterBackLayer.setCell(x, y, new TiledMapTileLayer.Cell().setTile(tile));
                                waterLayer.getCell(x, y).setTile(null);
                            } else {
                                TiledMapTile tile = tileSet.getTile(prop.get("dive_zone", String.class).equals("0") ? 184 : 202);
                                waterFrontLayer.setCell(x, y, new TiledMapTileLayer.Cell().setTile(tile));
                                waterBackLayer.setCell(x, y, new TiledMapTileLayer.Cell().setTile(tile));
                                waterLayer.getCell(x, y).setTile(null);
                            }
                        }
                    }
                }
            }
            // The back copy is drawn before the objects and the front copy after a submerged
            // player, at 0.3 opacity, so the player shows through a faint layer of water.
            waterBackLayer.setOpacity(1f);
            waterFrontLayer.setOpacity(0.3f);
        }
        // Tile property lookups in destroyBlock go through th, so it has to point at the new world
        // layer before any block is hit.
        th.setMapLayer(worldLayer);

        //get level type
        if(arrayContainsValue(grassLevel,level)){
        	// Checked in turn: grass, dungeon, ice, desert. A level in none of the arrays, such as
        	// 40, keeps the levelType from the previous load.
        	levelType = 0;
        } else if(arrayContainsValue(dungeonLevel,level)) {
        	levelType = 2;  	
        } else if(arrayContainsValue(iceLevel,level)) {
        	levelType = 3;
        } else if(arrayContainsValue(desertLevel,level)) {
        	levelType = 1;
        }
        //box scatter regions
        TextureRegion boxTex = a.map.getTileSets().getTile(157).getTextureRegion();
        int count = 0;
        // Rows are cut from the bottom of the image upward (texture y 46, then 23, then 0),
        // because region y grows downward while world y grows upward. Piece count 0 is therefore
        // the image's bottom-left square.
        for (int i = SCATTER_FRG - 1; i >= 0; i--) {
            for (int j = 0; j < SCATTER_FRG; j++) {
                boxScatterR[count] = new TextureRegion(boxTex, j * 23, i * 23, 23, 23);
                count++;
            }
        }
        //weak scatter regions
        TextureRegion weakTex = a.map.getTileSets().getTile(181).getTextureRegion();
        count = 0;
        for (int i = SCATTER_FRG - 1; i >= 0; i--) {
            for (int j = 0; j < SCATTER_FRG; j++) {
                weakScatterR[count] = new TextureRegion(weakTex, j * 23, i * 23, 23, 23);
                count++;
            }
        }

        // false, because a new map was just loaded, so the recorded tiles of the old map must not
        // be written back; reset still clears the record.
        reset(false);

        // Restores the normal music volume, which levelCompleted lowers to 0.1.
        m.musicVolume = 0.5f;
    }

    //reset all state objects, this is called when level is started or restarted
    private void reset(boolean restoreTiles) {
        // Rebuilds all level state: counters and lists are cleared, removed tiles are put back
        // when restoreTiles is set, objects are spawned from the objects, enemies and guides
        // layers, and the world tiles are scanned for tile-based objects. Finally the player and
        // camera are reset. Restoring tiles before the scan lets collectibles, treasures, arrows
        // and floating platforms removed in the last attempt be found and spawned again.
        a.loadMusic(MUSIC_BY_LEVEL_TYPE[levelType]);
        gameTimer = 0f;
        currentScore = 0;

        currentScoreStr = "0";
        freezeS = 1f;
        victoryScreen = false;
        redOverlayT = 0f;
        starsCollected = 0;
        rumbleT = 0;

        objects.clear();
        objectHelpers.clear();
        player.gameOver = false;

        if (restoreTiles) {
            //restore destroyed tiles
            for (RemovedTile tile : removedTiles) {
                worldLayer.getCell(tile.tileX, tile.tileY).setTile(tile.tile);
            }
        }
        removedTiles.clear();

        //restore collected arrows
        arrows.clear();


        // Rectangles with no name register numbered locations in point; named rectangles, polygons
        // and ellipses become objects. Polygon and ellipse objects must have a name, because it is
        // compared without a null check.
        for (MapObject object : objectLayer.getObjects()) {
            if (object instanceof RectangleMapObject) {
                if (object.getName() == null) {
                    // Only the key "id" triggers anything. Its value is parsed with
                    // Integer.valueOf, so a non-numeric id throws.
                    Iterator<String> keys = object.getProperties().getKeys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        switch (key) {
                            case "id":
                                RectangleMapObject rectangleObject = (RectangleMapObject) object;
                                Vector2 loc = new Vector2(rectangleObject.getRectangle().x, rectangleObject.getRectangle().y);

                                point.add(Integer.valueOf(object.getProperties().get("id", String.class)), loc);
                                break;
                        }
                    }
                }else
                switch (object.getName()) {
                    case "spawn":

                        Rectangle rectangle = ((RectangleMapObject) object).getRectangle();
                        // The player is placed at the horizontal centre and bottom edge of the
                        // spawn rectangle.
                        player.boundingBox.setPosition(rectangle.x + rectangle.width / 2, rectangle.y);
                        break;
                    case "lift":
                        objects.add(new Platform(this, object));
                        break;
                    case "spring":
                        objects.add(new Toast(this, object));
                        break;
                    // A pipe with a target is an entrance and becomes a Pipe object. A pipe
                    // without one is an exit, stored in point under its numeric value with its up
                    // flag.
                    case "pipe":
                        //not spawn point, teleport object
                        if (object.getProperties().containsKey("target")) {
                            objects.add(new Pipe(this, object));

                            //spawn point, warp object
                        } else {
                            // The up property is unboxed into a boolean, so every exit pipe must
                            // define it.
                            boolean up = object.getProperties().get("up", Boolean.class);

                            RectangleMapObject rectangleObject = (RectangleMapObject) object;
                            Vector2 loc = new Vector2(rectangleObject.getRectangle().x, rectangleObject.getRectangle().y);

                            point.add(Integer.valueOf(object.getProperties().get("value", String.class)), loc, up);
                        }
                        break;
                    case "portal":
                        objects.add(new Portal(this, object));
                        break;
                }
            } else if (object instanceof PolygonMapObject) {
                // Polygon platforms are built with false and ellipse platforms with true; other
                // shapes or names on this layer are ignored.
                if (object.getName().equals("platform")) {
                    objects.add(new PlatformDynamic(this, object, false));
                }
            } else if (object instanceof EllipseMapObject) {
                if (object.getName().equals("platform")) {
                    objects.add(new PlatformDynamic(this, object, true));
                } else if (object.getName().equals("wheels")) {
                    objects.add(new PlatformWheel(this, object));
                }
            }
        }

        // Rectangle enemies need a name, since a switch on a null string throws. Names that match
        // no case are skipped. The same name can build different objects by shape: a rectangle
        // fish is a Fish, a polygon fish is a WaterEnemy, and bird and spider get true only as
        // polygons.
        for (MapObject object : enemiesLayer.getObjects()) {
            if (object instanceof RectangleMapObject) {
                switch (object.getName()) {
                    case "venus":
                        objects.add(new Eater(this, object));
                        break;
                    case "shooter":
                        objects.add(new Cannon(this, object));
                        break;
                    case "snail":
                        objects.add(new Snail(this, object));
                        break;
                    case "worm":
                        objects.add(new Bug(this, object));
                        break;
                    case "crab":
                        objects.add(new Crab(this, object));
                        break;
                    case "bird":
                        objects.add(new Bird(this, object, false));
                        break;
                    case "spider":
                        objects.add(new Spider(this, object, false));
                        break;
                    case "fish":
                        objects.add(new Fish(this, object));
                        break;
                    case "lava":
                        objects.add(new Lava(this, object));
                        break;
                    case "bees":
                        objects.add(new Bees(this, object));
                        break;
                    case "tsunami":
                        // A tsunami with a target goes into objectHelpers, which update runs but
                        // draw never renders; one without a target is a normal drawn object.
                        if (object.getProperties().containsKey("target")) {
                            objectHelpers.add(new TsunamiTriggered(this, object));
                        } else {
                            objects.add(new Tsunami(this, object));
                        }
                        break;
                    case "rocket":
                        objects.add(new Rocket(this, object));
                        break;
                }
            } else if (object instanceof PolygonMapObject) {
                switch (object.getName()) {
                    case "fugu":
                        objects.add(new WaterEnemy(this, object, true));
                        break;
                    case "fish":
                        objects.add(new WaterEnemy(this, object, false));
                        break;
                    case "saw":
                        objects.add(new Spinner(this, object, "saw"));
                        break;
                    case "bird":
                        objects.add(new Bird(this, object, true));
                        break;
                    case "spider":
                        objects.add(new Spider(this, object, true));
                        break;
                }
            } else if (object instanceof EllipseMapObject) {
                switch (object.getName()) {
                    case "firelava":
                        objects.add(new Spinner(this, object, "fire"));
                        break;
                }

            }
        }

        // The guides layer is optional; each rectangle in it becomes a PlayerAlert object.
        if (alertLayer != null) {
            for (MapObject object : alertLayer.getObjects()) {
                if (object instanceof RectangleMapObject) {
                    objects.add(new PlayerAlert(this, object));
                }
            }
        }

        //prepare object tiles
        TiledMapTileLayer layer = worldLayer;
        int spike;
        // Empty cells are skipped. For each other cell only the first property found in this
        // chain's order is acted on: spike, cactus, collectible, treasure, itemblock, coinBox,
        // arrow, floating.
        for (int y = 0; y < layer.getHeight(); y++) {
            for (int x = 0; x < layer.getWidth(); x++) {
                if (layer.getCell(x, y) == null)
                    continue;
                MapProperties p = layer.getCell(x, y).getTile().getProperties();

                if (p.containsKey("spike")) {
                    // The spike value is read through its string form, so "2" and an integer 2
                    // both give 2.
                    spike = Integer.parseInt(String.valueOf(p.get("spike")));
                    objects.add(new Spike(this, x, y, spike));

                } else if (p.containsKey("cactus")) {
                    // A cactus with an empty value has its tile cleared without spawning anything.
                    // Otherwise the value is parsed as a boolean, so only "true", in any case,
                    // makes it vertical.
                    if (!p.get("cactus").equals("")) {
                        boolean vertical = Boolean.parseBoolean(p.get("cactus", String.class));
                        objects.add(new Cactus(this, x, y, vertical));
                    } else {
                    	removeTile(x, y);
                    }
                } else if (p.containsKey("collectible")) {
                    objects.add(new Collectible(this, x, y, false));
                    removeTile(x, y);
                } else if (p.containsKey("treasure")) {
                    objects.add(new Treasure(this, p, x, y));
                    removeTile(x, y);
                } else if (p.containsKey("itemblock")) {
                    // Item blocks keep their cell but now draw a.destructibleR. The properties
                    // stay on the cell, so destroyBlock can still recognise them.
                    worldLayer.getCell(x, y).getTile().setTextureRegion(a.destructibleR);
                } else if (p.containsKey("coinBox")) {
                	// Coin boxes keep their tile, recorded for restore, and gain a CoinBox object
                	// on top.
                	replaceTile(x, y);
                    objects.add(new CoinBox(this, x, y));
                } else if (p.containsKey("arrow")) {
                    // Arrows go into their own list rather than objects; update and draw handle
                    // that list separately.
                    arrows.add(new Arrow(m, p, x, y));
                    removeTile(x, y);
                } else if (p.containsKey("floating")) {
                    objects.add(new PlatformFloating(this, x, y));
                    removeTile(x, y);
                }
            }
        }
        // Restarts the horizontal water drift, which animateFluids keeps between 0 and 70.
        waterXOffset = 0;

        //reset player position and life
        player.reset();

        //setup camera center
        float camX = player.boundingBox.width / 2 + player.boundingBox.x;
        // Uses the same 100-px lead and 40-px lift as camUpdate, so the first followed frame does
        // not jump. The limits that follow span the whole map in pixels; for example, 200 tiles of
        // 70 px give 14000.
        camHandler.setValues(camX + (lastMovedRight ? 100 : -100), player.boundingBox.y + 40, 1f);

        //set camera limit
        camHandler.setScreenLimits(0, worldLayer.getWidth() * worldLayer.getTileWidth(), 0, worldLayer.getHeight() * worldLayer.getTileHeight());

    }

    //rotate animate fluids
    private void animateFluids() {
        // The drift adds 40 px per second, but a single call moves at most one whole pixel; any
        // excess stays in waterAccum. Wrapping at 70, one tile width, keeps the pattern seamless.
        waterAccum += delta * 40;
        if (waterAccum >= 1) {
            waterAccum = waterAccum - 1;
            waterXOffset++;
            if (waterXOffset >= 70) {
                waterXOffset = waterXOffset - 70;
            }
        }
        // waterDeg advances 160 degrees per second, one bob every 2.25 s. sin * 3 - 3 spans -6 to
        // 0, so the vertical offset Y moves between 14 and 20.
        waterDeg += delta * 160;
        float Y = MathUtils.round(MathUtils.sinDeg(waterDeg) * 3 - 3) + 20;

        // The counters advance even on maps without water; only the offsets are skipped.
        if (waterLayer == null) return;
        waterLayer.setOffsetX(waterXOffset);
        waterFrontLayer.setOffsetX(waterXOffset);
        waterBackLayer.setOffsetX(waterXOffset);

        waterLayer.setOffsetY(Y);
        waterFrontLayer.setOffsetY(Y);
        waterBackLayer.setOffsetY(Y);
    }

    //main update method
    public void update(float delta) {
        // Stored for the helpers called below, which read this field instead of taking delta as a
        // parameter.
        this.delta = delta;
        updateButtonAlpha();
        updateTransform();

        overlay.update(delta);

        // Decreases every frame, even on the victory screen; the overlay is drawn only while the
        // value stays positive.
        redOverlayT -= delta;
        if (!victoryScreen) {
            player.update(delta);

            //check android back button
            if (Gdx.input.isKeyPressed(Keys.BACK)) {
                // The back key opens the pause dialog only while m.backDelay is negative, and then
                // sets the delay to 0.5 s, so holding the key does not reopen it every frame.
                if (m.backDelay < 0) {
                    m.backDelay = 0.5f;
                    m.showDialog("", "", null, Dialog.PAUSE);
                }
            }
        }
        //dont perform rest only if player is not dead
        if (player.alive && !victoryScreen) {
            //water waves
            animateFluids();
            //update all enemies
            for (int i = objects.size - 1; i >= 0; i--) {
                // The loop runs from the end, so removeIndex shifts only entries already visited.
                // Objects added during an update, for example scatter pieces from destroyBlock,
                // land past the starting index and first update on the next frame.
                DynamicObject obj = objects.get(i);
                obj.update(delta);
                if (!obj.active) {
                    objects.removeIndex(i);
                }
            }
            //update helpers
            for (int i = objectHelpers.size - 1; i >= 0; i--) {
                // Helpers are updated and removed the same way, but draw never renders them.
                Helper obj = objectHelpers.get(i);
                obj.update(delta);
                if (!obj.active) {
                    objectHelpers.removeIndex(i);
                }
            }
            //update texts
            for (int i = texts.size - 1; i >= 0; i--) {
                // A floating text is dropped once its alpha reaches 0.
                FloatingText obj = (FloatingText) texts.get(i);
                obj.update(delta);
                if (obj.alpha <= 0) {
                    texts.removeIndex(i);
                }
            }
            //update water bubbles
            for (int i = bubbles.size - 1; i >= 0; i--) {
                // Bubbles rise and are tested against the back water layer; each is dropped once
                // its active flag is false.
                Effect e = bubbles.get(i);
                e.moveUp(delta);
                e.checkSurface(waterBackLayer, th);
                if (!e.active) {
                    bubbles.removeIndex(i);
                }
            }
            //update arrows
            for (Arrow arrow : arrows) {
                // Arrows are updated every frame but never removed here; reset is the only place
                // that clears them.
                arrow.update(delta);
            }

            //update camera
            camUpdate();

            //update timer
            updateGameTimer();
        }
    }

    //fancy camera update logic
    private void camUpdate() {
        //dont update while the player can't move
        if (!player.canMove()) return;

        // While the player cannot move, the camera and the parallax both stay where they are.
        // Otherwise the target is the player's centre plus the 100-px lead, and 40 px above its
        // bottom.
        float camX = (player.boundingBox.width / 2 + player.boundingBox.x) + (lastMovedRight ? 100 : -100);
        float camY = player.boundingBox.y + 40;

        // Shake strength falls linearly to zero as rumbleT runs out. With power 10 and 0.25 s left
        // of 0.5 s, p is 5, so each axis gets a random offset within plus or minus 5 px.
        if (rumbleT > 0) {
            float p = rumblePower * (rumbleT / totalRumbleT);
            float dx = ((gen.nextFloat() - 0.5f) * 2 * p);
            float dy = ((gen.nextFloat() - 0.5f) * 2 * p);
            // During a shake the target is set with 1f instead of the 0.2f used otherwise.
            camHandler.setTarget(camX + dx, camY + dy, 1f);
            rumbleT -= delta;
        } else {
            // Parallax is updated from this frame's camera move before camHandler.update applies
            // the new target.
            camHandler.setTarget(camX, camY, 0.2f);
        }

        //update parallax
        updateBackground();
        //update camera
        camHandler.update();
    }

    //handle power up timers,resets power up flag when time expires
    public void updatePowerUps() {
        //dont update while the player can't move
        if (!player.canMove()) return;

        // Each slot counts down. removePower runs once, on the call that brings the value to 0 or
        // below; after that the slot is no longer above 0 and is skipped. Nothing counts down
        // while the player cannot move.
        if (pwrUpT[1] > 0) {
            pwrUpT[1] -= delta;
            if (pwrUpT[1] <= 0) {
                player.removePower(Hero.ANIM_SHIELD, 1);
            }
        }
        if (pwrUpT[2] > 0) {
            pwrUpT[2] -= delta;
            if (pwrUpT[2] <= 0) {
                player.removePower(Hero.ANIM_FLASH, 2);
            }
        }
        if (pwrUpT[0] > 0) {
            pwrUpT[0] -= delta;
            if (pwrUpT[0] <= 0) {
                player.removePower(Hero.ANIM_MAGNET, 0);
            }
        }
        //freeze power timer
        if (pwrUpT[3] > 0) {
            pwrUpT[3] -= delta;
            // Freeze advances its phase by 500 degrees per second. freezeS = 0.005 * round(200 +
            // 10 * sin) lies between 190 * 0.005 = 0.95 and 210 * 0.005 = 1.05, and it is set back
            // to 1 when freeze expires.
            freezeD += 500f * delta;
            freezeS = 0.005f * MathUtils.round(200 + 10 * MathUtils.sinDeg(freezeD));
            if (pwrUpT[3] <= 0) {
                freezeS = 1f;
                player.removePower(Hero.ANIM_FREEZE, 3);
            }
        }
    }

    /**
     * A new shake replaces the current one only if it lasts at least as long as the time left.
     * With 0.4 s remaining, a 0.3 s request is ignored, while a 0.5 s request restarts the shake
     * with the new power.
     */
    public void rumbleScreen(float time, float power) {
        if (time >= rumbleT) {
            rumblePower = power;
            totalRumbleT = time;
            rumbleT = totalRumbleT;
        }

    }

    /**
     * The clock stops while freeze is active. Whole seconds are split into hours, minutes and
     * seconds; 3725.9 s becomes 3725 and then "01:02:05". Locale.ENGLISH fixes the digits the
     * format uses.
     */
    private void updateGameTimer() {
        //dont update if freeze power up is active
        if (player.powerFreeze()) return;

        gameTimer += delta;
        long seconds = (long) (gameTimer);

        int hours = (int) (seconds / 3600);
        int minutes = (int) ((seconds % 3600) / 60);
        int secs = (int) (seconds % 60);
        timerString = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, secs);
    }

    public void playSound(Sound s, float volume) {
        m.playSound(s, volume);
    }

    public void loopSound(Sound s, float volume, boolean overlapping) {
        m.loopSound(s, volume, overlapping);
    }

    /**
     * The victoryScreen guard makes this run once per level: repeat calls do nothing until reset
     * clears the flag.
     */
    public void levelCompleted() {
        //show victory screen
        if (!victoryScreen) {
            victoryScreen = true;

            playSound(a.victoryS, 1);
            m.musicVolume = 0.1f;
            // Keeps the best star count per level, indexed by the level just finished, before
            // level is incremented.
            if (starsCollected > m.menu.starsCollected[level]) {
                m.menu.starsCollected[level] = starsCollected;
            }
            // The bounds check keeps the last level from writing past the unlock array.
            if (level + 1 < m.menu.levelUnlocked.length) {
                m.menu.levelUnlocked[level + 1] = true;
            }
            // level now names the next level. showNextButton asks about that level, and
            // loadNextLevel later loads it; score gains this attempt's points here.
            level++;
            score += currentScore;
            scoreString = m.convertScore(score);
            m.showDialog("", "", null, Dialog.VICTORY);
            showNextButton = m.menu.levelOpen(level);
        }
    }

    /**
     * Any level number of 40 or more wraps back to level 0.
     */
    private void loadNextLevel() {
        loadLevel(level >= 40 ? 0 : level);
    }

    //draw parallax background
    private void drawBackground() {
        // Each of the three layers is drawn twice, at background[i] and camW further right.
        // Because updateBackground keeps background[i] between camStart - camW and camStart, the
        // pair always covers the screen. Images come from levelType * 3 + i, so desert (1) uses 3,
        // 4 and 5.
        for (int i = 0; i < background.length; i++) {
            int l = levelType * 3 + i;
            //draw left image if out if screen
            b.draw(a.gamebgR[l], background[i] + camW, camHandler.getCam().position.y - camH / 2, camW, camH);
            b.draw(a.gamebgR[l], background[i], camHandler.getCam().position.y - camH / 2, camW, camH);
        }
    }

    //parallax scrolling logic
    private void updateBackground() {
        //dont update if player is dead or the level is won
        if (!player.alive || victoryScreen) return;

        // camStart is the world x of the screen's left edge.
        float camStart = camHandler.getCam().position.x - camW / 2;
        //scrolling 3 background to from farthest to nearest
        for (int i = 0; i < background.length; i++) {
            // lerp(from, to, delta) with to equal to the old value gives old + move * (3 - i) *
            // 0.3 * (1 - delta). Layer 0 moves with 0.9 of the camera move, layer 1 with 0.6 and
            // layer 2 with 0.3. Layer 0 stays nearly fixed on screen and is drawn first, so it
            // reads as farthest.
            background[i] = MathUtils.lerp(background[i] + camHandler.getMove() * (background.length - i) * 0.1f * 3, background[i], delta);
            //keep it at constant right position
            if (background[i] + camW < camStart) {
                background[i] = camStart;
            }
            //keep it at constant left position
            if (background[i] > camStart) {
                background[i] = camStart - camW;
            }

        }
    }

    /**
     * Pass order sets the depth. First come the sky colour and the parallax, then the back tile
     * layers, behind-objects, and a submerged player. After them come water, the front water copy
     * and the world tiles, then arrows, front objects and the normal player, then texts and
     * bubbles, and last the screen-fixed HUD and the transition overlay.
     */
    public void draw() {
        //clear all previous drawings
        Gdx.gl.glClearColor(0.76078431372549f, 0.88235294117647f, 0.96862745098039f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Restores the world projection each frame, because the end of draw overwrites the batch
        // matrix with the fixed 800x480 one.
        b.setProjectionMatrix(camHandler.getCam().combined);

        b.setColor(1, 1, 1, 1);
        b.enableBlending();
        b.begin();

        //draw parallax background
        drawBackground();

        b.end();

        //update and draw tmx tile maps
        camHandler.getCam().zoom = 1.2f;
        // Only the culling bounds see the 1.2 zoom; combined is not rebuilt without camera.update,
        // so tiles draw at normal scale, and tiles a little beyond the screen edge are included.
        // Zoom returns to 1 right after, before anything else reads it.
        mapRenderer.setView(camHandler.getCam());
        camHandler.getCam().zoom = 1f;

        // The renderer uses its own batch, so b must be ended before it begins and the other way
        // round.
        mapRenderer.getBatch().enableBlending();
        mapRenderer.getBatch().begin();

        //draw tile layers
        if (undergroundLayer != null)
            mapRenderer.renderTileLayer(undergroundLayer);
        
        if (miscellaneousLayer != null)
            mapRenderer.renderTileLayer(miscellaneousLayer);

        if (waterBackLayer != null)
            mapRenderer.renderTileLayer(waterBackLayer);

        if (environmentLayer != null)
            mapRenderer.renderTileLayer(environmentLayer);

        mapRenderer.getBatch().end();

        //start sprite batch
        b.enableBlending();
        b.begin();

        //draw objects behind the tiles
        for (DynamicObject obj : objects) {
            // Only drawOrder -1 objects are drawn here; any value other than -1 or 0 is drawn in
            // neither pass.
            if (obj.drawOrder == -1) {
                obj.draw();
            }

        }

        b.end();

        // In water, in a pipe or underworld, the player is drawn before the water and world tiles,
        // so they cover the player.
        if (player.inWater() || player.enterPipe || player.underWorld()) {
            b.begin();
            m.player.draw(player.boundingBox.x + player.boundingBox.width / 2, player.boundingBox.y + 21, delta);
            b.end();
        }

        // Water and world tiles come after the submerged player and before front objects.
        mapRenderer.getBatch().begin();

        //draw tile layers
        if (waterLayer != null)
            mapRenderer.renderTileLayer(waterLayer);
        if (waterFrontLayer != null)
            mapRenderer.renderTileLayer(waterFrontLayer);

        // The world layer is drawn without a null check, matching its use as a required layer in
        // loadLevel.
        mapRenderer.renderTileLayer(worldLayer);

        mapRenderer.getBatch().end();

        //draw static objects
        b.begin();

        for (Arrow arrow : arrows) {
            arrow.draw();
        }

        for (DynamicObject obj : objects) {
            // Front objects, drawn over the tiles.
            if (obj.drawOrder == 0) {
                obj.draw();
            }

        }

        // The complement of the earlier test, so the player is drawn exactly once per frame.
        if (!player.inWater() && !player.enterPipe && !player.underWorld()) {
            m.player.draw(player.boundingBox.x + player.boundingBox.width / 2, player.boundingBox.y + 21, delta);
        }

        b.end();

        //draw debug objects
        drawDebug();

        b.begin();

        //draw floating texts
        for (Object o : texts) {
            ((FloatingText) o).draw();
        }

        //draw water bubbles
        for (Effect bubble : bubbles) {
            bubble.draw(b, a.bubbleR);
        }

        b.end();
        //do fixed drawing on screen
        b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        b.begin();

        //do fixed drawing
        if (!victoryScreen) {

            b.setColor(1, 1, 1, 1);
            //draw key
            int[] key = player.keyObtained;
            for (int i = 0; i < player.keyObtained.length; i++) {
                // Each earlier key that is held adds 30 px, so held keys sit side by side with no
                // gaps: with counts {1, 0, 2}, key 0 is at x 180 and key 2 at 210.
                int offsetX = 0;
                for (int j = 0; j < i; j++) {
                    offsetX += key[(j)] > 0 ? 30 : 0;
                }
                if (player.keyObtained[i] > 0) {
                    int idx = i + 13;
                    // Key icons use collectibleR from index 13 and are drawn at half their texture
                    // size.
                    b.draw(a.collectibleR[idx], 180 + offsetX, 440, a.getTextureWidth(a.collectibleR[idx]) / 4, a.getTextureHeight(a.collectibleR[idx]) / 4, a.getTextureWidth(a.collectibleR[idx]) / 2, a.getTextureHeight(a.collectibleR[idx]) / 2, 1f, 1f, 0);
                }
            }

            //draw coin UI
            b.draw(a.coinBarR, 733 - a.getTextureWidth(a.coinBarR) / 2, 457 - a.getTextureHeight(a.coinBarR) / 2, a.getTextureWidth(a.coinBarR), a.getTextureHeight(a.coinBarR));

            //draw star UI
            b.draw(a.starBarR, 44 - a.getTextureWidth(a.starBarR) / 2, 457 - a.getTextureHeight(a.starBarR) / 2, a.getTextureWidth(a.starBarR), a.getTextureHeight(a.starBarR));

            //draw current level score
            a.font.setColor(1, 1, 1, 1);
            a.whiteFont.setColor(1, 1, 1, 1);
            
            a.font.getData().setScale(0.35f);
            a.whiteFont.getData().setScale(0.35f);

            //draw oxygen bar
            if (player.inWater()) {
                b.setColor(1, 1, 1, 1);
                b.draw(a.oxyBarR, 400 - a.getTextureWidth(a.oxyBarR) / 2, 41 - a.getTextureHeight(a.oxyBarR) / 2, a.getTextureWidth(a.oxyBarR) / 2, a.getTextureHeight(a.oxyBarR) / 2, a.getTextureWidth(a.oxyBarR), a.getTextureHeight(a.oxyBarR), 1, 1, 0);
                // The fill colour tracks oxygen: 1 gives cyan (0, 1, 1), 0.5 gives (0.5, 1, 0.5)
                // and 0 gives red (1, 0, 0). The fill width below shrinks by the same factor.
                b.setColor(1 - player.getOxy(), Math.min(1, player.getOxy() * 2), player.getOxy(), 1f);
                b.draw(a.oxyFillR, 417 - a.getTextureWidth(a.oxyFillR) / 2, 40 - a.getTextureHeight(a.oxyFillR) / 2, 0, a.getTextureHeight(a.oxyFillR) / 2, a.getTextureWidth(a.oxyFillR) * player.getOxy(), a.getTextureHeight(a.oxyFillR), 1, 1, 0);
                b.setColor(1, 1, 1, 1);
            }

            // Level score and star count share whiteFont at scale 0.35, centred over their HUD
            // slots.
            a.whiteFont.draw(b, currentScoreStr, 680, 468, 120, Align.center, true);
            a.whiteFont.draw(b, Integer.toString(starsCollected), 54, 468, 10, Align.center, true); // dont change

            //draw life
            b.setColor(1, 1, 1, player.skel.getColor().a);
            // The life bar and life count fade with the alpha of the player's skeleton colour.
            b.draw(a.lifeBarR, 129 - a.getTextureWidth(a.lifeBarR) / 2, 457 - a.getTextureHeight(a.lifeBarR) / 2, a.getTextureWidth(a.lifeBarR), a.getTextureHeight(a.lifeBarR));
            a.whiteFont.setColor(1, 1, 1, player.skel.getColor().a);
            a.whiteFont.draw(b, Integer.toString(player.lives), 137, 468, 10, Align.center, true); // dont change

            //draw power up icons
            for (int i = 0; i < 4; i++) {
                // Every power slot shows a faint base. The icon's alpha is the slot's button
                // alpha, and the radial timer appears only while the slot has time left.
                b.setColor(1, 1, 1, 0.2f);
                b.draw(a.powerBtnBaseR, i * 70 + 270, 420);
                b.setColor(1, 1, 1, buttonAlpha[i + BTN_PWR0]);
                //draw radial progress time
                if (pwrUpT[i] > 0) {
                    // The ratio of time left to full duration sets the sweep; 2 s left of 8 s
                    // gives 0.25.
                    powerTimer[i].setPercent(pwrUpT[i] / pwrUpTarT[i]);
                    powerTimer[i].draw(b);
                }
                //draw button images
                b.draw(a.powerUpR[i], i * 70 + 270, 420);
            }
            //draw arrow, shoot, hit button
            //left
            b.setColor(1, 1, 1, buttonAlpha[BTN_LEFT]);
            // Arrow images are centred on their touch circles.
            b.draw(a.arrowLeftR, leftCirc.x - a.getTextureWidth(a.arrowLeftR) / 2, leftCirc.y - a.getTextureHeight(a.arrowLeftR) / 2);
            //right
            b.setColor(1, 1, 1, buttonAlpha[BTN_RIGHT]);
            b.draw(a.arrowRightR, rightCirc.x - a.getTextureWidth(a.arrowRightR) / 2, rightCirc.y - a.getTextureHeight(a.arrowRightR) / 2);

            //up
            b.setColor(1, 1, 1, buttonAlpha[BTN_UP]);
            b.draw(a.arrowUpR, upCirc.x - a.getTextureWidth(a.arrowUpR) / 2, upCirc.y - a.getTextureHeight(a.arrowUpR) / 2);

            //down
            if (buttonAlpha[BTN_DOWN] > 0) {
                // The down, hit and shot buttons are skipped entirely while fully faded.
                b.setColor(1, 1, 1, buttonAlpha[BTN_DOWN]);
                b.draw(a.arrowDownR, downCirc.x - a.getTextureWidth(a.arrowDownR) / 2, downCirc.y - a.getTextureHeight(a.arrowDownR) / 2);
            }
            //shoot hit button
            if (buttonAlpha[BTN_HIT] > 0) {
                // Hit and shot use the same image on the same circle; only the shot button adds
                // the bullet count.
                b.setColor(1, 1, 1, buttonAlpha[BTN_HIT]);
                b.draw(a.buttonShootR, shootCirc.x - a.getTextureWidth(a.buttonShootR) / 2, shootCirc.y - a.getTextureHeight(a.buttonShootR) / 2);
            }

            //draw shoot button
            if (buttonAlpha[BTN_SHOT] > 0) {
                b.setColor(1, 1, 1, buttonAlpha[BTN_SHOT]);
                b.draw(a.buttonShootR, shootCirc.x - a.getTextureWidth(a.buttonShootR) / 2, shootCirc.y - a.getTextureHeight(a.buttonShootR) / 2);
                a.whiteFont.setColor(1f, 1, 1, buttonAlpha[BTN_SHOT]);
                a.whiteFont.getData().setScale(0.3f);
                // The bullet count is placed at the lower right of the shoot circle, half a radius
                // from its centre on each axis.
                a.whiteFont.draw(b, String.valueOf(player.bullets), shootCirc.x + shootCirc.radius / 2, shootCirc.y - shootCirc.radius / 2, 20, Align.left, true);
            }

            //reset draw color
            b.setColor(1, 1, 1, 1);
        }

        //paint red light alert done by taking damage and fatal falls
        if (redOverlayT > 0) {
            // Four strips frame the screen. The right and top strips use a negative width or
            // height, so the same images are mirrored toward the inside; the right strip spans x
            // 750 to 800.
            b.setColor(1, 1, 1, redOverlayT);
            b.draw(a.overlayVerticalR, 0, 0, 50, 480);
            b.draw(a.overlayVerticalR, 800, 0, -50, 480);
            b.draw(a.overlayHorizontalR, 50, 0, 700, 50);
            b.draw(a.overlayHorizontalR, 50, 480, 700, -50);
            b.setColor(1, 1, 1, 1);
        }

        //end fixed batch drawing
        b.end();
        // Drawn after the batch ends, so the transition covers both world and HUD.
        overlay.draw();
    }

    /**
     * Alphas move 1.5 per second, twice that for up and down, and are clamped at the target. From
     * 0 to 1 a normal button takes about 0.67 s, and up or down about 0.33 s.
     */
    private void updateButtonAlpha() {
        //update alpha
        for (int i = 0; i < buttonAlpha.length; i++) {
            if (buttonAlpha[i] < buttonTarAlpha[i]) {
                buttonAlpha[i] += i == BTN_DOWN || i == BTN_UP ? delta * 1.5f * 2 : delta * 1.5f;
                if (buttonAlpha[i] > buttonTarAlpha[i])
                    buttonAlpha[i] = buttonTarAlpha[i];
            } else if (buttonAlpha[i] > buttonTarAlpha[i]) {
                buttonAlpha[i] -= i == BTN_DOWN || i == BTN_UP ? delta * 1.5f * 2 : delta * 1.5f;
                if (buttonAlpha[i] < buttonTarAlpha[i])
                    buttonAlpha[i] = buttonTarAlpha[i];
            }
        }
    }

    /**
     * A negative amount is a purchase: it is taken from the total score right away, with a sound
     * and no text. Zero or more goes to the level score with a floating label, and the shown score
     * uses grouping, so 12500 shows as "12,500".
     */
    public void addScore(float x, float y, int amount) {
        if (amount < 0) {
            playSound(a.purchaseS, 1);
            score += amount;
        } else {
            currentScore += amount;
            texts.add(new FloatingText(m, x, y, Integer.toString(amount), 0.7f));
            currentScoreStr = String.format(Locale.ENGLISH, "%,d", currentScore);
        }
    }

    public void floatText(float x, float y, String text) {
        texts.add(new FloatingText(m, x, y, text, 1.7f));
    }

    public void bubbleWater(Circle position) {
        bubbles.add(new Effect(position, true));
    }

    @Override
    public void transitionDone(int option) {
        // reset(true) on restart writes the destroyed tiles back; level loads use reset(false)
        // through loadLevel.
        switch (option) {
            case VICTORY_NEXT:
                loadNextLevel();
                break;
            case RESTART:
                reset(true);
                break;
            case PIPE:
                setPipeDestination();
                break;
            case TRANSFORM:
                setPlayerTransform();
                break;

        }
    }

    /**
     * player.targetPosition must be set before the PIPE transition ends. The camera is snapped
     * straight to the destination, with no lead, and the parallax is then realigned to the new
     * view.
     */
    private void setPipeDestination() {
        Vector2 location = player.targetPosition;
        //update player
        player.setPosition(location.x, location.y);
        //update camera
        camHandler.setValues(location.x, location.y, 1);
        camHandler.update();

        playSound(a.outletS, 1f);
        updateBackground();
    }

    /**
     * The location comes from point under transformTarget, an id registered in reset from an
     * unnamed rectangle's id or an exit pipe's value.
     */
    private void setPlayerTransform() {
        Vector2 location = point.getLocation(transformTarget).location;
        //update player
        player.setPosition(location.x, location.y);
        //update camera
        camHandler.setValues(location.x, location.y, 1);
        camHandler.update();

        updateBackground();
    }

    /**
     * Runs only while enterPortal is set. transformDelta grows by 2 per second and stops at 1,
     * which also clears enterPortal; from 0 with delta 0.1 it reaches 1 after five updates. Alpha
     * and scale follow the same value.
     */
    private void updateTransform() {
        if (!player.enterPortal) return;

        if (transformDelta < 1f) {
            transformDelta += delta * 2;
            if (transformDelta > 1f) {
                transformDelta = 1f;
                player.enterPortal = false;
            }
        }

        if (transformDelta > 0f) {
            player.setAlpha(transformDelta);
            player.setScale(transformDelta);
        }
    }

    private void drawDebug() {
    }
}
