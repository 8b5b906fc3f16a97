/*
 * Loads and holds the game's shared images, fonts, sounds, music, Spine skeletons and Tiled maps,
 * and draws a fading loading screen while they load. The constructor loads the loading-screen
 * images, the background textures and the tile-set map at once, and queues everything else on a
 * libGDX AssetManager. The caller runs update each frame, which advances the queue and draws
 * progress; once the queue finishes, the screen fades out, createTextures copies every asset into
 * the public fields, done becomes true and the loading-screen resources are freed. The public
 * fields hold nothing usable until done is true; loadLevel, loadMenu and loadMusic serve the game
 * afterwards, and dispose releases what remains.
 */
package id.welbebex.superbros.adventure.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader.BitmapFontParameter;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.TmxMapLoader.Parameters;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.SerializationException;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

public class Assets {
	public BitmapFont font;
    public BitmapFont whiteFont;
    public TextureRegion buttonShootR, bulletR, circleSawR, lifeBarR, 
            timeBarR, dialogBgR, playerAlertR, powerGlowR, shopBtnR,
            bubbleR, oxyBarR, blackR, oxyFillR,
            rateBtnR, fbBtnR, optBtnR, coinBarR, starBarR, levelDisableR,
            levelPrevBtnR, levelNextBtnR, levelSelectTitleR, 
            switchOnR, switchOffR, shopTitleR, shopPanelR, shopItemBgR,
            shopFilledR, shopEmptyR, shopBtnBuyR, shopCoinBarR,
            shopBtnFullR, shopRewardOnR, shopBtnBackR,
            yesBtnR, noBtnR, netralBtnR, cancelBtnR,
            overlayHorizontalR, overlayVerticalR,
            arrowLeftR, arrowRightR, arrowUpR, arrowDownR,
            starCollectedR, wheelBase, wheelDot, wheelBranch, powerBtnBaseR;
    public TextureRegion destructibleR, incomingAlertR, floatingR, menuBgR, coinBoxR, 
            coinBoxDepletedR, railWayR, railEndR, railLR;
    /**
     * Entries stay null until createTextures or loadTileTexture sets them; mysteryBoxR,
     * collectibleR, treasureR and arrowR start as null arrays and are allocated later, the last
     * three in the constructor.
     */
    public TextureRegion[] platformTextureR = new TextureRegion[12],
            spikeTextureR = new TextureRegion[4],
            cactusTextureR = new TextureRegion[8], 
            springTextureR = new TextureRegion[4],
            portalTextureR = new TextureRegion[4], mysteryBoxR,
            tsunamiBaseR = new TextureRegion[4],
            levelStarR = new TextureRegion[4],
            levelButtonR = new TextureRegion[7], 
            shopIconR = new TextureRegion[6],
            powerUpR = new TextureRegion[4],
            gamebgR = new TextureRegion[12],
            expR = new TextureRegion[9],
            lavaR = new TextureRegion[6],
            powerTimerR = new TextureRegion[5],
            circleFlameR = new TextureRegion[3], collectibleR,
            treasureR, arrowR;
	public SkeletonData venusData, crabData, birdData, spiderData;
	public SkeletonData bugData, dialogData, ghostData, turtleData;
	public SkeletonData sharkData, playerData, shooterData, fuguData, buzzData;
	/**
	 * map holds the level last loaded by loadLevel and is replaced on each successful call; tiles
	 * holds maps/data.tmx, which the shown code reads only through getTileTextureRegion as a
	 * source of tile images.
	 */
	public TiledMap map, tiles;
	public Music activeMusic;
	public Sound jumpS, trampolineS, hurtS, blockS, axeS,
			treasureS,coinS, keyS, messageS, breakWeakS, coinBoxS,
	        cannonS, purchaseS, gameoverS, starS, victoryS;
    public Sound lockS, menu_pickS, menu_noS, throwAxeS, lifeS;
    public Sound power_takeS, power_stateS, inletS, outletS, levelS;
    public Sound enemy_hitS, enemy_throwS, fireballS, sawS, rocketS, earth_quakeS;
	/**
	 * Set true by update right after createTextures has filled the public fields, so callers can
	 * test it before touching them.
	 */
	public boolean done;
	/**
	 * alpha is the loading screen's opacity, held at 1 until the queue is finished and then
	 * lowered toward 0; alphaCD is a delay before the fade, and starting at 0 makes the fade begin
	 * on the first finished frame.
	 */
	private float alpha = 1.0f, alphaCD = 0.0f;
	/**
	 * -1 matches no track index, so the first loadMusic call always switches tracks.
	 */
	private int currentTrack = -1;  
    /**
     * Filled from music/0.ogg to music/4.ogg, so valid loadMusic ids run from 0 to 4.
     */
    public Music[] music = new Music[5]; 
	
