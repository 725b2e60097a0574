package at.ese.physiotherm.support.util;

import java.nio.ByteBuffer;

/**
 * Help class which offers some convert methods for different datatypes.
 */

public class BasicConverter {

    /**
     * Converts byte array to int
     *
     * @param bytesArray
     * @param position   At which position there is a byte value stored.
     * @return
     */
    public static int byteArrayToInt(byte[] bytesArray, int position) {
        // Big-endian: byte at position is the most significant, e.g. 00 00 01 02 gives 258. Needs
        // four bytes from position on.
        return (bytesArray[position + 3] & 0xFF) | (bytesArray[position + 2] & 0xFF) << 8 | (bytesArray[position + 1] & 0xFF) << 16 | (bytesArray[position] & 0xFF) << 24;
    }

    /**
     * Converts int to byte array
     *
     * @param value
     * @return
     */
    public static byte[] intToByteArray(int value) {
        byte[] b = new byte[4];
        // Inverse of byteArrayToInt: 258 becomes 00 00 01 02.
        b[0] = (byte) ((value >> 24) & 0xFF);
        b[1] = (byte) ((value >> 16) & 0xFF);
        b[2] = (byte) ((value >> 8) & 0xFF);
        b[3] = (byte) (value & 0xFF);
        return b;
    }

    /**
     * Converts byte to double
     *
     * @param byteArray
     * @param firstPosition
     * @param lastPosition
     * @return
     */
    public static double toDouble(byte[] byteArray, int firstPosition, int lastPosition) {
        // ByteBuffer reads big-endian by default; the range must hold at least 8 bytes or
        // getDouble throws.
        return ByteBuffer.wrap(getTrimmedByteBuffer(byteArray, firstPosition, lastPosition)).getDouble();
    }

    /**
     * Converts byte to float
     *
     * @param byteArray
     * @param firstPosition
     * @param lastPosition
     * @return
     */
    public static float toFloat(byte[] byteArray, int firstPosition, int lastPosition) {
        return ByteBuffer.wrap(getTrimmedByteBuffer(byteArray, firstPosition, lastPosition)).getFloat();
    }

    /**
     * Converts byte to short
     *
     * @param byteArray
     * @param firstPosition
     * @param lastPosition
     * @return
     */
    public static short toShort(byte[] byteArray, int firstPosition, int lastPosition) {
        return ByteBuffer.wrap(getTrimmedByteBuffer(byteArray, firstPosition, lastPosition)).getShort();
    }


    /**
     * Converts byte to int
     *
     * @param byteArray
     * @param firstPosition
     * @param lastPosition
     * @return
     */
    public static int toInteger(byte[] byteArray, int firstPosition, int lastPosition) {
        // Reads only two bytes as a signed short, so values are limited to -32768..32767 and FFFF
        // gives -1.
        return ByteBuffer.wrap(getTrimmedByteBuffer(byteArray, firstPosition, lastPosition)).getShort();
    }

    /**
     * @param byteArray
     * @param firstPosition
     * @param length        : Width of the trimmed array.
     * @return
     */
    public static short[] toShortArray(byte[] byteArray, int firstPosition, int length) {
        short[] shortArray = new short[length];

        for (int i = 0; i < length; i++) {
            // Each element consumes two bytes, so length elements need 2*length bytes starting at
            // firstPosition.
            shortArray[i] = toShort(byteArray, (i * 2) + firstPosition, (i * 2) + 2 + firstPosition);
        }
        return shortArray;
    }

    /**
     * @param byteArray
     * @param firstPosition
     * @param length        : Width of the trimmed array.
     * @return
     */
    public static int[] toIntegerArray(byte[] byteArray, int firstPosition, int length) {
        int[] integerArray = new int[length];

        for (int i = 0; i < length; i++) {
            // Same two-byte step as toShortArray, since toInteger decodes a short.
            integerArray[i] = toInteger(byteArray, (i * 2) + firstPosition, (i * 2) + 2 + firstPosition);
        }
        return integerArray;
    }

    /**
     * Converts data to byte format
     *
     * @param data
     * @return
     */
    public static byte[] fromShort(short data) {
        return ByteBuffer.allocate(Short.BYTES).putShort(data).array();
    }

    /**
     * Converts data to byte format
     *
     * @param data
     * @return
     */
    public static byte[] fromDouble(double data) {
        return ByteBuffer.allocate(Double.BYTES).putDouble(data).array();
    }

    /**
     * Converts data to byte format
     *
     * @param data
     * @return
     */
    public static byte[] fromInt(int data) {
        return ByteBuffer.allocate(Integer.BYTES).putInt(data).array();
    }

    /**
     * Converts data to byte format
     *
     * @param data
     * @return
     */
    public static byte[] fromString(String data) {
        // Uses the platform default charset.
        return data.getBytes();
    }


    /**
     * Converts byte array to shorter byte array.
     *
     * @param byteArray
     * @param firstPosition
     * @param lastPosition
     * @return
     */
    public static byte[] getTrimmedByteBuffer(byte[] byteArray, int firstPosition, int lastPosition) {
        // lastPosition is exclusive, so the result has lastPosition - firstPosition bytes.
        byte[] trimmedArray = new byte[lastPosition - firstPosition];

        // This only compares lengths, not firstPosition; if the check fails the result is all
        // zeros instead of an exception.
        if (byteArray.length >= trimmedArray.length) {
            for (int i = firstPosition; i < lastPosition; i++) {
                trimmedArray[i - firstPosition] = byteArray[i];
            }
        }
        return trimmedArray;
    }

    /**
     * Puts startindex - endindex:
     * if byteToPut.length == 2 ==> endposition=startposition+1
     * if byteToPut.length == 4 ==> endposition=startposition+3
     * ....
     * if byteToPut.length == 8*n ==> endposition=startposition+(8*n-1)
     *
     * @param byteArray
     * @param startPosition
     * @param byteToPut
     */
    public static void putByteInByteBuffer(byte[] byteArray, int startPosition, byte[] byteToPut) {
        for (int i = 0; i < byteToPut.length; i++) {
            // Overwrites in place; throws if startPosition + byteToPut.length exceeds byteArray
            // length.
            byteArray[startPosition + i] = byteToPut[i];
        }
    }

}
