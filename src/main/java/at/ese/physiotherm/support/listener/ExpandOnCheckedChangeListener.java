package at.ese.physiotherm.support.listener;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import at.ese.physiotherm.support.R;
import at.ese.physiotherm.support.widgets.animations.LayoutExpander;

/**
 * Slides a view up and down according to the CheckboxButton associated to this ExpandOnCheckedChangeListener
 * The view will be slided up and down, according to the expanded boolean variables
 *
 */
public class ExpandOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	private final View mViewToExpand;
	private boolean mExpanded;
	private ImageView mImageView;
	
	
	/**
	 * Applies the initial state at construction, so the view opens already expanded or collapsed.
	 * No chevron is updated with this constructor.
	 */
	public ExpandOnCheckedChangeListener(View viewToExpand, boolean expand) {
		mViewToExpand = viewToExpand;
		mExpanded = expand;
		LayoutExpander.animate(mViewToExpand, mExpanded, true);
	}
	
	/**
	 * The chevron image is only updated on later check changes, not here, so its initial drawable
	 * must match expand.
	 */
	public ExpandOnCheckedChangeListener(View viewToExpand, boolean expand, ImageView imageViewExpander) {
		mViewToExpand = viewToExpand;
		mExpanded = expand;
		mImageView = imageViewExpander;
		LayoutExpander.animate(mViewToExpand, mExpanded, true);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// Follows the button state rather than toggling, so repeated events with the same state
		// stay consistent.
		mExpanded = isChecked;
		
		LayoutExpander.animate(mViewToExpand, mExpanded, true);
		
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