    private TextureAtlas items;
    private SpriteBatch batch;
    private AssetManager manager;
    private Texture loadingScreenT, titleIconT, menuBgT;
    private BitmapFont loadingFont;
    private Texture[] gamebgT;
    private TextureRegion loadingScreenR, titleIconR;
    
	/**
	 * The batch is kept for draw, which calls begin and end on it itself, so the caller must not
	 * have it begun when update runs.
	 */
	public Assets(SpriteBatch batch){
		this.batch = batch;
		manager = new AssetManager();
        
        //Intro file
        loadingScreenT = new Texture(Gdx.files.internal("homeBg.png"));
        loadingScreenT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        // Takes the top-left 800 by 480 pixels of the texture, drawn at the origin by draw.
        loadingScreenR = new TextureRegion(loadingScreenT, 800, 480);
        titleIconT = new Texture(Gdx.files.internal("titleIcon.png"));
        titleIconT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        titleIconR = new TextureRegion(titleIconT, 800, 480);
        //Font
        Texture loadingFontT = new Texture(Gdx.files.internal("font/main.png"));
        loadingFontT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        // Built directly rather than through the manager so progress text can be drawn before the
        // queued fonts exist.
        loadingFont = new BitmapFont(Gdx.files.internal("font/main.fnt"), 
                new TextureRegion(loadingFontT, 0, 0, 512, 512), false);
        // Built from a region, the font would not dispose loadingFontT with itself.
        loadingFont.setOwnsTexture(true);
        // The same parameters go to both queued fonts, giving them linear filtering like the
        // loading font.
        BitmapFontParameter param = new BitmapFontLoader.BitmapFontParameter();
        param.magFilter = TextureFilter.Linear;
        param.minFilter = TextureFilter.Linear;
        
        manager.load("font/main.fnt", BitmapFont.class, param);
        manager.load("font/text.fnt", BitmapFont.class, param);
        // These textures are loaded synchronously below, outside the manager, so they add nothing
        // to getProgress.
        gamebgT = new Texture[12];
        //Loading Main files
		manager.load("items.atlas", TextureAtlas.class);
		manager.load("player/skeleton.atlas", TextureAtlas.class);
		manager.load("venus/skeleton.atlas", TextureAtlas.class);
		manager.load("cannon/skeleton.atlas", TextureAtlas.class);
		manager.load("bug/skeleton.atlas", TextureAtlas.class);
		manager.load("bat/skeleton.atlas", TextureAtlas.class);
		manager.load("snail/skeleton.atlas", TextureAtlas.class);
		manager.load("flies/skeleton.atlas", TextureAtlas.class);
		manager.load("spider/skeleton.atlas", TextureAtlas.class);
		manager.load("shark/skeleton.atlas", TextureAtlas.class);
		manager.load("dialog/skeleton.atlas", TextureAtlas.class);
		manager.load("crab/skeleton.atlas", TextureAtlas.class);
		manager.load("fugu/skeleton.atlas", TextureAtlas.class);
		manager.load("buzz/skeleton.atlas", TextureAtlas.class);
		manager.load("sounds/trampoline.ogg", Sound.class);
		manager.load("sounds/jump.ogg", Sound.class);	
		manager.load("sounds/coin.ogg", Sound.class);
		manager.load("sounds/coinBox.ogg", Sound.class);
		manager.load("sounds/block.ogg", Sound.class);
		manager.load("sounds/key.ogg", Sound.class);
		manager.load("sounds/weak.ogg", Sound.class);
		manager.load("sounds/hurt.ogg", Sound.class);
		manager.load("sounds/treasure.ogg", Sound.class);
		manager.load("sounds/cannon.ogg", Sound.class);
		manager.load("sounds/lock.ogg", Sound.class);
		manager.load("sounds/gameover.ogg", Sound.class);
		manager.load("sounds/star.ogg", Sound.class);
		manager.load("sounds/levelup.ogg", Sound.class); 
        manager.load("sounds/purchase.ogg", Sound.class);
        manager.load("sounds/axe.ogg", Sound.class);
        manager.load("sounds/power_take.ogg", Sound.class);
        manager.load("sounds/power_state.ogg", Sound.class);
        manager.load("sounds/enemy_hit.ogg", Sound.class);
        manager.load("sounds/menu_pick.ogg", Sound.class);
        manager.load("sounds/menu_no.ogg", Sound.class);
        manager.load("sounds/message.ogg", Sound.class);
        manager.load("sounds/inlet.ogg", Sound.class);
        manager.load("sounds/outlet.ogg", Sound.class);
        manager.load("sounds/life.ogg", Sound.class);
        manager.load("sounds/throw.ogg", Sound.class);
        manager.load("sounds/enemy_throw.ogg", Sound.class);
        manager.load("sounds/level_click.ogg", Sound.class);
        manager.load("sounds/fireball.ogg", Sound.class);
        manager.load("sounds/saw.ogg", Sound.class);
        manager.load("sounds/sudden_jet.ogg", Sound.class);
        manager.load("sounds/earthquake.ogg", Sound.class);
		
        // Queues music/0.ogg through music/4.ogg, one per slot of the five-element array.
        for(int i = 0; i < music.length; i++)
            manager.load("music/" + i + ".ogg", Music.class);    
		for(int i = 0; i < gamebgT.length; i++){
		    gamebgT[i] = new Texture(Gdx.files.internal("background/" + i + ".png"));
		    gamebgT[i].setFilter(TextureFilter.Linear, TextureFilter.Linear);
		}
        // Allocated here because loadTileTexture, run much later, writes into them by index.
        collectibleR = new TextureRegion[18];
        treasureR = new TextureRegion[4];
        arrowR = new TextureRegion[4];
		// Runs synchronously; if data.tmx fails to parse, tiles stays null and loadTileTexture
		// fails when the fade ends.
		loadTiles();
	}

