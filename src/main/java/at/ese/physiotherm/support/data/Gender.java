/*
 * Maps a numeric code or a one-letter tag to a gender, and toString returns the tag that
 * getGenderByTag reads back.
 */
package at.ese.physiotherm.support.data;

public enum Gender {

	
	MAN("m"),
	WOMAN("w"),
	NONE("n");
	
	private final String text;
	
	Gender(String s) {
		text = s;
	}
	
	  public static Gender getGender(int i) {
		  switch (i) {
		  	case 0: return MAN;
		  	case 1: return WOMAN;
		  	case 2: return NONE;
		  }
		  return MAN;
	  }
	  
	  /**
	   * Unknown tags fall back to MAN, and a null tag throws NullPointerException from s.equals.
	   */
	  public static Gender getGenderByTag(String s) {
		  if (s.equals(MAN.text)) return MAN;
		  if (s.equals(WOMAN.text)) return WOMAN;
		  if (s.equals(NONE.text)) return NONE;
		  return MAN;
	  }
	  
	   @Override
	   public String toString() {
		   return text;
	   }
}
