/*
 * Maps codes 0 to 10 (0x0 to 0xa) to module languages, each named by a two-letter tag that getName
 * and toString both return.
 */
package at.ese.physiotherm.support.data;

public enum ModuleLanguage {

	DE("DE", 0x0),
	EN("EN", 0x1),
	IT("IT", 0x2),
	FR("FR", 0x3),
	HU("HU", 0x4),
	HR("HR", 0x5),
	NL("NL", 0x6),
	CS("CS", 0x7),
	NO("NO", 0x8),
	SL("SL", 0x9),
	TR("TR", 0xa);
	
	private String mName;
	private final int mValue;
	
	ModuleLanguage(String name, int val) {
		mName = name;
		mValue = val;
	}
	
	/**
	 * Unknown codes fall back to DE, so 0x0b returns the same constant as 0x00 and a caller cannot
	 * tell them apart.
	 */
	public static ModuleLanguage getModuleLanguage(int i) {
		switch (i) {
			case 0x00: return DE;
			case 0x01: return EN;
			case 0x02: return IT;
			case 0x03: return FR;
			case 0x04: return HU;
			case 0x05: return HR;
			case 0x06: return NL;
			case 0x07: return CS;
			case 0x08: return NO;
			case 0x09: return SL;
			case 0x0a: return TR;
		}
		return DE;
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