	/**
	 * Each call advances the queue, draws the loading screen and, once the second update call
	 * reports the queue finished, lowers alpha by 1.2 per second; at 60 frames a second alpha
	 * falls by 0.02 a frame and passes 0 after about 0.83 seconds. At that point the assets are
	 * collected, done is set and the loading images and font are disposed, so callers must stop
	 * calling update, which draws with them, once done is true.
	 */
	public void update(float delta){
		manager.update();
		draw();
		if(manager.update()){
		    alphaCD -= delta;
		    if(alphaCD <= 0){
	            alpha -= delta * 1.2f;
	            if(alpha < 0){
	                alpha = 0.0f;
	                // createTextures comes before done so that any reader seeing done finds the
	                // fields filled, and disposeLoading comes last because draw has just used
	                // those resources.
	                createTextures();
	                done = true;
	                disposeLoading();
	            }
		    }
		}
	}
	
	/**
	 * Tries maps/mapN.tmx from the given level upward, wrapping from 39 back to 0, and returns the
	 * number that loaded; for example, loadLevel(39) with map39.tmx unreadable tries 40, resets to
	 * 0 and returns 0 if map0.tmx loads.
	 */
	public int loadLevel(int level){
	    while(true){
	        if(getLevel(level))
	            break;
	        level++;
	        if(level >= 40)
	            level = 0;
	    }
	    return level;
	}
	
