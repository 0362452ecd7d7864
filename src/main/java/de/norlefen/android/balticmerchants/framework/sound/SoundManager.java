package de.norlefen.android.balticmerchants.framework.sound;

import android.app.Application;
import android.media.SoundPool;

import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the raw sounds, one instance per application. A sound is loaded on its first use and played once loaded.
 * Nothing plays while the game's sound is off.
 */
public class SoundManager {

	private static SoundManager instance;

	private final Application application;
	private final SoundPool soundPool;
	// raw resource id -> sample id of the pool
	private final Map<Integer, Integer> sampleIds = new HashMap<Integer, Integer>();

	private SoundManager(Application application) {
		this.application = application;
		soundPool = new SoundPool.Builder().setMaxStreams(4).build();
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				if (status == 0) {
					pool.play(sampleId, 1f, 1f, 1, 0, 1f);
				}
			}
		});
	}

	public static synchronized SoundManager getInstance(Application application) {
		if (instance == null || instance.application != application) {
			instance = new SoundManager(application);
		}
		return instance;
	}

	public void playSound(int rawResId) {
		if (new GameStateHandler(application).getCurrentGameState().getGameStateFlags().isSoundOff()) {
			return;
		}
		Integer sampleId = sampleIds.get(rawResId);
		if (sampleId == null) {
			// plays in onLoadComplete
			sampleIds.put(rawResId, soundPool.load(application, rawResId, 1));
		} else {
			soundPool.play(sampleId, 1f, 1f, 1, 0, 1f);
		}
	}
}
