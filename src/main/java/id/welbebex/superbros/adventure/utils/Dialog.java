/*
 * Shows one modal dialog at a time over the 800x480 screen, and runs its open and close
 * animations, hit testing and callbacks. showDialog stores the title, text, listener and type, and
 * if no dialog is open it starts an opening tween. update sends taps and the back key to the
 * handler for the current type, and hide starts a closing tween. When that tween ends, tweenBack
 * clears the active flag and calls the listener's confirm or decline. The x value of dialogTween
 * drives the alpha and scale of everything drawn. DEFAULT, ALERT, ABORT and SETTING are drawn from
 * textures with fixed rectangles, and the other types are drawn with a Spine skeleton whose bones
 * serve as buttons.
 */
package id.welbebex.superbros.adventure.utils;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Back;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;

import id.welbebex.superbros.adventure.Main;
import id.welbebex.superbros.adventure.screens.Game;

public class Dialog {

	/**
	 * Type codes. VICTORY, GAMEOVER and PAUSE go to the skeleton branch of draw and to onTapping,
	 * and the rest use texture buttons and the rectangles built in postConstruct.
	 */
	public final static int DEFAULT = 0, VICTORY = 1, GAMEOVER = 2, PAUSE = 3, ALERT = 4, ABORT = 5, SETTING = 6;
	private Main main;
	private Assets assets;
	private DialogListener callback;
	/**
	 * Chosen by hide and read by tweenBack once the closing tween finishes, to decide between
	 * callback.confirm and callback.decline.
	 */
	private boolean confirm;
	private SpriteBatch batch;
	private Skeleton dialogSkel;
	private AnimationState dialogAnimState;
	/**
	 * Vertical position of the skeleton, set per type when show opens the dialog.
	 */
	private float posY;
	/**
	 * Its x value runs towards 1 when opening (starting from .1) and towards 0 when closing, and
	 * draw uses it as both alpha and scale.
	 */
	private Tweenable dialogTween;
	private boolean dialogActive;
	// Set while a closing tween runs, so taps meanwhile are not taken again.
	private boolean closing;
	private int type;
	private Rectangle confirmRect, netralRect, closeRect;
	private String title;
	private String task;
	private int star;
	private Rectangle[] switchBtnRect;
	private String[] setting = { "Music", "Sound", "Notification" };

	/**
	 * When the skeleton's animation fires an "idle" event, track 0 switches to the looping idle
	 * animation for the star count. For example, star 2 plays "idle2" after "win2".
	 */
	private AnimListener listener = new AnimListener(new AnimListener.OnEventListener() {

		@Override
		public void event(int trackIndex, Event event) {
			if (event.getData().getName().equals("idle")) {
				setAnim(0, "idle" + String.valueOf(star), true);
			}
		}
	});

	/**
	 * Empty defaults, so a caller overrides only the outcome it cares about.
	 */
	public static abstract class DialogListener implements OnEventListener {
		@Override
		public void confirm() {
		}

		@Override
		public void decline() {
		}
	}

	private interface OnEventListener {
		void confirm();

		void decline();
	}

	/**
	 * Runs at the end of the closing tween, so draw keeps rendering the shrinking dialog until
	 * then. The listener and the menu's reactivation wait for the animation to finish.
	 */
	private TweenCallback tweenBack = new TweenCallback() {

		@Override
		public void onEvent(int type, BaseTween<?> source) {
			dialogActive = false;
			closing = false;
			main.menu.active = true;
			if (callback != null) {
				if (confirm) {
					callback.confirm();
				} else {
					callback.decline();
				}
			}
			main.communicator.showBannerAd(false);
		}
	};

	/**
	 * Runs when the opening tween completes, and shows an interstitial only for the VICTORY and
	 * GAMEOVER results.
	 */
	private TweenCallback tweenAd = new TweenCallback() {

		@Override
		public void onEvent(int type, BaseTween<?> source) {
			if (Dialog.this.type == Dialog.VICTORY || Dialog.this.type == Dialog.GAMEOVER) {
				main.communicator.showInterstitial();
			}
		}
	};

	public Dialog(Main main, SpriteBatch batch) {
		this.main = main;
		this.batch = batch;
		this.assets = main.a;
	}

