/*
 * Maps codes 0 to 6 to cabin light colors with German display names from getName. toString yields
 * the numeric code as text; for example, BLUE gives "4".
 */
package at.ese.physiotherm.support.data;

public enum LightColor {

	OFF("Aus", 0x0),
	RED("Rot", 0x1),
	ORANGE("Orange", 0x2),
	GREEN("Grün", 0x3),
	BLUE("Blau", 0x4),
	VIOLET("Violett", 0x5),
	WHITE("Weiss", 0x6);
	
	private String mName;
	private final int mValue;
	
	LightColor(String name, int val) {
		mName = name;
		mValue = val;
	}
	
	
	/**
	 * Out-of-range codes such as 7 or -1 return OFF.
	 */
	public static LightColor getLightColor(int i) {
		switch (i) {
			case 0x00: return OFF;
			case 0x01: return RED;
			case 0x02: return ORANGE;
			case 0x03: return GREEN;
			case 0x04: return BLUE;
			case 0x05: return VIOLET;
			case 0x06: return WHITE;
		}
		return LightColor.OFF;
	}
	
	public int getValue() {
		return mValue;
	}
	
	public String getName() {
		return mName;
	}
	
	@Override
	public String toString() {
		return ""+mValue;
	}
}
