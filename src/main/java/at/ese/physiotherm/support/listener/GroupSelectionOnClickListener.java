package at.ese.physiotherm.support.listener;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Creates a group selection for
 * 	- Textview
 * 	- ImageView
 *  - Buttons and other view
 *
 */
public class GroupSelectionOnClickListener implements View.OnClickListener {

	/**
	 * Determines how much a button should be highlighted
	 * Buttons that are not selected will be more transparent than a button that is selected
	 */
	private static final float ALPHA_UNSELECTED = 0.30f;
	private static final float ALPHA_SELECTED = 1.00f;
	
	/**
	 * Optional callback, notified with the selected index
	 */
	private SelectionOnClickListener mSelectionOnClickListener;
	
	/**
	 * A list which stores all Views on which this listener is attached
	 */
	private final List<View> mViewList = new ArrayList<View>();
	
	/**
	 * Sets an index between 0 and n currently selected view
	 * the first index = 0, second index = 1, = ... = nth-index = n-1
	 */
	private int mSelectedButtonIndex;

	/**
	 * Is true while the 'onClick' method is being handled
	 */
	private boolean mButtonPressed;
	
	/**
	 * Needs at least one view, or get(0) throws. The first view starts highlighted and the index
	 * starts at 0, but no click is performed and no callback fires.
	 */
	public GroupSelectionOnClickListener(View... views) {
		for (View view : views) {
			mViewList.add(view);
			view.setAlpha(ALPHA_UNSELECTED);
		}
		mViewList.get(0).setAlpha(ALPHA_SELECTED);
	}
	
	public GroupSelectionOnClickListener(SelectionOnClickListener ol, View... views) {
		mSelectionOnClickListener = ol;
		for (View view : views) {
			mViewList.add(view);
			view.setAlpha(ALPHA_UNSELECTED);
		}
		mViewList.get(0).setAlpha(ALPHA_SELECTED);
	}
	
	/**
	 * 
	 * @return mButtonPressed value
	 */
	public boolean isButtonPressed() {
		return mButtonPressed;
	}
	
	/**
	 * 
	 * @return the view Group consisting of all views attached to this listener
	 */
	public List<View> getViewGroup() {
		return mViewList;
	}
	
	/**
	 * 
	 * @return index between 0 and N-1 of the currently selected View
	 * Returns 0 if no view has been clicked yet
	 */
	public int getSelectedViewIndex() {
		return mSelectedButtonIndex;
	}
	
	/**
	 * Emulates an button press at view number 'index'
	 * Highlights the correct view
	 * Activates the onClick(view) method
	 * @param index index of the view to select
	 */
	public void setSelection(int index) {
		// Clicking the target view runs onClick only if this listener is attached to it. An index
		// outside the range just dims every view.
		for (int i = 0; i < mViewList.size(); ++i) {
			if (i == index) {
				mViewList.get(i).performClick();
			}
			else {
				mViewList.get(i).setAlpha(ALPHA_UNSELECTED);
			}
		}
	}
	
	@Override
	public void onClick(View buttonSender) {
		
		// Stays true while the callback runs, so code reached from doOnClick can tell a click in
		// progress via isButtonPressed. An exception thrown by the callback leaves it true.
		mButtonPressed = true;
		
		// Highlight the clicked view and dim all others
		for (int i = 0; i < mViewList.size(); ++i) {
			// Views are matched with equals. A sender not in the list dims every view and keeps
			// the previous index, which is then still reported to the callback.
			if (buttonSender.equals(mViewList.get(i))) {
				buttonSender.setAlpha(ALPHA_SELECTED);
				// set the selected index
				mSelectedButtonIndex = i;
			}
			else {
				mViewList.get(i).setAlpha(ALPHA_UNSELECTED);
			}
		}
		
		// triggers selection on click listener, if it is not a NULL element
		if (mSelectionOnClickListener != null) {
			mSelectionOnClickListener.doOnClick(mSelectedButtonIndex);
		}
		
		mButtonPressed = false;
	}
}