	/**
	 * Must run before showDialog, update or draw, because the tween, the rectangles and the
	 * skeleton are created only here. The close button's right edge sits 10 left of x=400 and the
	 * confirm button starts at 410, so they flank the centre. The neutral button is centred, and
	 * the switch rows sit at y 290, 230 and 170.
	 */
	public void postConstruct() {
		dialogTween = new Tweenable();
		closeRect = new Rectangle(400 - assets.getTextureWidth(assets.noBtnR) - 10, 80, assets.getTextureWidth(assets.noBtnR), assets.getTextureHeight(assets.noBtnR));
		confirmRect = new Rectangle(410, 80, assets.getTextureWidth(assets.yesBtnR), assets.getTextureHeight(assets.yesBtnR));
		netralRect = new Rectangle(400 - assets.getTextureWidth(assets.netralBtnR) / 2f, 80, assets.getTextureWidth(assets.netralBtnR), assets.getTextureHeight(assets.netralBtnR));
		switchBtnRect = new Rectangle[3];
		for (int i = 0; i < switchBtnRect.length; i++) {
			switchBtnRect[i] = new Rectangle(250, 290 - (i * 60), 300, 50);
		}

		dialogSkel = new Skeleton(assets.dialogData);
		dialogAnimState = new AnimationState(new AnimationStateData(assets.dialogData));

		dialogSkel.setX(400);
		dialogAnimState.addListener(listener);
	}

	public void update(float delta) {
		if (!dialogActive)
			return;
		// Ignored while closing, so a second tap during the 0.4 s close tween cannot start another
		// hide.
		if (main.justTouched && !closing) {
			tap();
		}
		// Back counts as confirm only for ABORT. hide sets backDelay to 0.5, so this branch waits
		// until the value falls below zero again. show(false) then sends VICTORY and GAMEOVER to
		// the menu screen.
		if (Gdx.input.isKeyPressed(Keys.BACK) && main.backDelay < 0) {
			if (type == ABORT) {
				hide(true);
			} else {
				hide(false);
			}
			show(false);
		}

		// The skeleton's animations advance only while a dialog is active.
		dialogAnimState.update(delta);
	}

	/**
	 * Hit tests main.x and main.y against the current type's rectangles. DEFAULT accepts confirm
	 * only when a callback exists, which matches draw showing the yes button only then. In
	 * SETTING, every row hit is toggled and the dialog can still close on the same tap.
	 */
	private void tap() {
		if (type == DEFAULT) {
			if (closeRect.contains(main.x, main.y)) {
				hide(false);
			} else if (confirmRect.contains(main.x, main.y) && callback != null) {
				hide(true);
			}
		} else if (type == ALERT) {
			if (netralRect.contains(main.x, main.y)) {
				hide(true);
			}
		} else if (type == ABORT) {
			if (netralRect.contains(main.x, main.y)) {
				hide(true);
			}
		} else if (type == SETTING) {
			for (int i = 0; i < switchBtnRect.length; i++) {
				if (switchBtnRect[i].contains(main.x, main.y)) {
					main.toggleSetting(i);
				}
			}
			if (netralRect.contains(main.x, main.y)) {
				hide(false);
			}
		} else {
			onTapping();
		}
	}

