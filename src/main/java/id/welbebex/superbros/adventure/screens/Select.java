/*
 * Runs the level-select menu: seventy levels shown as seven horizontally scrolling pages of ten
 * buttons, plus settings, rate, share and upgrade buttons, with an Upgrade screen updated and
 * drawn instead whenever screen is not WORLD. Input comes through a GestureDetector that load
 * installs: pan and fling move menuPos, and taps go to guiClick, which opens dialogs, opens the
 * shop or starts a level. Each frame, update drives updateZone and updateSwipe, which apply
 * momentum, clamp and snap menuPos to the nearest page and then reposition every levelRect; draw
 * renders from those rectangles and the shared tween values. Progress (stars per level, unlocked
 * levels, settings, rating flags and item unlocks) is read from Preferences in the constructor and
 * written back by saveData. The constructor needs main's batch, assets, prefs and game already
 * set, and load (called by postConstruct) must run before any input arrives.
 */
package id.welbebex.superbros.adventure.screens;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.equations.Back;
import aurelienribon.tweenengine.equations.Bounce;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Align;

import id.welbebex.superbros.adventure.Main;
import id.welbebex.superbros.adventure.utils.Assets;
import id.welbebex.superbros.adventure.utils.Dialog;
import id.welbebex.superbros.adventure.utils.Tweenable;

public class Select extends GestureDetector.GestureAdapter{
	private Main main;
	private SpriteBatch batch;
	private Assets assets;
	private ShapeRenderer debug;
	private Preferences prefs;
	private Upgrade shop;
	
	private final boolean UNLOCK_MENU = false;
	/**
	 * One flag per world of ten levels, and its length of seven also sizes worldScale. Levels of a
	 * false world are drawn faded with Coming Soon text, and tapping them only opens the rate
	 * dialog.
	 */
	private final boolean[] WORLD_READY = {true,true,true,true,false,false,false};

	/**
	 * Seven worlds of ten levels each; level i belongs to world i/10.
	 */
	private static final int totalLevel = 70;
	/**
	 * active gates every gesture handler; loadingWorld is true while a level button animates, and
	 * it freezes swiping.
	 */
	public boolean loadingWorld,active;
	/**
	 * Indexed by MUSIC, SOUND and NOTIF, and persisted as setting0 to setting2.
	 */
	public boolean[] settings;
	public boolean[] levelUnlocked;
	/**
	 * Stars earned per level. Each value also indexes assets.levelStarR when drawn, and all
	 * entries plus starsBought form the total that gates worlds.
	 */
	public int[] starsCollected;
	
	public int starsBought;
	
	/**
	 * screen chooses between the level pages (WORLD) and the shop; GAME is passed to
	 * main.chgScreen when a level starts.
	 */
	private static final int WORLD = 0, GAME = 1, SHOP = 2;
	public static final int MUSIC = 0, SOUND = 1, NOTIF = 2;
	public int screen;
	/**
	 * Set only when guiClick accepts an unlocked level with enough stars.
	 */
	public int levelToLoad;
	
	/**
	 * Ratio of the real screen size to the 800x480 layout, used to turn gesture pixels into layout
	 * units. It is evaluated once, when the class loads, so Gdx.graphics must already exist by
	 * then.
	 */
	protected static final float Sx = Gdx.graphics.getWidth()/800f;
	protected static final float Sy = Gdx.graphics.getHeight()/480f;

	/**
	 * Horizontal scroll offset of the pages: page i is centred at -800*i, and updateSwipe keeps
	 * the value within -5200 to 400.
	 */
	private float menuPos;
	/**
	 * Scroll speed in layout units per frame. Fling and the prev/next buttons set it, and
	 * updateSwipe decays it.
	 */
	private float flingVel;
	private float delta;
	/**
	 * btnEffectF is an angle in degrees that update advances; btnEffect is the pulse factor
	 * derived from it.
	 */
	float btnEffect,btnEffectF;
	private int selectedLevel;

	/**
	 * Per-world closeness to the view centre: iconTween minus 0.1 for each page of distance. It
	 * picks the snap target and spreads the button rows apart.
	 */
	private float[] worldScale;
	private int distance;

	private Rectangle scrollableArea,shopScrollableRect;
	private Rectangle shopRect,rateRect,shareRect,toolRect;
	private Rectangle[] levelRect;
	private Rectangle prevRect,nextRect;
	
	/**
	 * Each Tweenable holds one animated value read through getX. iconTween scales the whole page
	 * in, worldTween animates the tapped level, and btnTween is tweened to zero on pan.
	 */
	Tweenable iconTween;
	Tweenable starTween;
	private Tweenable worldTween;
	private Tweenable btnTween;
	