	/**
	 * Ids are global tile ids within the tile sets of data.tmx; tiles 20 and 21 serve both
	 * coinBoxR and collectibleR slots 9 and 10, so those pairs share the same regions.
	 */
	private void loadTileTexture(){
        tsunamiBaseR[0] = getTileTextureRegion(2);
        floatingR = getTileTextureRegion(173);
        destructibleR = getTileTextureRegion(157);
        // Spring frames come from consecutive ids 25 to 28.
        for(int i = 0; i < springTextureR.length; i++)
            springTextureR[i] = getTileTextureRegion(25 + i);
        spikeTextureR[0] = getTileTextureRegion(187);
        spikeTextureR[1] = getTileTextureRegion(115);
        spikeTextureR[2] = getTileTextureRegion(117);
        spikeTextureR[3] = getTileTextureRegion(116);
        coinBoxR = getTileTextureRegion(20);
        coinBoxDepletedR = getTileTextureRegion(21);
        platformTextureR[0] = getTileTextureRegion(150);
        platformTextureR[1] = getTileTextureRegion(151);
        // Indexes 2, 3 and 6 to 11 from tile ids 233 to 240.
        for(int i = 0; i < 8; i++)
            platformTextureR[i < 2 ? i + 2 : i + 4] = getTileTextureRegion(233 + i);
        // Portal frames use ids 221 to 224, and the cactus frames continue straight after with ids
        // 225 to 232.
        for(int i = 0; i < portalTextureR.length; i++)
            portalTextureR[i] = getTileTextureRegion(221 + i);
        for(int i = 0; i < cactusTextureR.length; i++)
            cactusTextureR[i] = getTileTextureRegion(225 + i);
        collectibleR[0] = getTileTextureRegion(7);
        collectibleR[1] = getTileTextureRegion(145);
        collectibleR[2] = getTileTextureRegion(129);
        collectibleR[3] = getTileTextureRegion(143);
        collectibleR[6] = getTileTextureRegion(149);
        collectibleR[9] = getTileTextureRegion(20);
        collectibleR[10] = getTileTextureRegion(21);
        collectibleR[11] = getTileTextureRegion(22);
        collectibleR[12] = getTileTextureRegion(23);
        collectibleR[7] = getTileTextureRegion(147);
        collectibleR[8] = getTileTextureRegion(148);
        collectibleR[17] = getTileTextureRegion(146);      
        // Fills slots 13 to 16 from ids 158 to 161, since each id is the slot plus 145.
        for(int i = 13; i < 17; i++)
            collectibleR[i] = getTileTextureRegion(145 + i);
        treasureR[0] = getTileTextureRegion(16);
        treasureR[1] = getTileTextureRegion(17);
        treasureR[2] = getTileTextureRegion(18);
        treasureR[3] = getTileTextureRegion(19);
        arrowR[0] = getTileTextureRegion(175);
        arrowR[1] = getTileTextureRegion(176);
        arrowR[2] = getTileTextureRegion(189);
        arrowR[3] = getTileTextureRegion(190);
        wheelBase = getTileTextureRegion(35);
        wheelBranch = getTileTextureRegion(34);
        wheelDot = getTileTextureRegion(36);
        railWayR = getTileTextureRegion(166);
        railEndR = getTileTextureRegion(167);
        railLR = getTileTextureRegion(168);
        
        // A new two-element array each call, from ids 62 and 63.
        mysteryBoxR = new TextureRegion[]{
                getTileTextureRegion(62), getTileTextureRegion(63)};
        incomingAlertR = getTileTextureRegion(182);
	}
	
	/**
	 * Loads one level with mipmaps into map and returns true; if parsing throws a
	 * SerializationException the exception is dropped, map keeps its previous value and false
	 * tells loadLevel to try the next number.
	 */
	private boolean getLevel(int level){
	    try{
	        Parameters params = new Parameters();
            params.generateMipMaps = true;
            params.textureMinFilter = TextureFilter.MipMapLinearNearest;
            params.textureMagFilter = TextureFilter.Nearest;
	        map = new TmxMapLoader().load("maps/map" + level + ".tmx", params);
            return true;
	    }
	    catch(SerializationException e){ }
	    return false;
	}
	
	/**
	 * Loads the tile-set map with linear minification; a SerializationException is swallowed and
	 * leaves tiles null.
	 */
	private void loadTiles(){
        try{
            Parameters params = new Parameters();
    		params.generateMipMaps = true;
            params.textureMinFilter = TextureFilter.Linear;
    		params.textureMagFilter = TextureFilter.Nearest;
            tiles = new TmxMapLoader().load("maps/data.tmx", params);
        }
        catch(SerializationException e){ }
	}
	
