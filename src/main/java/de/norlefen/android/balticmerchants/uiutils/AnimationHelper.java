package de.norlefen.android.balticmerchants.uiutils;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class AnimationHelper {

	/**
	 * Shows an animation-list drawable in the image and starts it.
	 */
	public static void startAnimation(ImageView imageView, int drawableResId) {
		imageView.setImageResource(drawableResId);
		((AnimationDrawable) imageView.getDrawable()).start();
	}

	/**
	 * Lets the view float gently up and down, endlessly.
	 */
	public static void animateImageFloating(View view) {
		animateFloating(view, 1600);
	}

	/**
	 * The same floating at another pace, so two ships don't move in step.
	 */
	public static void animateImageFloating2(View view) {
		animateFloating(view, 2100);
	}

	private static void animateFloating(View view, long durationMs) {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.03f, Animation.RELATIVE_TO_SELF, 0.03f);
		animation.setDuration(durationMs);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		view.startAnimation(animation);
	}
}