	private GestureDetector detector;
	
	/**
	 * Field initializers such as itemUnlock run before this body, and loadData relies on that.
	 * main.game must already be set, because loadData writes its rating flags. Input is not
	 * installed here; load does that.
	 */
	public Select(Main main) {
		this.main = main;
		batch = main.b;
		assets = main.a;
		debug = main.debug;
		prefs = main.prefs;
		
		shop = new Upgrade(main);

		// Width of one world page in layout units, matching the 800-wide layout.
		distance = 800;
		worldScale = new float[WORLD_READY.length];
		
		settings = new boolean[3];
		
		levelUnlocked = new boolean[totalLevel];
		starsCollected = new int[totalLevel];
		
		scrollableArea = new Rectangle(0, 80, 800, 302);
		shopScrollableRect = new Rectangle(0,80,800,300);
		shopRect = new Rectangle(170,0,95,83);
		// The bottom buttons sit in a row, each 1.27 shop widths (about 120.65) right of the
		// previous one: rate at x≈290.65, share at ≈411.3 and tool at ≈531.95.
		rateRect = new Rectangle(shopRect.x+shopRect.width*1.27f, shopRect.y,shopRect.width,shopRect.height);
		shareRect = new Rectangle(rateRect.x+shopRect.width*1.27f, shopRect.y,shopRect.width,shopRect.height);
		toolRect = new Rectangle(shareRect.x+shopRect.width*1.27f, shopRect.y,shopRect.width,shopRect.height);
		levelRect = new Rectangle[totalLevel];
		prevRect = new Rectangle(10,190,82,98);
		nextRect = new Rectangle(708,190,82,98);
		
		iconTween = new Tweenable();
		starTween = new Tweenable();
		worldTween = new Tweenable();
		btnTween = new Tweenable();
		
		detector = new GestureDetector(this);
		
		// Only the sizes matter here; moveLevelBtn sets every position on each frame that swiping
		// runs.
		for(int i = 0; i < levelRect.length; i++) 
			levelRect[i] = new Rectangle(0,0,105,141);
		
		loadData();
	}
	
	/**
	 * loadData ran once in the constructor, while load can be called again to re-enter the menu.
	 */
	public void postConstruct() {
		load();
	}
	
	/**
	 * Clearing active stops tap, fling and pan handling, and the menu assets are released; the
	 * input processor is left as it is.
	 */
	public void dispose() {
		active = false;
		assets.loadMenu(false);
	}

	/**
	 * Resets the camera, installs the gesture detector and restarts the intro tweens from zero,
	 * then takes one branch of the startup prompts.
	 */
	public void load() {
		main.camHandler.getCam().zoom = 1;
		main.camHandler.setValues(0, 0,1);
		main.camHandler.update();
		
		active = true;
		screen = WORLD;
		assets.loadMenu(true);
		Gdx.input.setInputProcessor(detector);
		
		iconTween.setX(0);
		starTween.setX(0);
		worldTween.setX(1);
		btnTween.setX(0);
		
		// iconTween grows from 0 to 1 over one second after a half-second delay, so pages and
		// buttons pop in; because it starts at zero, draw clamps the font scales.
		Tween.to(iconTween, 0, 1)
		.target(1)
		.delay(0.5f)
		.ease(TweenEquations.easeOutBack)
		.start(main.tweenManager);
		
		// starTween runs the same curve one second later than iconTween.
		Tween.to(starTween, 0, 1)
		.target(1)
		.delay(1.5f)
		.ease(TweenEquations.easeOutBack)
		.start(main.tweenManager);
		
		assets.loadMusic(0);
		main.musicVolume = 0.5f;
		
		// Until the privacy agreement is accepted, no coins or rating prompts are offered.
		// Otherwise the daily gift comes first, then the rate prompt, then the one-time bonus for
		// having rated.
		if (prefs.getBoolean("agreement")) {
			if(main.communicator.dailyCoins()) {
				// nextInt(5)+1 gives 1 to 5, so the gift is 10,000 to 50,000 in steps of 10,000;
				// for example, a draw of 2 gives 30,000.
				int coin = (main.gen.nextInt(5)+1)*10000;
				main.showDialog("Daily Gifts", "You've got daily "+String.valueOf(coin)+" Coins", null, Dialog.ALERT);
				main.addCoins(coin);
				prefs.putInteger("lastOpen",main.communicator.currentTime());
				prefs.flush();
			}
			else if (main.showRatePrompt() && !main.game.ratedApp) {
				main.showDialog("Free Coins", "Rate Me on Playstore and unlock 200,000 Coins FREE!", new Dialog.DialogListener() {		
					@Override
					public void confirm() {
						showRateDialog();
					}
				}, Dialog.DEFAULT);
			} else if(main.game.ratedApp && !main.game.ratedCoin) {
				// Setting ratedCoin on claim stops this branch from firing on later loads, once
				// saveData has stored the flag.
				main.showDialog("Free Bonus!", "Great! You've unlock 200,000 Coins", new Dialog.DialogListener() {						
					@Override
					public void confirm() {
						main.game.ratedCoin = true;
						main.addCoins(200000);
						main.playSound(assets.treasureS, 1);
					}					
				}, Dialog.ALERT);
				
			}
		} else
			main.communicator.showPrivacyAgreement();
	}
	