	public void draw() {
		if (hasDialog()) {
			batch.begin();
			// The backdrop stays at most 70% opaque. Back easing overshoots past 1, so the
			// Math.min caps keep alpha within range.
			batch.setColor(1, 1, 1, Math.min(dialogTween.getX(), .7f));
			batch.draw(assets.blackR, 0, 0, 800, 480);
			batch.setColor(1, 1, 1, Math.min(dialogTween.getX(), 1));
			// Only DEFAULT, ALERT and ABORT draw the background box with a title and body text.
			if (type != VICTORY && type != PAUSE && type != GAMEOVER && type != SETTING) {
				batch.draw(assets.dialogBgR, 400 - assets.getTextureWidth(assets.dialogBgR) / 2f, 240 - assets.getTextureHeight(assets.dialogBgR) / 2f, assets.getTextureWidth(assets.dialogBgR) / 2f, assets.getTextureHeight(assets.dialogBgR) / 2f, assets.getTextureWidth(assets.dialogBgR), assets.getTextureHeight(assets.dialogBgR), dialogTween.getX(),
						dialogTween.getX(), 0);
				assets.font.setColor(1, 1, 1, Math.min(dialogTween.getX(), 1));
				assets.whiteFont.setColor(1, 1, 1, Math.min(dialogTween.getX(), 1));
				// The 0.01 floor keeps the font scale positive as the tween reaches 0.
				assets.font.getData().setScale(Math.max(0.01f, dialogTween.getX() * .76f));
				assets.whiteFont.getData().setScale(Math.max(0.01f, dialogTween.getX() * .76f));
				// The text box shrinks with the tween. At x=1 the title spans 200 to 600, and at
				// x=.5 it spans 300 to 500.
				assets.font.draw(batch, String.valueOf(title).toUpperCase(), 400 - 200 * dialogTween.getX(), 415, 400 * dialogTween.getX(), Align.center, true);
				main.drawText(batch, assets.whiteFont, task, 400 - 190 * dialogTween.getX(), 250, 380 * dialogTween.getX(), Align.center, true, 200 * dialogTween.getX(), Math.max(0.01f, dialogTween.getX() * .76f));
			}
			if (type == DEFAULT) {

				// Each button texture is centred in its rectangle and scaled about its own centre,
				// so it grows in place.
				batch.draw(assets.noBtnR, closeRect.x + closeRect.width / 2 - assets.getTextureWidth(assets.noBtnR) / 2f, closeRect.y + closeRect.height / 2 - assets.getTextureHeight(assets.noBtnR) / 2f, assets.getTextureWidth(assets.noBtnR) / 2f, assets.getTextureHeight(assets.noBtnR) / 2f, assets.getTextureWidth(assets.noBtnR), assets.getTextureHeight(assets.noBtnR), dialogTween.getX(), dialogTween.getX(), 0);
				if (callback != null) {
					batch.draw(assets.yesBtnR, confirmRect.x + confirmRect.width / 2 - assets.getTextureWidth(assets.yesBtnR) / 2f, confirmRect.y + confirmRect.height / 2 - assets.getTextureHeight(assets.yesBtnR) / 2f, assets.getTextureWidth(assets.yesBtnR) / 2f, assets.getTextureHeight(assets.yesBtnR) / 2f, assets.getTextureWidth(assets.yesBtnR), assets.getTextureHeight(assets.yesBtnR), dialogTween.getX(), dialogTween.getX(), 0);
				}
			} else if (type == ALERT) {
				batch.draw(assets.netralBtnR, netralRect.x + netralRect.width / 2 - assets.getTextureWidth(assets.netralBtnR) / 2f, netralRect.y + netralRect.height / 2 - assets.getTextureHeight(assets.netralBtnR) / 2f, assets.getTextureWidth(assets.netralBtnR) / 2f, assets.getTextureHeight(assets.netralBtnR) / 2f, assets.getTextureWidth(assets.netralBtnR), assets.getTextureHeight(assets.netralBtnR), dialogTween.getX(),
						dialogTween.getX(), 0);
			} else if (type == ABORT) {
				// ABORT reuses the neutral rectangle but draws the cancel texture.
				batch.draw(assets.cancelBtnR, netralRect.x + netralRect.width / 2 - assets.getTextureWidth(assets.cancelBtnR) / 2f, netralRect.y + netralRect.height / 2 - assets.getTextureHeight(assets.cancelBtnR) / 2f, assets.getTextureWidth(assets.cancelBtnR) / 2f, assets.getTextureHeight(assets.cancelBtnR) / 2f, assets.getTextureWidth(assets.cancelBtnR), assets.getTextureHeight(assets.cancelBtnR), dialogTween.getX(),
						dialogTween.getX(), 0);
			} else if (type == SETTING) {
				batch.draw(assets.dialogBgR, 400 - assets.getTextureWidth(assets.dialogBgR) / 2f, 240 - assets.getTextureHeight(assets.dialogBgR) / 2f, assets.getTextureWidth(assets.dialogBgR) / 2f, assets.getTextureHeight(assets.dialogBgR) / 2f, assets.getTextureWidth(assets.dialogBgR), assets.getTextureHeight(assets.dialogBgR), dialogTween.getX(),
						dialogTween.getX(), 0);
				assets.font.setColor(1, 1, 1, 1);
				assets.whiteFont.setColor(1, 1, 1, 1);
				assets.font.getData().setScale(Math.max(0.01f, dialogTween.getX() * .76f));
				assets.whiteFont.getData().setScale(Math.max(0.01f, dialogTween.getX() * .46f));
				assets.font.draw(batch, String.valueOf(title).toUpperCase(), 400 - 115 * dialogTween.getX(), 415, 230 * dialogTween.getX(), Align.center, true);

				float texW = assets.getTextureWidth(assets.switchOffR);
				float texH = assets.getTextureHeight(assets.switchOffR);
				for (int i = 0; i < switchBtnRect.length; i++) {
					assets.whiteFont.draw(batch, setting[i], switchBtnRect[i].x, switchBtnRect[i].y + switchBtnRect[i].height - 15, 200, Align.left, true);
					// The switch sits at the right end of its 300-wide row and shows the on or off
					// texture according to main.menu.settings[i].
					batch.draw(main.menu.settings[i] ? assets.switchOnR : assets.switchOffR, switchBtnRect[i].x + switchBtnRect[i].width - texW, switchBtnRect[i].y + switchBtnRect[i].height / 2 - texH / 2, texW / 2, texH / 2, texW, texH, dialogTween.getX(), dialogTween.getX(), 0);
				}
				batch.draw(assets.netralBtnR, netralRect.x + netralRect.width / 2 - assets.getTextureWidth(assets.netralBtnR) / 2f, netralRect.y + netralRect.height / 2 - assets.getTextureHeight(assets.netralBtnR) / 2f, assets.getTextureWidth(assets.netralBtnR) / 2f, assets.getTextureHeight(assets.netralBtnR) / 2f, assets.getTextureWidth(assets.netralBtnR), assets.getTextureHeight(assets.netralBtnR), dialogTween.getX(),
						dialogTween.getX(), 0);
			} else {
				// The root bone takes the tween scale, and apply plus updateWorldTransform run
				// before drawing. This keeps the bone world positions current for skeletonClick's
				// hit boxes too.
				dialogSkel.setY(posY);
				dialogSkel.findBone("root").setScale(dialogTween.getX());
				dialogAnimState.apply(dialogSkel);
				dialogSkel.updateWorldTransform();
				main.renderer.draw(batch, dialogSkel);
				if (type == VICTORY) {
					Skeleton skel = dialogSkel;
					assets.whiteFont.getData().setScale(.8f);
					// The score text takes the alpha of the vic_panel slot, so it fades along with
					// the panel.
					assets.whiteFont.setColor(1, 1, 1, skel.findSlot("vic_panel").getColor().a);
					assets.whiteFont.draw(batch, main.game.currentScoreStr, skel.findBone("BONE_VICTORY").getWorldX() - 75, skel.findBone("BONE_VICTORY").getWorldY() + 140, 150, Align.center, true);
				}
			}
			batch.end();
		}
	}

