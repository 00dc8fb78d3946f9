/*
 * When SlotsState marks the effect VISIBLE, draws every coin and banknote particle and then a
 * scaled win banner centred on the screen. Particle positions, rotation and phase, the banner
 * scale and the win type all come from SlotsState, so this node only renders. Banknotes take
 * images in turn from SlotsResources, and coins take an animation frame from the graphics object.
 * The banner is drawn after the particles, so it always appears on top.
 */
package com.brisaro.slots.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class CoinsAndBanknotesParticleSystemGraphics extends GraphicsNode {
	
	private final SlotCommonGraphics graphics;
	private final SlotsState slotsState;
	private final OptimizedAllPrecomputations precomputations;
	
	private Paint paint;

	public static enum CoinsParticleSystemGraphicsState {
		INVISIBLE, VISIBLE
	}

	public static enum WinType {
		YOU_WIN, AMAZING, MEGA_WIN
	}
	
	public CoinsAndBanknotesParticleSystemGraphics(SlotCommonGraphics graphics, SlotsState slotsState, OptimizedAllPrecomputations precomputations) {
		this.graphics = graphics;
		this.slotsState = slotsState;
		this.precomputations = precomputations;
		
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (slotsState.getCoinsParticleSystemGraphicsState() == CoinsParticleSystemGraphicsState.VISIBLE) {
			SlotsState.Particle[] coins = slotsState.getCoinParticles();

			int banknoteIndex = 0;

			for (int i = 0; i < coins.length; i++) {
				SlotsState.Particle coin = coins[i];

				Bitmap image;

				// Banknote particles cycle through banknote images; coins use a coin frame picked by
				// phase.
				if (coin.isBanknote) {
					// banknoteIndex counts only banknotes. With 3 banknote images, banknotes get 0,
					// 1, 2, 0 and so on.
					image = SlotsResources.bankNotesImages[banknoteIndex % SlotsResources.bankNotesImages.length];

					banknoteIndex++;
				} else {
					// phase must lie in 0..1. With 9 frames, phase 0.5 picks index 4 and phase 1
					// picks the last frame.
					image = graphics.coinImage[(int) (coin.phase * (graphics.coinImage.length - 1))];
				}

				canvas.save();

				// Translating by minus half the image size, then rotating about the image centre,
				// leaves each particle centred on coin.x, coin.y. A 40 by 40 coin at 100,200
				// therefore spans 80 to 120 and 180 to 220.
				canvas.translate(-image.getWidth() / 2f, -image.getHeight() / 2f);
				canvas.rotate(coin.rotation, coin.x + image.getWidth() / 2f, coin.y + image.getHeight() / 2f);
				canvas.drawBitmap(image, coin.x, coin.y, null);

				canvas.restore();
			}

			canvas.save();
			// Scaling about the screen centre keeps the centred banner in place while it grows or
			// shrinks.
			canvas.scale(slotsState.getCoinsParticleSystemGraphicsScale(), slotsState.getCoinsParticleSystemGraphicsScale(), precomputations.WIDTH / 2f, precomputations.HEIGHT / 2f);
			Bitmap image = null;

			switch (slotsState.getCoinsParticleSystemWinType()) {
			case YOU_WIN:
				image = SlotsResources.youWinBitmap;
				break;
			case AMAZING:
				image = SlotsResources.amazingBitmap;
				break;
			case MEGA_WIN:
				image = SlotsResources.megaWinBitmap;
				break;
			}

			// The offsets centre the banner on the screen before the scale is applied. For
			// example, a 600 wide banner on a 1280 wide screen starts at x 340.
			canvas.drawBitmap(image, (precomputations.WIDTH - image.getWidth()) / 2f, (precomputations.HEIGHT - image.getHeight()) / 2f, paint);
			canvas.restore();
		}
	}
	
}