	/**
	 * Writes every progress value into prefs under indexed keys (setting0, starsCollected0,
	 * levelUnlocked0, itemUnlock0 and so on) without flushing; the values reach storage on the
	 * next prefs.flush.
	 */
	public void saveData() {
		for(int i = 0; i < settings.length; i++)
			prefs.putBoolean("setting"+i, settings[i]);
		
		prefs.putBoolean("ratedApp", main.game.ratedApp);
		prefs.putBoolean("ratedCoin", main.game.ratedCoin);
		
		for(int i = 0; i < starsCollected.length; i++)
			prefs.putInteger("starsCollected"+i, starsCollected[i]);
		
		prefs.putInteger("starsBought", starsBought);
		
		for(int i = 0; i < levelUnlocked.length; i++) 
			prefs.putBoolean("levelUnlocked"+i, levelUnlocked[i]);
		
		for(int i = 0; i < itemUnlock.length; i++) 
			prefs.putInteger("itemUnlock"+i, itemUnlock[i]);
	}
	
	/**
	 * Restores what saveData wrote, using the presence of setting0 as the sign that a save exists.
	 * Without it, the defaults are all settings on, only the first level unlocked, no items and
	 * zero stars.
	 */
	private void loadData() {
		if(prefs.contains("setting0")) {
			for(int i = 0; i < settings.length; i++) 
				settings[i] = prefs.getBoolean("setting"+i);
			
			main.game.ratedApp = prefs.getBoolean("ratedApp");
			main.game.ratedCoin = prefs.getBoolean("ratedCoin");
			
			for(int i = 0; i < starsCollected.length; i++) 
				starsCollected[i] = prefs.getInteger("starsCollected"+i);
			
			starsBought = prefs.getInteger("starsBought");
			
			for(int i = 0; i < levelUnlocked.length; i++)
				levelUnlocked[i] = prefs.getBoolean("levelUnlocked"+i);
			
			for(int i = 0; i < itemUnlock.length; i++)
				itemUnlock[i] = prefs.getInteger("itemUnlock"+i);
		} else {
			for(int i = 0; i < settings.length; i++) 
				settings[i] = true;
			
			levelUnlocked[0] = true;
			
			for(int i = 0; i < itemUnlock.length; i++) 
				itemUnlock[i] = 0;
		}
	}
	
	/**
	 * Time stored by the daily gift in load, or 0 if no gift was ever recorded.
	 */
	public int getLastOpen() {
		return prefs.getInteger("lastOpen",0);
	}
	
	/**
	 * Second step of the rate prompt. Confirming sets ratedApp, which later lets load grant the
	 * 200,000-coin bonus.
	 */
	private void showRateDialog() {
		main.showDialog("Give Rate", "Tell us how to achieve 5 Stars. Continue?", new Dialog.DialogListener() {					
			@Override
			public void confirm() {
				main.game.ratedApp = true;
				main.communicator.openURL();
			}
		}, Dialog.DEFAULT);
	}
	
	/**
	 * Advances either the level pages or the shop, then the button pulse. delta is kept so
	 * updateSwipe can scale its snapping by frame time.
	 */
	public void update(float delta) {
		this.delta = delta;

		if (screen == WORLD)
			updateZone();
		else 
			shop.update(delta);
		
		btnEffectF += delta*300;
		// sinDeg ranges from -1 to 1, so btnEffect pulses between 0.95 and 1.05, one cycle every
		// 1.2 seconds at 300 degrees per second.
		btnEffect = 0.05f*((20+1*MathUtils.sinDeg(btnEffectF)));
	}
	