	/**
	 * The text, type and listener are replaced even while a dialog is open, and only a closed
	 * dialog plays the sound and opening tween. For example, tapping retry in PAUSE turns the
	 * visible dialog into a DEFAULT confirmation in place.
	 */
	public void showDialog(String title, String task, DialogListener cb, int type) {
		this.callback = cb;
		this.type = type;
		this.task = task;
		this.title = title;

		if (!dialogActive) {
			main.playSound(assets.messageS, 1);
			main.menu.active = false;
			dialogActive = true;
			dialogTween.setX(.1f);
			main.musicVolume = .1f;
			show(true);
		}
	}

	/**
	 * Restores the music volume lowered by showDialog, and starts the 0.4 s shrink whose end
	 * (tweenBack) delivers the result.
	 */
	public void hide(boolean con) {
		main.musicVolume = .5f;
		confirm = con;
		closing = true;
		main.backDelay = 0.5f;
		main.playSound(assets.messageS, 1);
		Tween.to(dialogTween, 0, .4f).target(0).delay(0).setCallback(tweenBack).ease(Back.IN).start(main.tweenDialog);
	}

	/**
	 * With opening=true it starts the grow tween and clears old animation tracks before the type
	 * picks new ones. With false, only VICTORY and GAMEOVER act, by changing to the menu screen.
	 */
	private void show(boolean opening) {
		if (opening) {
			Tween.to(dialogTween, 0, .4f).target(1).delay(0).setCallback(tweenAd).ease(Back.OUT).start(main.tweenDialog);
			dialogAnimState.clearTracks();
		}
		switch (type) {
		case VICTORY:
			if (opening) {
				posY = -150;
				star = main.game.starsCollected;
				// The number of stars collected picks the win animation. For example, 3 plays
				// "win3", and its "idle" event later switches to "idle3".
				setAnim(0, "win" + String.valueOf(star), false);
				dialogSkel.setSkin("victory");
			} else {
				main.chgScreen(Main.MENU);
			}
			break;
		case GAMEOVER:
			if (opening) {
				posY = -380;
				setAnim(0, "gameover", true);
				dialogSkel.setSkin("gameover");
				// Track 2 layers the button animation over the game-over loop, choosing the video
				// button only when a reward is available.
				if (main.communicator.hasReward()) {
					setAnim(2, "tv_anim", true);
				} else {
					setAnim(2, "retry_anim", true);
				}
			} else {
				main.chgScreen(Main.MENU);
			}
			break;
		case PAUSE:
			if (opening) {
				posY = 200;
				setAnim(0, "pause", true);
				dialogSkel.setSkin("pause");
			}
			break;
		}
		// Resets slot attachments and colours to the setup pose of the skin just chosen.
		dialogSkel.setSlotsToSetupPose();
		if (type != Dialog.VICTORY) {
			main.communicator.showBannerAd(true);
		}
	}

