/*
 * Integer codes for loading failures: values 0 to 3, plus 9 for a general error.
 */
package at.ese.physiotherm.support.communication;

public class LoadingErrorIdentifier {

	public static final int TIME_OUT = 0;

	public static final int FILE_NOT_FOUND = 1;

	public static final int NO_FILES = 2;

	public static final int CANNOT_SEEK_POSITION = 3;
	
	public static final int ERROR = 9;

}
