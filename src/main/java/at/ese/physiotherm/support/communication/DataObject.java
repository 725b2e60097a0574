/*
 * Pairs a fixed integer tag with an optional payload: the public constructor sets both, the
 * protected one leaves the payload null.
 */
package at.ese.physiotherm.support.communication;

public class DataObject<T> {

	private final int mIdentifier;
	private T mData;

	public DataObject(int identifier, T data) {
		this.mIdentifier = identifier;
		this.mData = data;
	}

	protected DataObject(int identifier) {
		this.mIdentifier = identifier;
	}

	/**
	 * @return The tag.
	 */
	public int getTag() {
		return mIdentifier;
	}

	/**
	 * @return The data.
	 */
	public T getData() {
		return mData;
	}
}
