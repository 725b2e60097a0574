package at.ese.physiotherm.support.listener;

import android.view.View;
import android.widget.ImageView;

import at.ese.physiotherm.support.R;
import at.ese.physiotherm.support.widgets.animations.LayoutExpander;

/**
 * Attaches to an onclick a view task.
 * Which view should be expanded, can be entered with the viewToExpand variable
 *
 */
public class ExpandOnClickListener implements View.OnClickListener {

	private final View mViewToExpand;
	private boolean mExpanded;
	private ImageView mImageView;
	private final boolean mFancy;
	
	/**
	 * The initial animate call uses the same fancy flag as later clicks.
	 */
	public ExpandOnClickListener(View viewToExpand, boolean expand, boolean fancy) {
		mViewToExpand = viewToExpand;
		mExpanded = expand;
		mFancy = fancy;
		LayoutExpander.animate(mViewToExpand, mExpanded, mFancy);
	}
	
	/**
	 * The chevron image is set only on clicks, so its initial drawable must already match expand.
	 */
	public ExpandOnClickListener(View viewToExpand, boolean expand, ImageView imageViewExpander, boolean fancy) {
		mViewToExpand = viewToExpand;
		mExpanded = expand;
		mImageView = imageViewExpander;
		mFancy = fancy;
		LayoutExpander.animate(mViewToExpand, mExpanded, mFancy);
	}
	
	/**
	 * Toggles on every click. The state can drift from another control only if the view is changed
	 * outside this listener.
	 */
	@Override
	public void onClick(View v) {
		
		// invert the expanded
		mExpanded = !mExpanded;
		
		//expand or contract the view
		LayoutExpander.animate(mViewToExpand, mExpanded, mFancy);
		
		if (mImageView != null) {
			
			if (mExpanded) {
				mImageView.setImageResource(R.drawable.ic_chevron_up_orange_18dp);
			}
			else {
				mImageView.setImageResource(R.drawable.ic_chevron_down_orange_18dp);
			}
		}
	}
}
