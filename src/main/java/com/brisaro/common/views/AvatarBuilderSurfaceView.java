package com.brisaro.common.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brisaro.common.activities.AvatarBuilderActivity;
import com.brisaro.common.activities.AvatarBuilderActivity.ZoomStateListener;
import com.brisaro.common.platform.responses.AccessoryResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Draws the avatar: the pictures of the drawn accessories, in list order, one over the other,
 * scaled to fit the view and then by the zoom. The activity refills the list and the loaders fill
 * the picture map, so the view checks both every frame and redraws when what it would draw has
 * changed. An accessory whose picture is not loaded yet is left out.
 */
public class AvatarBuilderSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private static final float MINIMUM_ZOOM = 0.5f;
	private static final float MAXIMUM_ZOOM = 3f;
	private static final long FRAME_DELAY = 40;

	private final List<AccessoryResponse> drawnAccessories;
	private final Map<AccessoryResponse, Pair<Picture, AvatarBuilderActivity.Rectangle>> pictureCache;

	private ZoomStateListener zoomStateListener;
	private ZoomStateListener.ZoomState zoomState = ZoomStateListener.ZoomState.NORMAL;
	private float zoom = 1f;

	private boolean surfaceReady;
	private boolean redrawNeeded;
	private List<Picture> lastDrawnPictures = new ArrayList<Picture>();

	// Runs on the UI thread, where the activity changes the drawn list.
	private final Runnable drawRunnable = new Runnable() {
		@Override
		public void run() {
			if (!surfaceReady)
				return;
			List<Picture> pictures = new ArrayList<Picture>();
			for (AccessoryResponse accessory : drawnAccessories) {
				Pair<Picture, AvatarBuilderActivity.Rectangle> picture = pictureCache.get(accessory);
				if (picture != null)
					pictures.add(picture.first);
			}
			if (redrawNeeded || !pictures.equals(lastDrawnPictures)) {
				Canvas canvas = getHolder().lockCanvas();
				if (canvas != null) {
					try {
						drawAvatar(canvas, pictures);
					} finally {
						getHolder().unlockCanvasAndPost(canvas);
					}
					lastDrawnPictures = pictures;
					redrawNeeded = false;
				}
			}
			postDelayed(this, FRAME_DELAY);
		}
	};

	public AvatarBuilderSurfaceView(AvatarBuilderActivity activity, List<AccessoryResponse> drawnAccessories,
			Map<AccessoryResponse, Pair<Picture, AvatarBuilderActivity.Rectangle>> pictureCache) {
		super(activity);
		this.drawnAccessories = drawnAccessories;
		this.pictureCache = pictureCache;
		getHolder().addCallback(this);
	}

	public void setZoomStateListener(ZoomStateListener zoomStateListener) {
		this.zoomStateListener = zoomStateListener;
	}

	/**
	 * Multiplies the zoom by the factor, within the limits. Returns false when the zoom is already
	 * at the limit in that direction, so nothing changed.
	 */
	public boolean zoom(float factor) {
		float newZoom = Math.max(MINIMUM_ZOOM, Math.min(MAXIMUM_ZOOM, zoom * factor));
		if (newZoom == zoom)
			return false;
		zoom = newZoom;
		redrawNeeded = true;

		ZoomStateListener.ZoomState newState;
		if (zoom == MAXIMUM_ZOOM)
			newState = ZoomStateListener.ZoomState.MAXIMUM_REACHED;
		else if (zoom == MINIMUM_ZOOM)
			newState = ZoomStateListener.ZoomState.MINIMUM_REACHED;
		else
			newState = ZoomStateListener.ZoomState.NORMAL;
		if (newState != zoomState) {
			zoomState = newState;
			if (zoomStateListener != null)
				zoomStateListener.onZoomStateChanged(newState);
		}
		return true;
	}

	/**
	 * The pictures share the avatar's coordinates; the largest of them gives the avatar's size,
	 * which is centred in the view.
	 */
	private void drawAvatar(Canvas canvas, List<Picture> pictures) {
		canvas.drawColor(Color.WHITE);
		int avatarWidth = 0;
		int avatarHeight = 0;
		for (Picture picture : pictures) {
			avatarWidth = Math.max(avatarWidth, picture.getWidth());
			avatarHeight = Math.max(avatarHeight, picture.getHeight());
		}
		if (avatarWidth <= 0 || avatarHeight <= 0)
			return;
		float scale = Math.min((float) canvas.getWidth() / avatarWidth, (float) canvas.getHeight() / avatarHeight) * zoom;
		canvas.save();
		canvas.translate(canvas.getWidth() / 2f, canvas.getHeight() / 2f);
		canvas.scale(scale, scale);
		canvas.translate(-avatarWidth / 2f, -avatarHeight / 2f);
		for (Picture picture : pictures)
			canvas.drawPicture(picture);
		canvas.restore();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		redrawNeeded = true;
		removeCallbacks(drawRunnable);
		post(drawRunnable);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		redrawNeeded = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		removeCallbacks(drawRunnable);
	}
}
