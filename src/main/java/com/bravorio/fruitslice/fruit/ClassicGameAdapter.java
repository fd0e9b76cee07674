/*
 * Runs a lives-based slicing round. Fruits are shot in random volleys, each untouched fruit that
 * falls out costs a life and leaves a fading marker at the bottom edge, and slicing a bomb ends
 * the round with a laser burst. Each tick, updateModel moves a status machine through gaming,
 * laser, mask darkening, mask lightening and game over, and onDrawFrame draws only the layers that
 * belong to the current status. Marker frames move between the outside list and the outsideUsed
 * reuse pool, and every access to them holds the outside lock.
 */
package com.bravorio.fruitslice.fruit;

import com.bravorio.fruitslice.fruit.layer.FruitLayer;
import com.bravorio.fruitslice.fruit.layer.TouchLayer;
import com.bravorio.fruitslice.fruit.layer.TouchPoint;
import com.bravorio.fruitslice.fruit.view3d.FruitDrawable;
import com.bravorio.fruitslice.game.cache.ListBuffer;
import com.bravorio.fruitslice.game.ui.FadeFrame;
import com.bravorio.fruitslice.game.ui.LaserFrames;
import com.bravorio.fruitslice.game.ui.LifeFrame;
import com.bravorio.fruitslice.game.ui.MaskFrame;
import com.bravorio.fruitslice.game.view.GLPerspective;

import java.util.Iterator;

