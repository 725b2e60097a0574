/*
 * Pairs each audio input with a display name and numeric code; getAudioSource maps a code back to
 * its constant.
 */
package at.ese.physiotherm.support.data;

public enum AudioSource {

	SD_CARD("SD-CARD", 0x0),
	AUX_IN("AUX-IN", 0x1);
	
	private String mName;
	private final int mValue;
	
	AudioSource(String name, int val) {
		mName = name;
		mValue = val;
	}
	
	
	/**
	 * Codes other than 0 or 1 fall back to SD_CARD instead of null.
	 */
	public static AudioSource getAudioSource(int i) {
		switch (i) {
			case 0x00: return SD_CARD;
			case 0x01: return AUX_IN;
		}
		return SD_CARD;
	}
	
	public int getValue() {
		return mValue;
	}
	
	public String getName() {
		return mName;
	}
	@Override
	public String toString() {
		return mName;
	}
}
