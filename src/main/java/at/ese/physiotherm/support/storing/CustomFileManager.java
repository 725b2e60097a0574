package at.ese.physiotherm.support.storing;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Class to handle the app's storage on the external storage directory.
 * You can store whole directories, or just single files.
 * States of the directory will not be checked if everything fits the requirements, you have to do it on your own.
 */

public class CustomFileManager {

    /**
     * Every path is built as external storage root + this prefix + package name + directory, so
     * files land under Android/data/<package>/<directory>.
     */
    public static final String ANDROID_STORAGE_PATH = File.separator + "Android" + File.separator + "data" + File.separator;

    private final Context mContext;

    /**
     * Constructor
     */
    public CustomFileManager(Context context) {
        this.mContext = context;
    }


    /**
     * Method that stores a single file to a certain folder.
     *
     * @param data      content of the file encoded in byte array format.
     * @param directory The directory to store the file.
     * @param filename  Name of the stored file.
     */
    public void createFile(byte[] data, String directory, String filename) {

        // The directory is not created here; if it does not exist the stream constructor throws
        // FileNotFoundException and nothing is written.
        File file = new File(Environment.getExternalStorageDirectory()
                + ANDROID_STORAGE_PATH
                + mContext.getPackageName()
                + File.separator + directory, filename);


        // An existing file of the same name is truncated and overwritten, not appended to.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Errors are only logged, the caller gets no signal.
            fos.write(data);
            Log.i(CustomFileManager.class.getSimpleName(), "Created file "
                    + file.getAbsolutePath()
                    + " created successfully");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(CustomFileManager.class.getSimpleName(), "******* File not found. Did you" +
                    " add a WRITE_EXTERNAL_STORAGE permission to the   manifest?");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method that stores a single file to a certain folder.
     *
     * @param data      content of the file as a list of byte arrays, written one after another.
     * @param directory The directory to store the file.
     * @param filename  Name of the stored file.
     */
    public void createFile(List<byte[]> data, String directory, String filename) {

        File file = new File(Environment.getExternalStorageDirectory()
                + ANDROID_STORAGE_PATH
                + mContext.getPackageName()
                + File.separator + directory, filename);


        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Chunks are written in list order with no separators, so an empty list yields an
            // empty file.
            for (int i = 0; i < data.size(); i++) {
                fos.write(data.get(i));
            }
            Log.i(CustomFileManager.class.getSimpleName(), "Created file "
                    + file.getAbsolutePath()
                    + " created successfully");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(CustomFileManager.class.getSimpleName(), "******* File not found. Did you" +
                    " add a WRITE_EXTERNAL_STORAGE permission to the   manifest?");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to create a directory.
     * Nested directories will be created.
     *
     * @param context
     * @param directory The name of the directory.
     */
    public static void createDirectory(Context context, String directory) {
        // Unlike the other methods this one is static and takes its own context, so it can run
        // before an instance exists.
        File file = new File(Environment.getExternalStorageDirectory()
                + ANDROID_STORAGE_PATH
                + context.getPackageName(), directory);

        // mkdirs returns false when the directory already exists, so the error log also appears on
        // a harmless repeat call.
        if (file.mkdirs()) {
            Log.i(CustomFileManager.class.getSimpleName(), "Created direcoty "
                    + file.getAbsolutePath()
                    + " created successfully");
        } else {
            Log.e(CustomFileManager.class.getSimpleName(), "Could not create directory");
        }

    }


    /**
     * Method to delete a file from a certain directory.
     *
     * @param directory The directory where the file is.
     * @param filename  Name of the file you want to delete.
     */
    public void deleteFile(String directory, String filename) {
        File file = new File(Environment.getExternalStorageDirectory()
                + ANDROID_STORAGE_PATH
                + mContext.getPackageName()
                + File.separator + directory, filename);

        // delete also returns false for a non-empty directory or a failed delete, not only for a
        // missing file.
        if (file.delete()) {
            Log.i(CustomFileManager.class.getSimpleName(), file.getAbsolutePath() + " deleted successfully.");
        } else {
            Log.e(CustomFileManager.class.getSimpleName(), file.getAbsolutePath() + " not found!");
        }
    }

    /**
     * Method to delete all files of a directory
     *
     * @param directory The directory of which you want to delete all containing files.
     */
    public void deleteAll(String directory) {
        File file = new File(Environment.getExternalStorageDirectory()
                + ANDROID_STORAGE_PATH
                + mContext.getPackageName()
                + File.separator + directory);
        if (file.isDirectory()) {
            // Only direct children are removed; a subdirectory that still has content fails to
            // delete and stays.
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                deleteFile(directory, new File(
                        file, children[i]).getName());

            }
        }
    }

    /**
     * Method to read data out of a file into a String and return its bytes (default charset)
     *
     * @param directory Position of the file
     * @param filename  Name of the file you want to retrieve.
     */
    public byte[] readStringFile(String directory, String filename) {
        // On any exception the empty string's bytes are returned, so a failure is
        // indistinguishable from an empty file.
        String aBuffer = "";
        // Decodes with the platform default charset and re-encodes with it at the end, so
        // binary content may not survive the round trip.
        try (FileInputStream fIn = new FileInputStream(Environment.getExternalStorageDirectory()
                    + ANDROID_STORAGE_PATH
                    + mContext.getPackageName()
                    + File.separator + directory + File.separator + filename);
             InputStreamReader isr = new InputStreamReader(fIn)) {

            char[] inputBuffer = new char[2048];
            int charRead;

            while ((charRead = isr.read(inputBuffer)) > 0) {
                // char to string conversion
                String readString = String.copyValueOf(inputBuffer, 0,
                        charRead);
                // String concatenation per 2048-char chunk makes large files quadratic in copying
                // cost.
                aBuffer += readString;
            }


            // Logging a byte array prints its identity, not its content.
            Log.i(CustomFileManager.class.getSimpleName(), "Read file " + filename + " - content: " + aBuffer.getBytes());


        } catch (Exception e) {
            e.printStackTrace();
        }

        return aBuffer.getBytes();
    }


    /**
     * Method to read data out of a file and store it in a byte array.
     *
     * @param directory Position of the file
     * @param filename  Name of the file you want to retrieve.
     */
    public byte[] readByteFile(String directory, String filename) {
        File file = new File(Environment.getExternalStorageDirectory()
                + ANDROID_STORAGE_PATH
                + mContext.getPackageName()
                + File.separator + directory + File.separator + filename);
        // A missing file has length 0, so this returns an empty array; lengths above
        // Integer.MAX_VALUE overflow the int cast.
        byte[] bytesArray = new byte[(int) file.length()];
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
            // A single read call may return fewer bytes than requested; the rest of the array then
            // stays zero.
            bis.read(bytesArray, 0, bytesArray.length);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytesArray;
    }

    /**
     * Returns a list of all files of a certain directory.
     *
     * @param directory Directory where you want to retrieve the files from.
     */
    public File[] getAllFilesOfDirectory(String directory) {
        File file = new File(Environment.getExternalStorageDirectory()
                + ANDROID_STORAGE_PATH
                + mContext.getPackageName()
                + File.separator + directory);

        // Returns null if the directory does not exist or cannot be listed, so callers must check
        // for null.
        return file.listFiles();
    }

    /**
     * Method to get the size of a certain file.
     *
     * @param directory
     * @param filename
     * @return Size of file in bytes.
     */
    public int getFileSize(String directory, String filename) {
        File file = new File(Environment.getExternalStorageDirectory()
                + ANDROID_STORAGE_PATH
                + mContext.getPackageName()
                + File.separator + directory + File.separator + filename);
        Log.i(CustomFileManager.class.getSimpleName(), "File length: " + file.length());
        // The int cast truncates files larger than 2 GiB.
        return (int) file.length();
    }

}