	public void draw() {
		assets.font.setColor(1,1,1,1);
		batch.setColor(1,1,1,1);
		
		batch.begin();
		// The full-screen background is drawn with blending off, since nothing behind it shows
		// through.
		batch.disableBlending();
		batch.draw(assets.menuBgR, 0, 0, 800, 480);
		batch.enableBlending();

		if (screen == WORLD) {
			batch.draw(assets.shopPanelR, 400 - assets.getTextureWidth(assets.shopPanelR) / 2, 240 - assets.getTextureHeight(assets.shopPanelR) / 2,
					assets.getTextureWidth(assets.shopPanelR) / 2, assets.getTextureHeight(assets.shopPanelR) / 2, assets.getTextureWidth(assets.shopPanelR),
					assets.getTextureHeight(assets.shopPanelR), iconTween.getX(), iconTween.getX(), 0);

			batch.draw(assets.starCollectedR, 10, 470 - assets.getTextureHeight(assets.starCollectedR),
					assets.getTextureWidth(assets.starCollectedR) / 2, assets.getTextureHeight(assets.starCollectedR) / 2,
					assets.getTextureWidth(assets.starCollectedR), assets.getTextureHeight(assets.starCollectedR),
					iconTween.getX(), iconTween.getX(), 0);
			// Font scale follows iconTween but stays between 0.01 and 0.7. The lower bound keeps
			// it above zero, which the font's setScale rejects, during the first frames when
			// iconTween starts at 0.
			assets.font.getData().setScale(Math.max(0.01f,Math.min(0.7f, iconTween.getX())));
			assets.font.draw(batch, ""+starsCollected(), 70, 435 + Math.min(0.7f, iconTween.getX()) * 20, 100, 1, true);
			batch.draw(assets.levelSelectTitleR, 400 - assets.getTextureWidth(assets.levelSelectTitleR) / 2, 
					475 - assets.getTextureHeight(assets.levelSelectTitleR), assets.getTextureWidth(assets.levelSelectTitleR) / 2, 
					assets.getTextureHeight(assets.levelSelectTitleR) / 2, assets.getTextureWidth(assets.levelSelectTitleR),
					assets.getTextureHeight(assets.levelSelectTitleR), iconTween.getX(), iconTween.getX(), 0);

			// Flushing here keeps the header drawn so far from being clipped by the scissor pushed
			// next.
			batch.flush();
			
			// clipBounds (80, 53, 640, 374 in layout units) is projected through the camera into
			// screen-space scissors, which limit the level buttons to the panel area.
			ScissorStack.calculateScissors(main.camHandler.getCam(), batch.getTransformMatrix(), clipBounds, scissors);
			
			ScissorStack.pushScissors(scissors);

			int world;
			
			for (int i = 0; i < totalLevel; i++) {
				
				// Integer division maps levels 0-9 to world 0, 10-19 to world 1, and so on up to
				// world 6.
				world = i/10;

				// Skips any button lying wholly outside the 0-800 layout width.
				if (levelRect[i].x+levelRect[i].width > 0 && levelRect[i].x < 800) {

					// Worlds above 3 share button texture 4, which is also the faded texture used
					// for unready worlds.
					TextureRegion btn = assets.levelButtonR[world > 3 ? 4 : world];
					
					if(!WORLD_READY[world]) {
						batch.setColor(1,1,1,0.1f);
						
						batch.draw(assets.levelButtonR[4], levelRect[i].x, levelRect[i].y, assets.getTextureWidth(btn)/2, assets.getTextureHeight(btn)/2, assets.getTextureWidth(btn),
								assets.getTextureHeight(btn), iconTween.getX(), iconTween.getX(), 0);
						
						// One label per unready world, drawn alongside that world's third level.
						// Its 400-wide box starts at menuPos+200+world*800, which centres the text
						// on that page.
						if(i % 10 == 2) {
							assets.whiteFont.setColor(1,1,1,0.8f);
							
							main.drawText(batch, assets.whiteFont, "Coming Soon...", menuPos + 200 + world*800, 240, 400, Align.center,true, 200, Math.max(0.01f, iconTween.getX()*1));
							
							assets.whiteFont.setColor(1,1,1,1);
						}
						
						batch.setColor(1,1,1,1);
					} else {
						// While a level is being opened, only the tapped level (selectedLevel holds
						// its level index) animates with worldTween. All other buttons keep
						// iconTween.
						if(!loadingWorld || i != selectedLevel) {

							// A locked level is drawn grey with the lock overlay; an unlocked one
							// gets its star strip and its 1-based number.
							if (!levelUnlocked[i]) {

								batch.setColor(Color.GRAY);
								batch.draw(btn, levelRect[i].x, levelRect[i].y, assets.getTextureWidth(btn)/2, assets.getTextureHeight(btn)/2, assets.getTextureWidth(btn),
										assets.getTextureHeight(btn), iconTween.getX(), iconTween.getX(), 0);
								batch.setColor(1,1,1,1);

								// locked overlay
								batch.draw(assets.levelDisableR, levelRect[i].x+30, levelRect[i].y+40, assets.getTextureWidth(assets.levelDisableR)/2, assets.getTextureHeight(assets.levelDisableR)/2,
										assets.getTextureWidth(assets.levelDisableR),assets.getTextureHeight(assets.levelDisableR), iconTween.getX(), iconTween.getX(), 0);

							} else {
								batch.draw(btn, levelRect[i].x, levelRect[i].y, assets.getTextureWidth(btn)/2, assets.getTextureHeight(btn)/2, assets.getTextureWidth(btn),
										assets.getTextureHeight(btn), iconTween.getX(), iconTween.getX(), 0);

								// The level's star count picks the star-strip texture, so it must
								// stay within the length of levelStarR.
								int s = starsCollected[i];
								batch.draw(assets.levelStarR[s], levelRect[i].x+10, levelRect[i].y+20*iconTween.getX(),
										assets.getTextureWidth(assets.levelStarR[s])/2, assets.getTextureHeight(assets.levelStarR[s])/2, 
										assets.getTextureWidth(assets.levelStarR[s]), assets.getTextureHeight(assets.levelStarR[s]), iconTween.getX(), iconTween.getX(), 0);
								// The number's scale follows iconTween times 0.66, with the same
								// zero guard as the header font.
								assets.font.getData().setScale(Math.max(0.01f,iconTween.getX()*0.66f));
								assets.font.draw(batch, Integer.toString(i+1), levelRect[i].x+5, levelRect[i].y+50+iconTween.getX()*50, 100, 1, true);
							}
						
						} else if (loadingWorld) {
							// The tapped level uses worldTween instead: a 0.8-to-1 shake when
							// locked, or a 1-to-1.2 grow when it starts loading.
							if (levelUnlocked[i]) {
								batch.draw(btn, levelRect[i].x, levelRect[i].y, assets.getTextureWidth(btn)/2, assets.getTextureHeight(btn)/2, assets.getTextureWidth(btn),
										assets.getTextureHeight(btn), worldTween.getX(), worldTween.getX(), 0);
								int s = starsCollected[i];
								// The star strip moves from y+60 toward y+20 as worldTween grows;
								// at 1 it matches the resting y+20 that iconTween gives, and at
								// 1.2 it reaches y+12.
								batch.draw(assets.levelStarR[s], levelRect[i].x+10, levelRect[i].y+60 - 40 *worldTween.getX(),
										assets.getTextureWidth(assets.levelStarR[s])/2, assets.getTextureHeight(assets.levelStarR[s])/2, 
										assets.getTextureWidth(assets.levelStarR[s]), assets.getTextureHeight(assets.levelStarR[s]), worldTween.getX(), worldTween.getX(), 0);
								assets.font.getData().setScale(Math.max(0.01f,worldTween.getX()*0.66f));
								assets.font.draw(batch, Integer.toString(i+1), levelRect[i].x+5, levelRect[i].y+50+worldTween.getX()*50, 100, 1, true);
							} else {
								batch.setColor(Color.GRAY);
								batch.draw(btn, levelRect[i].x, levelRect[i].y, assets.getTextureWidth(btn)/2, assets.getTextureHeight(btn)/2, assets.getTextureWidth(btn),
										assets.getTextureHeight(btn), worldTween.getX(), worldTween.getX(), 0);
								batch.setColor(1,1,1,1);

								// locked overlay
								batch.draw(assets.levelDisableR, levelRect[i].x+30, levelRect[i].y+40, assets.getTextureWidth(assets.levelDisableR)/2, assets.getTextureHeight(assets.levelDisableR)/2,
										assets.getTextureWidth(assets.levelDisableR),assets.getTextureHeight(assets.levelDisableR), worldTween.getX(), worldTween.getX(), 0);
							}
						}
					}
				}
			}
			
			// Flushing before the pop draws the buffered level buttons under the scissor; the
			// buttons drawn after this are unclipped.
			batch.flush();
			ScissorStack.popScissors();
			
			// Previous Button & Next Button
			batch.draw(assets.levelPrevBtnR, prevRect.x + prevRect.width/2 - assets.getTextureWidth(assets.levelPrevBtnR)/2, 
					prevRect.y + prevRect.height/2 - assets.getTextureHeight(assets.levelPrevBtnR)/2, 
					assets.getTextureWidth(assets.levelPrevBtnR) / 2, assets.getTextureHeight(assets.levelPrevBtnR) / 2,
					assets.getTextureWidth(assets.levelPrevBtnR), assets.getTextureHeight(assets.levelPrevBtnR), iconTween.getX()*main.menu.btnEffect,
					iconTween.getX()*main.menu.btnEffect, 0);


			batch.draw(assets.levelNextBtnR, nextRect.x + nextRect.width/2 - assets.getTextureWidth(assets.levelNextBtnR)/2, 
						nextRect.y + nextRect.height/2 - assets.getTextureHeight(assets.levelNextBtnR)/2, 
						assets.getTextureWidth(assets.levelNextBtnR) / 2, assets.getTextureHeight(assets.levelNextBtnR) / 2,
						assets.getTextureWidth(assets.levelNextBtnR), assets.getTextureHeight(assets.levelNextBtnR), iconTween.getX()*main.menu.btnEffect,
						iconTween.getX()*main.menu.btnEffect, 0);

			batch.setColor(1,1,1,1);
		
			// Settings button
			batch.draw(assets.optBtnR, toolRect.x, toolRect.y,
					assets.getTextureWidth(assets.optBtnR) / 2, assets.getTextureHeight(assets.optBtnR) / 2,
					assets.getTextureWidth(assets.optBtnR), assets.getTextureHeight(assets.optBtnR), iconTween.getX(), iconTween.getX(), 0);
			
			batch.draw(assets.fbBtnR, shareRect.x, shareRect.y,
					assets.getTextureWidth(assets.fbBtnR) / 2, assets.getTextureHeight(assets.fbBtnR) / 2,
					assets.getTextureWidth(assets.fbBtnR), assets.getTextureHeight(assets.fbBtnR), iconTween.getX(), iconTween.getX(), 0);

			// Upgrade button
			batch.draw(assets.shopBtnR, shopRect.x,shopRect.y,
					assets.getTextureWidth(assets.shopBtnR) / 2, assets.getTextureHeight(assets.shopBtnR) / 2,
					assets.getTextureWidth(assets.shopBtnR), assets.getTextureHeight(assets.shopBtnR),iconTween.getX(),iconTween.getX(),0);


			// Rate Button
			batch.draw(assets.rateBtnR, rateRect.x, rateRect.y,
					assets.getTextureWidth(assets.rateBtnR) / 2, assets.getTextureHeight(assets.rateBtnR) / 2,
					assets.getTextureWidth(assets.rateBtnR), assets.getTextureHeight(assets.rateBtnR), iconTween.getX(), iconTween.getX(), 0);
				
		} else {
			shop.draw();
		}
		
		batch.end();
	}
	