	/**
	 * true creates a fresh menu background texture and region, false disposes that texture; calls
	 * must alternate starting with true, since false before any true hits a null menuBgT and two
	 * trues leave the first texture undisposed.
	 */
	public void loadMenu(boolean loaded){
	    if(loaded){
	        menuBgT = new Texture(Gdx.files.internal("homeBg.png"));
	        menuBgT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	        menuBgR = new TextureRegion(menuBgT, 800, 480);
	    }
	    else
	        menuBgT.dispose();
	}
	
	/**
	 * Begins and ends the batch itself; while alpha is below 1 the backgrounds, title and text
	 * fade together, and the percentage truncates getProgress, so a progress of 0.456 shows
	 * "Please wait... 45%".
	 */
	public void draw(){
	    batch.begin();
        if(alpha != 1.0f)
            batch.setColor(1.0f, 1.0f, 1.0f, alpha);
        batch.draw(loadingScreenR, 0f, 0f);
        batch.draw(titleIconR, 0f, 0f);
        batch.enableBlending();
        batch.setColor(1.0f, 1.0f, 1.0f, alpha);
        loadingFont.setColor(1.0f, 1.0f, 1.0f, alpha);
        // Scale is set on the font's shared data on every frame, so any other use of loadingFont
        // sees 0.6.
        loadingFont.getData().setScale(0.6f);
        loadingFont.draw(batch, "Please wait... "
                + (int)(manager.getProgress() * 100) + "%", 
                200, 100, 400, Align.center, true);
        // Only the font colour is reset to opaque; the batch colour remains at alpha after end.
        loadingFont.setColor(1.0f, 1.0f, 1.0f, 1.0f); 
        batch.end();
	}
	
