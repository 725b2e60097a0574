/*
 * Turns strings or byte arrays into lowercase two-digit hex text and logs the result; the
 * deserializer uses it to dump actor frames.
 */
package at.ese.physiotherm.support.communication;

import android.util.Log;

import at.ese.physiotherm.support.util.BasicConverter;

public class BluetoothEncoder {

	public static String stringToHex(String s) {
	    // Uses the platform default charset, so non-ASCII text may encode differently across
	    // devices.
	    return byteArrayToHex(s.getBytes());
	}
	
	public static String byteArrayToHex(byte b[]) {
		StringBuilder hexString = new StringBuilder(2 * b.length);
	    
	    Log.i(BasicConverter.class.getSimpleName(), "Converting byteArray to hexString");
	    
	    for(byte element: b){
	    	// Masking with 0xFF makes each byte unsigned, so -1 prints as "ff" rather than a
	    	// sign-extended value.
	    	hexString.append(String.format("%02x", 0xFF & element));
	    }
	    
	    Log.d(BasicConverter.class.getSimpleName(), "hexString: " + hexString.toString());
	    Log.d(BasicConverter.class.getSimpleName(), "hexString length: " + hexString.length());
	    
	    return (hexString.toString());
	}

}