public class ClassicGameAdapter extends AbstractGameAdapter implements
		FruitLayer.FruitListener, TouchLayer.FruitTouchListener {
	private float baselength = 60;
	private LaserFrames laser = null;
	/**
	 * Number of rays that createLaser writes into laserData.
	 */
	private int laserCount = 10;
	private float[] laserData = null;
	/**
	 * Upper bound of the random gap between the start delays of two consecutive rays.
	 */
	private float laserDelay = 6f;
	/**
	 * Stride time the laser plays alone before the mask starts darkening.
	 */
	private float laserShowTime = 12;
	private float laserSpeed = 200f;

	private int life = 3;
	private LifeFrame lifeFrame = null;
	private MaskFrame mask = null;
	/**
	 * Alpha change per unit of stride, so at stride 1 the mask goes from clear to opaque in about
	 * ten ticks.
	 */
	private float maskSpeed = 0.1f;
	private ListBuffer<FadeFrame> outside = null;
	private ListBuffer<FadeFrame> outsideUsed = null;
	/**
	 * Early phase flag for bomb volleys; randomShoot clears it once the timer passes 60000.
	 */
	protected boolean shortTime = true;
	/**
	 * Accumulates stride for randomShoot, which fires a volley every 40 units.
	 */
	protected float time = 0;
	private float wideRate = 0.004f;

	private float widthHeightRate = 0.06f;

	public ClassicGameAdapter(GameContext gameContext) {
		super(gameContext, 81);
		this.lifeFrame = new LifeFrame(gameContext.textures.getGLTexture(130),
				-2, 3);
		this.lifeFrame.setAline(-1, -1);
		this.lifeFrame
				.setPosition(GameConstant.screenWidth / 2 - 5, GameConstant.screenHeight / 2 - 10);
		laserData = LaserFrames.createLaser(laserCount);
		laser = new LaserFrames(laserData, 0);
		laser.baselength = baselength;
		laser.wideRate = wideRate;
		laser.widthHeightRate = widthHeightRate;
		laser.speed = laserSpeed;
		mask = new MaskFrame(1, 1, 1, 0, GameConstant.screenWidth, GameConstant.screenHeight);
		outside = new ListBuffer<FadeFrame>(10);
		outsideUsed = new ListBuffer<FadeFrame>(10);
		life = 3;
	}

	/**
	 * Places laserCount rays at random angles, each starting a random gap after the previous one,
	 * with about 30% of gaps shortened to at most 0.3 of laserDelay. addLaser returns the next
	 * write index, which reset receives so the laser knows how much of laserData is in use.
	 */
	public void createLaser() {

		float _delay = 0;
		int laserCreated = 0;
		float delay = 0;
		int index = 0;
		while (laserCreated < laserCount) {

			float randomDegree = random.nextFloat() * 360;
			_delay = random.nextFloat() * laserDelay;
			if (random.nextFloat() < 0.3f) {
				// just add some hole to show the background
				_delay = random.nextFloat() * laserDelay * 0.3f;
			}
			index = LaserFrames.addLaser(laserData, index, delay, randomDegree);
			laserCreated++;
			// The gap is added after the ray is placed, so the first ray starts at 0; gaps of 2.0
			// and 5.1 give delays 0, 2.0 and 7.1.
			delay += _delay;
		}
		laser.reset(laserData, index);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Restores lives on every restart, not just on the first round.
		life = 3;
		this.lifeFrame.setLife(life);

		shortTime = true;
	}

	@Override
	public void onStop() {

		fruitlayer.stopBombSounds();
		super.onStop();

		this.sputterlayer.wipe();
		this.effectLayer.wipe();
		wipeOutside();
	}

	/**
	 * Hides every marker, moves it to the reuse pool and clears its remaining time.
	 */
	private void wipeOutside() {
		synchronized (outside) {

			Iterator<FadeFrame> tipItor = outside.iterator();
			while (tipItor.hasNext()) {
				FadeFrame tip = tipItor.next();
				tip.visiable = false;
				outsideUsed.add(tip);
				// Removing through the iterator lets the list be drained while it is being walked.
				tipItor.remove();
				tip.keepshowing = 0;
			}
		}

	}

	protected void drawLife(GLPerspective p) {

		this.lifeFrame.drawing(p);

		synchronized (outside) {
			int size = outside.size();
			for (int i = 0; i < size; i++) {
				FadeFrame tip = outside.get(i);
				tip.drawing(p);
				// A finished marker is still drawn this frame, then hidden, and updateOutsideTips
				// recycles it on the next tick.
				if (tip.visiable && tip.finish) {
					tip.visiable = false;
				}
			}

		}

	}

	@Override
	public void onDrawFrame(GLPerspective p) {
		super.onDrawFrame(p);
		drawLife(p);

		// While the mask darkens, the laser is still drawn beneath it; gaming adds nothing beyond
		// the base layers.
		switch (status) {
		case STATUS_GAMING: // playing

			break;
		case STATUS_SHOWLASER: // laser

			laser.drawing(p);
			break;
		case STATUS_SHOWMASK: // darkening
			laser.drawing(p);
			mask.drawing(p);
			break;
		case STATUS_HIDEMASK: // backlighting
			mask.drawing(p);
			break;
		case STATUS_SHOWGAMEOVER: // game over
			gameoverTip.drawing(p);
			mask.drawing(p);
			break;
		case STATUS_FINISH:
			gameoverTip.drawing(p);
			mask.drawing(p);
			break;
		}

	}

	@Override
	public void updateModel(GameContext context) {

		updateAcclerate(context);
		if (score > highScore) {
			this.scoreLayer.setBestScore(score);
		}
		switch (status) {
		case STATUS_GAMING: // playing
			this.scoreLayer.setScore(score);
			touchLayer.update(context);
			background.update(context);
			sputterlayer.update(context);
			shooter.update(context);
			fruitlayer.update(context);
			effectLayer.update(context);
			scoreLayer.update(context);
			randomShoot(context);
			updateOutsideTips(context);
			// A life count of zero here switches to game over with a reset tip and touch locked.
			if (life <= 0) {

				gameoverTip.reset();
				status = STATUS_SHOWGAMEOVER;
				touchLayer.disableTouch = true;
			}

			break;
		case STATUS_SHOWLASER: // laser

			laser.timeused += context.getStride();

			// At stride 1 the laser shows for 12 ticks, after which the mask starts from alpha 0.
			if (laser.timeused >= laserShowTime) {
				status = STATUS_SHOWMASK;
				this.mask.a = 0;
			}

			break;
		case STATUS_SHOWMASK: // darkening
			laser.timeused += context.getStride();
			float alpha = this.mask.a + maskSpeed * context.getStride();
			// Once the mask is opaque, every play object is cleared behind it, message 40 is sent
			// and the mask fades back.
			if (alpha >= 1f) {
				this.mask.setAlhpa(1f);
				fruitlayer.wipeFruit();
				this.sputterlayer.wipe();
				this.effectLayer.wipe();
				this.touchLayer.wipe();
				wipeOutside();

				this._context.sendMessage(40);
				status = STATUS_HIDEMASK;
			} else {
				this.mask.setAlhpa(alpha);
			}

			break;
		case STATUS_HIDEMASK: // backlighting
			alpha = this.mask.a - maskSpeed * context.getStride();
			this.mask.setAlhpa(alpha);
			// Game over starts while the mask is still faintly visible, and the mask keeps fading
			// during STATUS_SHOWGAMEOVER.
			if (alpha < 0.3) {
				gameoverTip.reset();
				status = STATUS_SHOWGAMEOVER;
				touchLayer.disableTouch = true;
			}
			break;
		case STATUS_SHOWGAMEOVER: // game over
			this.scoreLayer.setScore(score);
			touchLayer.update(context);
			background.update(context);
			sputterlayer.update(context);
			fruitlayer.update(context);
			effectLayer.update(context);

			scoreLayer.update(context);

			alpha = this.mask.a - maskSpeed * context.getStride();
			this.mask.setAlhpa(alpha);
			this.updateGameoverTip(context, 35);

			break;
		}

	}

	/**
	 * Moves hidden markers to the pool and counts down each marker's remaining time, setting
	 * finish once it runs out so that drawLife hides it.
	 */
	public void updateOutsideTips(GameContext context) {
		synchronized (outside) {

			Iterator<FadeFrame> tipItor = outside.iterator();
			while (tipItor.hasNext()) {
				FadeFrame tip = tipItor.next();
				if (!tip.visiable) {
					outsideUsed.add(tip);
					tipItor.remove();
				}
				tip.keepshowing -= context.getStride();
				if (tip.keepshowing <= 0) {
					tip.finish = true;
				}
			}

		}

	}

	/**
	 * Reuses a pooled frame when there is one, otherwise builds one at half scale just above the
	 * bottom edge. The marker lasts 10 units of stride, and any Throwable is swallowed so the
	 * marker is just skipped.
	 */
	public void addOutsideTip(float x) {
		synchronized (outside) {
			try {
				FadeFrame tip = null;
				if (outsideUsed.size() > 0) {
					tip = outsideUsed.removeLast();
				}
				if (tip == null) {
					tip = new FadeFrame(_context.textures, 122);
					tip.scale = 0.5f;
					tip.y = -GameConstant.screenHeight / 2 + 16;
				}
				tip.x = x;

				tip.finish = false;
				tip.visiable = true;
				tip.keepshowing = 10;
				outside.add(tip);
			} catch (Throwable e) {

			}
		}
	}

	@Override
	public void doFruitTouch(FruitDrawable fruit, TouchPoint tp) {
		// A sliced bomb locks all touch, places the laser at the bomb, builds the rays and
		// switches to the laser phase.
		if(fruit.isBomb()) {
			laser.setPosition(fruit.getX(), fruit.getY());
			this.touchLayer.disableTouch = true;
			this.touchLayer.disableNewTouch = true;
			touchLayer.showBombSlice();
			createLaser();
			fruitlayer.stopBombSounds();
			status = STATUS_SHOWLASER;
			this._context
					.sendMessage(42);
			this._context.sound.playEffect(GameSound.BOMB);
		} else {
			super.doFruitTouch(fruit, tp);
		}
		
	}
	

	@Override
	public void fruitFallOut(FruitDrawable fruit) {
		// A bomb falling out costs no life; only its burning sound is stopped and its id cleared.
		if (fruit.isBomb()) {
			GameActivity.stopBuring(fruit.extraSound);
			fruit.extraSound = 0;
			
		} else if (!fruit.touched){
			this.life--;
			if (status == STATUS_GAMING) {
				this.fruitlayer.stopBombSounds();
				this._context.sound.playEffect(GameSound.MISS);
				addOutsideTip(fruit.getX());
			}
			
			// Life is clamped at zero so the display never goes negative.
			if (this.life <= 0) {
				mask.a = 0;
				life = 0;
				this.lifeFrame.setLife(life);
				if (status == STATUS_GAMING) {
					this._context.sound.playEffect(GameSound.LAST_LIFE);
				}
				status = STATUS_SHOWGAMEOVER;
				
			} else {
				this.lifeFrame.setLife(life);
			}
		}
	}

	protected void randomShoot(GameContext context) {
		time += context.getStride();
		if (time > 40) {

			// Subtracting keeps the leftover, so a time of 41.5 becomes 1.5.
			time -= 40;
			// 4 to 6, used only by the bonus volley.
			int count = random.nextInt(3) + 4;
			switch (random.nextInt(4)) {
			case 0:
				shooter.shootBonus(count);
				break;
			case 1:
				shooter.shootNormalFruits(random.nextInt(4) + 1);
				break;
			case 2:

				shooter.shootSpecilFruits(random.nextInt(2) + 1);

				break;
			case 3:

				long timepass = timer.getTimePass();
				// Before 30000, a bomb comes only when fewer than 4 fruits are showing. After
				// that, one comes on every bomb volley. Past 60000 the flag clears and the late
				// branch below runs in the same call.
				if(shortTime) {
					if (timepass > 60000) {
						shortTime = false;
					} else if (timepass > 30000) {
						shooter.shootBombs(1);
					} else if (this.fruitlayer.getFruitsShowing() < 4) {
						shooter.shootBombs(1);
					}
				}
				
				if (!shortTime) {

					// Chance of a double volley grows linearly up to 0.7, for example 0.6 at
					// 90000. Otherwise the volley has 1 bomb, or 1 to 2 from 120000 on, since
					// min(2, timepass/60000) is then 2.
					if (random.nextFloat() < Math.min(0.7f, timepass / 150000f)) {
						shooter.shootBombs(2);
						if (this.fruitlayer.getFruitsShowing() < 4) {
							shooter.shootBombs(1);
						}

					} else {

						shooter.shootBombs((random.nextInt(Math.min(2,
								(int) (timepass / 60000)))) + 1);

					}
				}

				break;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		this.fruitlayer.stopBombSounds();
	}
}