	/**
	 * Needs the queue fully loaded, since AssetManager.get throws for an asset that is not loaded;
	 * update only calls it after manager.update has returned true.
	 */
	private void createTextures(){
		items = manager.get("items.atlas", TextureAtlas.class);

		font = manager.get("font/main.fnt", BitmapFont.class);
        whiteFont = manager.get("font/text.fnt", BitmapFont.class);

		bulletR = manager.get("cannon/skeleton.atlas", TextureAtlas.class).findRegion("ball");
		lifeBarR = items.findRegion("lifeBar");
		coinBarR = items.findRegion("coinBar");
		timeBarR = items.findRegion("timeBar");
        starBarR = items.findRegion("starBar");
        levelDisableR = items.findRegion("levelLock");
        levelPrevBtnR = items.findRegion("levelPrev");
        levelNextBtnR = items.findRegion("levelNext");
        starCollectedR = items.findRegion("starCollected");
        levelSelectTitleR = items.findRegion("level_title");
        rateBtnR = items.findRegion("rateBtn");
        optBtnR = items.findRegion("optionBtn");
        fbBtnR = items.findRegion("fbBtn");
        noBtnR = items.findRegion("noBtn");
        yesBtnR = items.findRegion("yesBtn");
        netralBtnR = items.findRegion("okBtn");
        cancelBtnR = items.findRegion("cancelBtn");
        overlayHorizontalR = items.findRegion("overlayHorizontal");
        overlayVerticalR = items.findRegion("overlayVertical");
        // flip changes the region held by the atlas in place, so both overlays are stored mirrored
        // for every later user.
        overlayHorizontalR.flip(false, true);
        overlayVerticalR.flip(true, false);
        arrowLeftR  = items.findRegion("arrowLeft");
        arrowRightR = items.findRegion("arrowRight");
        arrowUpR    = items.findRegion("arrowUp");
        arrowDownR  = items.findRegion("arrowDown");
        shopBtnR    = items.findRegion("shopBtn");
        powerGlowR  = items.findRegion("powerGlow");
        buttonShootR    = items.findRegion("buttonShoot");
        bubbleR     = items.findRegion("bubble");
        oxyFillR    = items.findRegion("oxyFill");
        oxyBarR     = items.findRegion("oxyBar");
        circleSawR  = items.findRegion("saw");
        playerAlertR = items.findRegion("alert_player");
        powerBtnBaseR = items.findRegion("power_timer_base");
        dialogBgR   = items.findRegion("dialog_panel");
        switchOffR  = items.findRegion("sw_off");
        switchOnR   = items.findRegion("sw_on");
        shopTitleR  = items.findRegion("shop_title");
        shopPanelR  = items.findRegion("big_panel");
        shopItemBgR = items.findRegion("shop_itemBg");
        shopFilledR = items.findRegion("shop_filled");
        shopEmptyR  = items.findRegion("shop_empty");
        shopBtnBuyR = items.findRegion("shop_btnBuy");
        shopBtnFullR = items.findRegion("shop_btnFull");
        shopCoinBarR = items.findRegion("shop_coinBar");
        shopRewardOnR = items.findRegion("shop_btnTv1");
        shopBtnBackR = items.findRegion("shop_btnBack");
        // black.png is loaded outside the manager and only its top-left 2 by 2 pixels are used;
        // dispose frees this texture through blackR.
        blackR = new TextureRegion(new Texture(Gdx.files.internal("black.png")), 0, 0, 2, 2);
		
		// Each array is filled from atlas regions named by prefix plus index, for example star0 to
		// star3 for the four level stars.
		loadArray(levelStarR, "star");
		loadArray(levelButtonR, "levelBtn");
		loadArray(circleFlameR, "fireDemon");
		loadArray(expR, "explode");
        loadArray(lavaR, "lava");
        loadArray(shopIconR, "icon");
        loadArray(powerUpR, "powerUp");
		
		// The second argument scales each skeleton as it is read, so the bug is built at 40
		// percent of its exported size and the dialog at full size.
		bugData = getSpineData("bug", 0.4f);
		venusData = getSpineData("venus", 0.4f);
		sharkData = getSpineData("shark", 0.6f);
		playerData = getSpineData("player", 0.3f);
		shooterData = getSpineData("cannon", 0.7f);
		ghostData = getSpineData("bat", 0.5f);
		turtleData = getSpineData("snail", 0.5f);
		birdData = getSpineData("flies", 0.6f);
		spiderData = getSpineData("spider", 0.7f);
		dialogData = getSpineData("dialog", 1.0f);
		crabData = getSpineData("crab", 0.6f);
		fuguData = getSpineData("fugu", 0.5f);
		buzzData = getSpineData("buzz", 0.5f);
		      
        axeS = manager.get("sounds/axe.ogg", Sound.class);
		blockS = manager.get("sounds/block.ogg", Sound.class);
		trampolineS = manager.get("sounds/trampoline.ogg", Sound.class);	
		jumpS = manager.get("sounds/jump.ogg", Sound.class);
		coinS = manager.get("sounds/coin.ogg", Sound.class);
		coinBoxS = manager.get("sounds/coinBox.ogg", Sound.class);
		keyS = manager.get("sounds/key.ogg", Sound.class);
		breakWeakS = manager.get("sounds/weak.ogg", Sound.class);
		hurtS = manager.get("sounds/hurt.ogg", Sound.class);
		treasureS = manager.get("sounds/treasure.ogg", Sound.class);
		cannonS = manager.get("sounds/cannon.ogg", Sound.class);
		lockS = manager.get("sounds/lock.ogg", Sound.class);
		gameoverS = manager.get("sounds/gameover.ogg", Sound.class);
		starS = manager.get("sounds/star.ogg", Sound.class);
		victoryS = manager.get("sounds/levelup.ogg", Sound.class);
        purchaseS = manager.get("sounds/purchase.ogg", Sound.class);
		power_takeS = manager.get("sounds/power_take.ogg", Sound.class);
		power_stateS = manager.get("sounds/power_state.ogg", Sound.class);
		throwAxeS = manager.get("sounds/throw.ogg", Sound.class);
		menu_pickS = manager.get("sounds/menu_pick.ogg", Sound.class);
		menu_noS = manager.get("sounds/menu_no.ogg", Sound.class);
		messageS = manager.get("sounds/message.ogg", Sound.class);
		lifeS = manager.get("sounds/life.ogg", Sound.class);
        inletS = manager.get("sounds/inlet.ogg", Sound.class);
        outletS = manager.get("sounds/outlet.ogg", Sound.class);
        levelS = manager.get("sounds/level_click.ogg", Sound.class);
        enemy_hitS = manager.get("sounds/enemy_hit.ogg", Sound.class);
        enemy_throwS = manager.get("sounds/enemy_throw.ogg", Sound.class);
        fireballS = manager.get("sounds/fireball.ogg", Sound.class);
        sawS = manager.get("sounds/saw.ogg", Sound.class);
        rocketS = manager.get("sounds/sudden_jet.ogg", Sound.class);
        earth_quakeS = manager.get("sounds/earthquake.ogg", Sound.class);
        for(int i = 0; i < music.length; i++)
            music[i] = manager.get("music/" + i + ".ogg", Music.class); 
        
		// Wraps the background textures loaded in the constructor, taking 800 by 480 pixels from
		// each.
		for(int i = 0; i < gamebgR.length; i++)
			gamebgR[i] = new TextureRegion(gamebgT[i], 800, 480);
        // Regions powerTimer0 to powerTimer4 are fetched, and all but the last are flipped
        // vertically.
        for(int i = 0; i < powerTimerR.length; i++){
            powerTimerR[i] = items.findRegion("powerTimer" + i);
            if(i != 4)
                powerTimerR[i].flip(false, true);
        }
        // Runs last, after the constructor allocated collectibleR, treasureR and arrowR and loaded
        // tiles.
        loadTileTexture();
	}
	
