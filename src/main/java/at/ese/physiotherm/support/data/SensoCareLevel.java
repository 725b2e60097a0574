/*
 * Maps levels 0 to 2 to SensoCare intensities whose names are returned by getName and toString.
 */
package at.ese.physiotherm.support.data;

public enum SensoCareLevel {

	SOFT("SOFT", 0x0),
	MEDIUM("MEDIUM", 0x1),
	INTENSE("INTENSE", 0x2);
	
	private String mName;
	private final int mLevel;
	
	SensoCareLevel(String name, int level) {
		mName = name;
		mLevel = level;
	}
	
	
	/**
	 * Any other level, such as 3, falls back to SOFT.
	 */
	public static SensoCareLevel getSensoCare(int i) {
		switch (i) {
			case 0x00: return SOFT;
			case 0x01: return MEDIUM;
			case 0x02: return INTENSE;
		}
		return SOFT;
	}
	
	public int getLevel() {
		return mLevel;
	}
	
	public String getName() {
		return mName;
	}
	@Override
	public String toString() {
		return mName;
	}
}
