package at.ese.physiotherm.support.listener;

/**
 * Receives the 0-based index of the view chosen in a GroupSelectionOnClickListener.
 */
public interface SelectionOnClickListener {

	/**
	 * 
	 * @param selectedViewIndex Between [0,1,...n-1] the buttons corresponding to the controlled views
	 */
	public void doOnClick(int selectedViewIndex);
	
}
