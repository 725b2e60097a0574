/*
 * A callback pair that reports either a loaded data object or an error wrapper for each queued
 * request.
 */
package at.ese.physiotherm.support.communication;

public interface ResponseListener {

	public void onSuccess(LoadedDataObject data);

	public void onError(LoadingErrorWrapper errorWrapper);

}