	private void setAnim(int track, String anim, boolean loop) {
		dialogAnimState.setAnimation(track, anim, loop);
	}

	public boolean hasDialog() {
		return dialogActive;
	}

	private void onTapping() {
		switch (type) {
		case VICTORY:
			// Each skeleton button is a 68x69 box centred on its bone, and bn_tv uses 72x70.
			if (skeletonClick("bn_sharefb", 68, 69)) {
				main.communicator.share(String.valueOf(main.game.level));
			} else if (skeletonClick("bn_vic_menu", 68, 69)) {
				hide(false);
				main.chgScreen(Main.MENU);
			} else if (skeletonClick("bn_vic_next", 68, 69)) {
				// next level
				if (main.game.showNextButton) {
					hide(false);
					main.game.overlay.start(Game.VICTORY_NEXT);
				}
			} else if (skeletonClick("bn_vic_retry", 68, 69)) {
				// retry
				hide(false);
				main.game.level--;
				main.game.overlay.start(Game.RESTART);
			}
			break;
		case GAMEOVER:
			if (skeletonClick("bn_g_menu", 68, 69)) {
				hide(false);
				main.chgScreen(Main.MENU);
			} else if (skeletonClick("bn_g_retry", 68, 69)) {
				// retry
				hide(false);
				main.game.overlay.start(Game.RESTART);
			} else if (skeletonClick("bn_tv", 72, 70)) {
				// video
				showRewardVideo();
			}
			break;
		case PAUSE:
			if (skeletonClick("bn_p_play", 68, 69)) {
				// play
				hide(false);
			} else if (skeletonClick("bn_p_retry", 68, 69)) {
				// The pause dialog turns into a DEFAULT confirmation. Declining uses the empty
				// default decline, so it only closes the dialog.
				showDialog("Restart", "Your current score will lost.", new DialogListener() {

					@Override
					public void confirm() {
						main.game.overlay.start(Game.RESTART);
					}

				}, DEFAULT);
			} else if (skeletonClick("bn_p_menu", 68, 69)) {
				showDialog("Quit", "Your current score will lost.", new DialogListener() {

					@Override
					public void confirm() {
						main.chgScreen(Main.MENU);
					}

				}, DEFAULT);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Closes with its own callback instead of tweenBack. The menu stays inactive and no listener
	 * runs; when the tween ends it opens a DEFAULT "Ads" dialog through main. Every branch of the
	 * reward flow ends in either reIncarnate or a restart.
	 */
	private void showRewardVideo() {
		closing = true;
		main.playSound(assets.messageS, 1);
		Tween.to(dialogTween, 0, .4f).target(0).delay(0).setCallback(new TweenCallback() {

			@Override
			public void onEvent(int type, BaseTween<?> source) {
				dialogActive = false;
				closing = false;
				main.showDialog("Ads", "Watch movie for free life", new DialogListener() {

					@Override
					public void confirm() {
						main.showRewardVideo(true, new Main.RewardCallback() {

							@Override
							public void onReward() {
								main.showDialog("Great!", "You get 1 Life!", new DialogListener() {
									@Override
									public void confirm() {
										main.player.reIncarnate();
									}
								}, Dialog.ALERT);
							}

							@Override
							public void onFailed() {
								main.showDialog("Opps!", "Something went wrong, check your connection...", new DialogListener() {
									@Override
									public void confirm() {
										main.game.overlay.start(Game.RESTART);
									}
								}, Dialog.ALERT);
							}

							@Override
							public void onAbort() {
								main.game.overlay.start(Game.RESTART);
							}
						});
					}

					@Override
					public void decline() {
						main.game.overlay.start(Game.RESTART);
					}

				}, Dialog.DEFAULT);
			}

		}).ease(Back.IN).start(main.tweenDialog);
	}

	/**
	 * width and height are the hit box's, centred on the bone's world position.
	 */
	private Boolean skeletonClick(String bone, float width, float height) {
		float worldX = dialogSkel.findBone(bone).getWorldX();
		float worldY = dialogSkel.findBone(bone).getWorldY();
		Rectangle rect = new Rectangle(worldX - width / 2, worldY - height / 2, width, height);
		if (rect.contains(main.x, main.y)) {
			return true;
		}
		return false;
	}

	/**
	 * Changes only the text, leaving the type, listener and animation state as they are.
	 */
	public void setText(String title, String task) {
		this.title = title;
		this.task = task;
	}

}
