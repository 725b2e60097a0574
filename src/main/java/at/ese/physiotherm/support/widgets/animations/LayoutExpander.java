package at.ese.physiotherm.support.widgets.animations;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Shows or hides a view, with a short fade when fancy is set.
 */
public class LayoutExpander {

	/**
	 * @param view   the view to show or hide
	 * @param expand true shows the view, false hides it
	 * @param fancy  fades the change in or out
	 */
	public static void animate(View view, boolean expand, boolean fancy) {
		// Visibility is set at once in both directions; the 300 ms fade only changes how the view
		// is drawn.
		view.setVisibility(expand ? View.VISIBLE : View.GONE);
		if (fancy) {
			Animation anim = expand ? new AlphaAnimation(0.0f, 1.0f) : new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(300);
			view.startAnimation(anim);
		}
	}
}
