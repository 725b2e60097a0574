package at.ese.physiotherm.support.communication;

/**
 * decodes bluetooth data to typed data
 */
public class BluetoothDecoder
{

    /**
     * converts a hexString to byte array<br>
     *
     * @return the byte array
     */
    public static byte[] hexStringToByteArray(String s)
    {
        // Expects an even number of hex digits; with an odd length the last loop step reads past
        // the end and throws. A non-hex character turns into -1 from digit() and gives a wrong
        // byte.
        int len = s.length();
        byte[] data = new byte[len / 2];
        // Each pair of characters becomes one byte with the high digit first, e.g. "1A" gives 0x1A
        // = 26.
        for (int i = 0; i < len; i += 2)
        {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }


    /**
     * converts a hexString (integer values) to string<br>
     *
     * @return the converted string
     */
    public static String hexStringToString(String pString)
    {
        StringBuilder pBuilder = new StringBuilder();
        // Comma-separated input is treated as a list of hex numbers turned into decimals joined by
        // ';', e.g. "1A,FF" gives "26;255". Without commas, each pair of hex digits is one
        // character code.
        if (pString.contains(","))
        {
            // splits the string by the comma
            String[] data = pString.split(",");
            // converts each hexadecimal value into its decimal number
            for (int i = 0; i < data.length; i++)
            {
                pBuilder.append(Integer.parseInt(data[i], 16));
                if (i + 1 != data.length)
                {
                    pBuilder.append(';');
                }
            }
        }
        else
        {
            // An empty or single-character string gives an empty result. With an odd length longer
            // than 1, the last substring goes past the end and throws.
            if (pString.length() >= 2)
            {
                int counter;
                for (counter = 0; counter < pString.length(); )
                {
                    for (int i = 0; i < 2; )
                    {
                        pBuilder.append((char) Integer.parseInt(pString.substring(counter, counter + 2), 16));
                        counter += 2;
                        i += 2;
                    }
                }
            }
        }
        return pBuilder.toString();
    }
}
