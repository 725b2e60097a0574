package at.ese.physiotherm.support.communication;

/**
 * A view fed by loaded data. Calls to onProgress are expected to bracket a load by passing true
 * and then false.
 */
public interface ResponseView<T> {

	/**
	 * Updates the view with new data.
	 * 
	 * @param data
	 *            Data to display
	 */
	public void updateView(T data);

	/**
	 * Displays an error.
	 * 
	 * @param errorMessage
	 *            The error message to display.
	 */
	void showError(String errorMessage);

	/**
	 * Signals whether loading is in progress.
	 */
	public void onProgress(boolean loadingInProgress);
}
