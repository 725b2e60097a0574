package at.ese.physiotherm.support.storing;

import android.content.Context;

import at.ese.physiotherm.support.communication.BluetoothCommandIdentifier;
import at.ese.physiotherm.support.communication.LoadedDataObject;
import at.ese.physiotherm.support.communication.LoadingErrorIdentifier;
import at.ese.physiotherm.support.communication.LoadingErrorWrapper;
import at.ese.physiotherm.support.communication.ResponseListener;

import java.io.File;

/**
 * Static front over CustomFileManager; init must be called before any load method or the file
 * manager field is null.
 */
public class StoreUtil {

    private static StoreUtil INSTANCE;
    private static CustomFileManager mCustomFileManager;
    private static final String CABINE_DEFAULTS_PATH = "CabineDefaults";

    private static Context mContext;

    /**
     * Needs the context for the file storage.
     *
     * @param context Context for file storage.
     */
    public static void init(Context context) {
        mContext = context;
        mCustomFileManager = new CustomFileManager(mContext);
    }

    /**
     * Returns the instance of the class
     *
     * @return
     */
    public static StoreUtil getInstance() {
        if (INSTANCE == null) INSTANCE = new StoreUtil();
        return INSTANCE;
    }

    /**
     * Method to load a single cabine default from the tablet.
     * It passes the data back to the given listener.
     *
     * @param responseListener
     * @param infoTextForDisplaying
     */
    public void loadCabineDefault(ResponseListener responseListener, String infoTextForDisplaying) {
        // The name passed in becomes the file name with ".BIN" appended inside the CabineDefaults
        // directory.
        byte[] dataArray = mCustomFileManager.readByteFile(CABINE_DEFAULTS_PATH, infoTextForDisplaying + ".BIN");

        // A missing, unreadable or empty file all end here as error code 1, because readByteFile
        // returns an empty array in those cases.
        if (dataArray.length > 0) {
            responseListener.onSuccess(new LoadedDataObject(BluetoothCommandIdentifier.SERVICE_READ_PARAMS, dataArray));
        } else {
            // no files available
            responseListener.onError(new LoadingErrorWrapper("File not found", LoadingErrorIdentifier.FILE_NOT_FOUND));
        }
    }

    /**
     * Method to load the list of all cabine defaults stored on the tablet.
     * Each file name is passed to the given listener, followed by a last chain object.
     *
     * @param responseListener
     */
    public void loadCabineDefaults(ResponseListener responseListener) {
        File[] fileArray = mCustomFileManager.getAllFilesOfDirectory(CABINE_DEFAULTS_PATH);
        if (fileArray != null && fileArray.length > 0) {
            // Loop runs one step past the last file so that a final empty object marked as last
            // chain object follows the names.
            for (int i = 0; i < fileArray.length + 1; i++) {
                if (i == fileArray.length) {
                    LoadedDataObject dataWrapper = new LoadedDataObject(BluetoothCommandIdentifier.CABINE_DEFAULTS, "");
                    dataWrapper.setLastChainObject(true);
                    responseListener.onSuccess(dataWrapper);
                } else {
                    String fileInfoTextForDisplaying = "OK " + fileArray[i].getName();

                    LoadedDataObject dataWrapper = new LoadedDataObject(BluetoothCommandIdentifier.CABINE_DEFAULTS, fileInfoTextForDisplaying);
                    responseListener.onSuccess(dataWrapper);
                }
            }
        } else {
            // Error code 2 covers both a missing directory (null listing) and an empty one.
            responseListener.onError(new LoadingErrorWrapper("No files", LoadingErrorIdentifier.NO_FILES));
        }
    }
}
