package at.ese.physiotherm.support.communication;

/**
 * Wrapper for error message and error identifier.
 */
public class LoadingErrorWrapper {
	
	/** Error message. */
	private String mErrorMessage;
	
	/** Error identifier. */
	private int mErrorId;
	
	/**
	 * Constructor which takes error message and error identifier.
	 */
	public LoadingErrorWrapper(String errorMsg, int errorId) {
		mErrorMessage = errorMsg;
		mErrorId = errorId;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.mErrorMessage = errorMessage;
	}

	public int getErrorId() {
		return mErrorId;
	}

	public void setErrorId(int errorId) {
		this.mErrorId = errorId;
	}
}
