/*
 * Keeps a TextView's text in step with a switch, showing the active text when checked and the
 * inactive text otherwise. The constructors set the starting text because onCheckedChanged runs
 * only on later changes.
 */
package at.ese.physiotherm.support.listener;

import android.widget.CompoundButton;
import android.widget.TextView;

public class CustomSwitchOnCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

	private final TextView mTextViewInfo;
	private final String mActiveText;
	private final String mInactiveText;
	
	/**
	 * Assumes the switch starts unchecked; use the four-argument form when it may already be
	 * checked.
	 */
	public CustomSwitchOnCheckChangeListener(TextView textViewInfo, String activeText, String inactiveText) {
		mTextViewInfo = textViewInfo;
		mActiveText = activeText;
		mInactiveText = inactiveText;
		mTextViewInfo.setText(mInactiveText);
	}
	
	public CustomSwitchOnCheckChangeListener(TextView textViewInfo, String activeText, String inactiveText, boolean checked) {
		mTextViewInfo = textViewInfo;
		mActiveText = activeText;
		mInactiveText = inactiveText;
		if (checked) {
			mTextViewInfo.setText(mActiveText);
		}
		else {
			mTextViewInfo.setText(mInactiveText);
		}
	}
		
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			mTextViewInfo.setText(mActiveText);
		}
		else {
			mTextViewInfo.setText(mInactiveText);
		}
	}
}
