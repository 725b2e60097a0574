/*
 * A DataObject with an Object payload and two flags, both false until their setters are called
 * after construction, that mark how the object sits in a sequence.
 */
package at.ese.physiotherm.support.communication;

public class LoadedDataObject extends DataObject<Object> {

	private boolean mLastChainObject;
	private boolean mEndObject;

	public LoadedDataObject(int identifier, Object data) {
		super(identifier, data);
	}

	public void setLastChainObject(boolean lastChainObject) {
		this.mLastChainObject = lastChainObject;
	}

	public boolean isLastChainObject() {
		return mLastChainObject;
	}

	public void setEndObject(boolean endObject) {
		this.mEndObject = endObject;
	}

	public boolean isEndObject() {
		return mEndObject;
	}
}