    /**
     * Pairs the queued atlas with the JSON file of the same folder, so name "bug" reads
     * bug/skeleton.atlas and bug/skeleton.json; the atlas must already be loaded by the manager.
     */
    private SkeletonData getSpineData(String name, float scale){
        SkeletonJson json = new SkeletonJson(
            manager.get(name + "/skeleton.atlas", TextureAtlas.class));
        json.setScale(scale);
        return json.readSkeletonData(
            Gdx.files.internal(name + "/skeleton.json"));
    }
    
    /**
     * Switches only when the id differs from the current track: it stops the old track, selects
     * music[id] and sets its volume to 0 without starting playback. Repeating the same id changes
     * nothing, and an id outside 0 to 4 throws an array index exception.
     */
    public void loadMusic(int id){
        if(currentTrack != id){
            currentTrack = id;           
            if(activeMusic != null)
                activeMusic.stop();
            activeMusic = music[id];
            activeMusic.setVolume(0.0f);
        }
    }
	
	/**
	 * Uses TextureAtlas.findRegion, which returns null for a missing name, so a short atlas leaves
	 * null entries rather than failing here.
	 */
	private void loadArray(TextureRegion[] r, String name){
		for(int i = 0; i < r.length; i++)
			r[i] = items.findRegion(name + i + "");
	}
	
	/**
	 * Looks the id up across all tile sets of data.tmx; it depends on tiles having loaded, and on
	 * the id existing, or the chained calls throw a NullPointerException.
	 */
	private TextureRegion getTileTextureRegion(int id){
        return tiles
                .getTileSets()
                .getTile(id)
                .getTextureRegion();
	}
	
	/**
	 * Returns the region's pixel width as a float for layout arithmetic; getTextureHeight does the
	 * same for height.
	 */
	public float getTextureWidth(TextureRegion r){
		return (float)r.getRegionWidth();
	}
	
	public float getTextureHeight(TextureRegion r){
		return (float)r.getRegionHeight();
	}
	
	/**
	 * Releases the assets queued through manager, then those made outside it: the backgrounds,
	 * black.png and the two tile maps. The menu background is released by loadMenu(false).
	 */
	public void dispose(){
		manager.clear();
		for(Texture t : gamebgT)
		    if(t != null) t.dispose();
		// blackR, tiles and map are each null when createTextures, loadTiles or loadLevel never
		// succeeded, hence the checks.
		if(blackR != null) blackR.getTexture().dispose();
		if(tiles != null) tiles.dispose();
		if(map != null) map.dispose();
	}
	
	/**
	 * Frees the loading screen's images and font, its texture included; update calls it once as
	 * the fade ends, after which draw must not run.
	 */
	private void disposeLoading(){
	    titleIconT.dispose();
	    loadingScreenT.dispose();
		loadingFont.dispose();
	}
}