	/**
	 * Hit-tests the last touch at main.x and main.y, not the tap arguments, in a fixed order:
	 * settings, rate, share, shop, prev, next, then the level buttons. Only a level hit continues
	 * past the chain, and it is then gated by world readiness, the lock and the star total.
	 */
	private void guiClick() {
		int tappedLevel = -1;
		
		if(toolRect.contains(main.x,main.y)) 
			main.showDialog("Settings", "", null, Dialog.SETTING);
		else if(rateRect.contains(main.x,main.y))
			main.showDialog("Feedback", "Would you Review this game on Playstore. Continue?", new Dialog.DialogListener() {				
				@Override
				public void confirm() {
					main.game.ratedApp = true;
					main.communicator.openURL();
				}
			}, Dialog.DEFAULT);
		else if(shareRect.contains(main.x,main.y)) {
			main.playSound(assets.messageS,1);
			main.communicator.share();
		}
		else if(shopRect.contains(main.x,main.y)) {
			main.playSound(assets.menu_pickS, 1);
			shop.setScreen(true);
		} else if (prevRect.contains(main.x,main.y)) {
			// Prev sets a rightward speed of 60 unless flingVel is already 20 or more. Decaying by
			// 0.95 per frame, it adds about 747 units over 19 frames, so from a centred page it
			// stops about 53 short of the previous page and snapping finishes the move.
			if (flingVel < 20)
				flingVel = 1.0f * 60;
		} else if (nextRect.contains(main.x,main.y)) {
			if (flingVel > -20)
				flingVel = -1.0f * 60;
		} else {
			// Positions come from the last moveLevelBtn call; if several rectangles contain the
			// point, the highest index wins.
			for(int i = 0; i < levelRect.length; i++)
				if(levelRect[i].contains(main.x,main.y))
					tappedLevel = i;
		}
		
		if (tappedLevel < 0)
			return;

		selectedLevel = tappedLevel;
		
		int star = starsCollected(), starRequired = 0;
		int world = 0;
		// Counts the boundaries 9, 19, 29 and so on that lie below the level, which equals
		// tappedLevel/10: level 9 gives world 0, levels 10 and 19 give 1, and level 20 gives 2.
		for(int i = 9; i < tappedLevel; i += 10)
			world++;
		
		// Unready worlds stop here, whether or not the level is unlocked.
		if(!WORLD_READY[world]) {
			main.showDialog("Unlock now!", "Rate Us, be the first try on beta version! Continue?", new Dialog.DialogListener() {				
				@Override
				public void confirm() {
					main.game.ratedApp = true;
					main.communicator.openURL();
				}
			}, Dialog.DEFAULT);
			return;
		}
		
		// Locked: plays the refusal sound and shakes the button. loadingWorld freezes swiping and
		// routes this button to worldTween until the callback clears it.
		if (!levelUnlocked[tappedLevel]) {
			main.playSound(assets.menu_noS,1);
			loadingWorld = true;
			worldTween.setX(0.8f);
			Tween.to(worldTween, 0, 0.2f)
			.target(1)
			.ease(Bounce.INOUT)
			.start(main.tweenManager)
			.setCallback(new TweenCallback() {				
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					loadingWorld = false;
				}
			});
		} else {
			// Each world needs 18 more total stars than the one before it; for example, world 2
			// needs 36, so holding 30 stars shows that 6 more are needed.
			int[] starRequiredAll = {0,18,36,54,72,90,108};
			starRequired = starRequiredAll[world];
			if (star >= starRequired) {
				levelToLoad = tappedLevel;
				loadingWorld = true;
				main.playSound(assets.levelS,1);
				main.musicVolume = 0.1f;
				
				worldTween.setX(1);
				// loadingWorld stays true after this; the callback switches main to the game
				// screen and removes this detector as the input processor.
				Tween.to(worldTween, 0, 0.5f)
				.target(1.2f)
				.ease(Bounce.OUT)
				.start(main.tweenManager)
				.setCallback(new TweenCallback() {				
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						main.chgScreen(GAME);
						Gdx.input.setInputProcessor(null);
					}
				});
			} else {
				int needStar = starRequired - star;
				main.showDialog("Opps!", "You need "+needStar+" more Star to continue", null, Dialog.ALERT);
			}
		}
		
	}
	
	/**
	 * Filled by draw from clipBounds on each frame; a single instance is reused.
	 */
	private Rectangle scissors = new Rectangle();
	private Rectangle clipBounds = new Rectangle(80, 53, 640, 374);

	// choose world
	private void updateZone() {
		// Back opens the quit dialog, and setting backDelay to 0.5 blocks reopening it until
		// main.backDelay is below zero again.
		if (Gdx.input.isKeyPressed(Keys.BACK) && main.backDelay < 0) {
			main.backDelay = 0.5f;
			main.showDialog("Exit", "Quit the game?", new Dialog.DialogListener() {				
				@Override
				public void confirm() {
					main.communicator.exitapp();
				}
			}, Dialog.DEFAULT);
		}
		
		// Scrolling, snapping and button layout all freeze while the shop is shown or a level
		// button is animating.
		if (!shop.onScreen() && !loadingWorld) {
			updateSwipe();
		}
	}

	private void updateSwipe() {
		// Momentum moves the pages only while its magnitude exceeds 23.5; below that, the snap
		// below takes over.
		if(flingVel > 23.5f || flingVel < -23.5f)
			menuPos += flingVel;
		
		flingVel *= 0.95f;
		
		// 400 lets the first page be pulled half a page right; -5200 is page 6's centre (-4800)
		// minus half a page.
		if (menuPos > 400) {
			menuPos = 400;
			flingVel = 0;
		}
		
		if (menuPos < -5200) {
			menuPos = -5200;
			flingVel = 0;
		}
		
		// Example with iconTween at 1 and menuPos at -1000: world 0 gets 1-0.125 = 0.875, world 1
		// gets 0.975 and world 2 gets 0.925, so world 1 is the nearest.
		for (int i = 0; i < worldScale.length; i++) 
			worldScale[i] = 1*iconTween.getX()-(Math.abs(0-distance*i-menuPos)/distance)*0.1f;

		// Snaps only when no touch is down and momentum is spent. Each step is
		// delta*290*(0.1+gap/20): from -1000 toward -800 at delta 1/60 that is about 48.8 units,
		// and the clamps stop it from overshooting.
		if (!main.isTouched && flingVel >= -23.5 && flingVel <= 23.5) {
			float maxS = -1;
			int maxSpos = -1;
			for (int i = 0; i < worldScale.length; i++)
				if (worldScale[i] > maxS) {
					maxS = worldScale[i];
					maxSpos = i;
				}
			
			// The page with the largest worldScale is the target, at -800 times its index.
			float targetPos = maxSpos*-distance;

			if (menuPos > targetPos) {
				menuPos -= delta*290*(0.1f+(Math.abs((targetPos-menuPos))/20));
				if (menuPos < targetPos)
					menuPos = targetPos;
			}
			else if (menuPos < targetPos) {
				menuPos += delta*290*(0.1f+(Math.abs((targetPos-menuPos))/20));
				if (menuPos > targetPos)
					menuPos = targetPos;
			}
		} 
		
		moveLevelBtn();
	}
	
	private void moveLevelBtn() {
		// Left edge of the first column, 107.5, so the five columns at 120 spacing span 107.5 to
		// 692.5 on an 800-wide page.
		float xStart = 160-levelRect[0].width/2;
		int world = 0;
		int no = 0;
		// Each pass lays out one world's ten buttons, while no counts across all seventy in order.
		for (int y = 0; y < levelRect.length; y += 10) {
				
			int x = world*800;
			
			// two rows of five buttons per world, spread apart by the world's scale
			for (int y2 = 0; y2 < 2; y2++) {
				for (int x2 = 0; x2 < 5; x2++) {
					// Row 0 sits above y 170 and row 1 below it, each by (1.5-scale)*150: a scale
					// of 1 gives y 245 and 95, and a scale of 0.9 spreads them to 260 and 80.
					levelRect[no].setPosition(x2*120+xStart+x+menuPos, 
							(float) (170+((1.5-worldScale[world])*150)*(y2 < 1 ? 1 : -1)));	
				
					no++;
				}
			}
			
			world++;
		}
	}
	
	/**
	 * Taps go to guiClick on the level pages, or otherwise to the shop if it reports being on
	 * screen; nothing runs while active is false.
	 */
	@Override
	public boolean tap(float x, float y, int count, int button) {
		if(active) {
			if(screen == WORLD) {
				guiClick();
			} else 
				if(shop.onScreen()) 
					shop.shopTap();
		}
		return false;
	}
	
	/**
	 * Converts fling speed from screen pixels per second to layout units per frame: on a
	 * 1600-px-wide screen (Sx 2), a 2100 px/s fling gives 30, which is enough to move the pages.
	 */
	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		if(active) {
			if(screen == WORLD) 
				flingVel = velocityX/35f/Sx;
			else 
				if (screen == SHOP && shopScrollableRect.contains(main.x, main.y)) 
					shop.shopFlingVel(velocityX/35f/Sx);
		}
		return false;
	}
	
	/**
	 * Dragging moves menuPos directly, in layout units; btnTween is eased back to 0 whenever it
	 * sits at exactly 1.
	 */
	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		if(active) {
			if(screen == WORLD) {
				menuPos += deltaX/Sx;
				if(btnTween.getX() == 1)
					Tween.to(btnTween, 0, 0.3f)
					.target(0)
					.ease(Back.IN)
					.start(main.tweenManager);
			} else {
				if (screen == SHOP && shopScrollableRect.contains(main.x, main.y)) 
					shop.shopPos(deltaX/Sx);
			}
		}	
		return false;
	}
	
	/**
	 * Total stars: all per-level counts plus starsBought. This total, not the stars within one
	 * world, is what guiClick and levelOpen compare with each world's requirement.
	 */
	private int starsCollected() {
		int starN = 0;
		
		for(int i : starsCollected)
			starN += i;
		
		starN += starsBought;
		
		return starN;
	}
	
	/**
	 * Reports whether lev passes the same world and star gates as guiClick, without consulting
	 * levelUnlocked.
	 */
	public boolean levelOpen(int lev) {
		int star = starsCollected(), starRequired = 0;
		int world = 0;
		for(int i = 9; i < lev; i += 10)
			world++;
	
		int[] starRequiredAll = {0,18,36,54,72,90,108};
		// The clamp keeps world 7 within the seven requirements.
		starRequired = starRequiredAll[Math.min(world, starRequiredAll.length - 1)];
	
		// lev < totalLevel is tested first, so lev 70, which maps to world 7, returns false
		// without indexing WORLD_READY.
		return (lev < totalLevel && star >= starRequired && WORLD_READY[world]);
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {return false;}

	private static String[] messageReview = {"Does controller smooth?","Did you find a bug?","Getting stuck at Level?","Would you like to rate?"};
	
	/**
	 * Six rows of four values, one row per entry of itemType and itemUnlock.
	 */
	int[][] itemCost= {
			{10,15,20,25},
			{15,20,25,30},
			{20,25,30,35},
			{25,30,35,40},
			{30,35,40,45},
			{50,50,50,50}
	};
	
	/**
	 * Saved and loaded as itemUnlock0 to itemUnlock5, and all zero when no save exists.
	 */
	public int[] itemUnlock = new int[6]; // 0 to 5

	public String[] itemType = {"The Flash","Stop Time","Shield","Magnet","Oxy Tank","Collectible"};
	
	/**
	 * Five evenly spaced fractions from 0 to 1 in steps of 0.25.
	 */
	public float[] itemQuant = {0, 0.25f, 0.5f, 0.75f, 1};
}
