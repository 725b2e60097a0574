/*
 * Turns app requests into text commands for the module and appends them in order to the queue of
 * one shared BluetoothConnection. That connection sends the commands and reports each result to
 * the ResponseListener passed in. File work follows a fixed pattern: a CD command first selects a
 * folder or a file, then a NEXT, read, write, CREATE or DELETE acts on that selection. The static
 * init must run before any instance method, because every instance method goes through the
 * connection that init creates.
 */
package at.ese.physiotherm.support.communication;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import at.ese.physiotherm.support.data.LightColor;
import at.ese.physiotherm.support.data.SensoCareLevel;

import java.util.List;

public class BluetoothUtil {

	/**
	 * Created lazily by getInstance; the instance holds no state of its own, since everything it
	 * uses lives in the static mBluetooth.
	 */
	private static BluetoothUtil INSTANCE;
	/**
	 * Static, so every caller shares one connection. Each call to init replaces it. It is null
	 * until init first runs, so any instance method called before that throws a
	 * NullPointerException.
	 */
	private static BluetoothConnection mBluetooth;

	/**
	 * Creates the instance on the first call, without any locking, and returns that same object on
	 * later calls.
	 */
	public static BluetoothUtil getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new BluetoothUtil();
		}
		return INSTANCE;
	}

	/**
	 * Builds a fresh connection from the context and initializes it. A second call swaps in a new
	 * connection for all callers, and commands queued on the old one stay with that old object.
	 */
	public static void init(Context context) {
		mBluetooth = new BluetoothConnection(context);
		mBluetooth.init();
	}

	public List<BluetoothDevice> getPhysiothermDevices() {
		return mBluetooth.searchPhysiothermDevices();
	}

	public void setBluetoothDevice(BluetoothDevice device) {
		mBluetooth.setBluetoothDevice(device);
	}

	public boolean isConnected() {
		return mBluetooth.isConnected();
	}

	public void startBluetoothService(Handler serviceHandler) {
		mBluetooth.start(serviceHandler);
	}

	public void stopBluetoothService() {
		mBluetooth.stop();
	}

	public void forceStopBluetoothService() {
		mBluetooth.forceStop();
	}

	public void cancelPendingRequests() {
		mBluetooth.stopCurrentCommand();
	}

	public void addSetCleaningMode(ResponseListener responseListener) {
		// A single command, so it alone carries true in the last flag.
		String command = "KEYS CMD 2";
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, true);
	}

	// In case of all user programs
	public void loadAllUserProgramHeader(ResponseListener responseListener) {
		// Set folder
		String command = "CD 0\\UserPrograms\\";
		// The following NEXT carries no path, so it acts on whatever folder this CD leaves
		// selected. The escaped backslashes go out as single ones, giving CD 0\UserPrograms\.
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.USER_PROGRAM_HEADER_DATA,
				command, responseListener, false, false, false);

		// Load data
		command = "NEXT";
		// NEXT is the last command of the pair, so only it gets true in the final flag. Both
		// commands share the header identifier.
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.USER_PROGRAM_HEADER_DATA,
				command, responseListener, true, false, true);
	}

	// In case of all standard user program
	public void loadAllUserProgramStandardHeader(
			ResponseListener responseListener) {
		// Set folder
		String command = "CD 0\\Prg\\";
		// Does the same two-step listing as loadAllUserProgramHeader, but over the Prg folder and
		// under the _STD identifier.
		mBluetooth.addBluetoothCommandToQueue(
				BluetoothCommandIdentifier.USER_PROGRAM_HEADER_DATA_STD, command,
				responseListener, false, false, false);

		// Load data
		command = "NEXT";
		mBluetooth.addBluetoothCommandToQueue(
				BluetoothCommandIdentifier.USER_PROGRAM_HEADER_DATA_STD, command,
				responseListener, true, false, true);
	}

	// In case of load all user program
	public void loadAllUserProgramData(ResponseListener responseListener,
			String[] requestSequence) {
		// Timeout handed to each read command built in this method; its unit is whatever
		// BluetoothCommandRead expects.
		final int TIME_OUT = 5000;

		BluetoothCommand bluetoothCommand;

		// Handles every entry except the last, queuing a CD to the file and a read for it, each
		// read with false in its fourth flag. The last entry is queued after the loop so that its
		// read alone gets true. For {"a","b","c"}, a and b go through the loop and c is queued
		// below. An empty array skips the loop and then throws ArrayIndexOutOfBoundsException at
		// index -1 before anything is queued.
		for (int i = 0; i < requestSequence.length - 1; i++) {
			// Set folder
			String command = "CD 0\\UserPrograms\\" + requestSequence[i];
			// The read built next is given no path, so it reads the file this CD selected;
			// swapping the two commands would read the wrong file.
			mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
					responseListener, false, false, false);

			// Load data

			bluetoothCommand = new BluetoothCommandRead(
					BluetoothCommandIdentifier.USER_PROGRAM_DATA, TIME_OUT, responseListener,
					true, false, true, false, 0, BluetoothConstants.BLUETOOTH_MAX_READ_BYTES);

			mBluetooth.addBluetoothCommandToQueue(bluetoothCommand);
		}

		// Set folder
		String command = "CD 0\\UserPrograms\\"
				+ requestSequence[requestSequence.length - 1];
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, false);

		// Load data
		bluetoothCommand = new BluetoothCommandRead(
				BluetoothCommandIdentifier.USER_PROGRAM_DATA, TIME_OUT, responseListener, true,
				false, true, true, 0, BluetoothConstants.BLUETOOTH_MAX_READ_BYTES);

		mBluetooth.addBluetoothCommandToQueue(bluetoothCommand);
	}
	
	// In case of load all standard user program
	public void loadAllStandardUserProgramData(ResponseListener responseListener,
			String[] requestSequence) {
		final int TIME_OUT = 5000;

		BluetoothCommand bluetoothCommand;

		// Mirrors loadAllUserProgramData for the Prg folder with the _STD identifier. The same
		// last-entry split applies, and so does the exception on an empty array.
		for (int i = 0; i < requestSequence.length - 1; i++) {
			// Set folder
			String command = "CD 0\\Prg\\" + requestSequence[i];
			mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
					responseListener, false, false, false);

			// Load data

			bluetoothCommand = new BluetoothCommandRead(
					BluetoothCommandIdentifier.USER_PROGRAM_DATA_STD, TIME_OUT, responseListener,
					true, false, true, false, 0, BluetoothConstants.BLUETOOTH_MAX_READ_BYTES);

			mBluetooth.addBluetoothCommandToQueue(bluetoothCommand);
		}

		// Set folder
		String command = "CD 0\\Prg\\"
				+ requestSequence[requestSequence.length - 1];
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, false);

		// Load data
		bluetoothCommand = new BluetoothCommandRead(
				BluetoothCommandIdentifier.USER_PROGRAM_DATA_STD, TIME_OUT, responseListener, true,
				false, true, true, 0, BluetoothConstants.BLUETOOTH_MAX_READ_BYTES);

		mBluetooth.addBluetoothCommandToQueue(bluetoothCommand);
	}

	// In case of load single user program
	public void loadUserProgram(ResponseListener responseListener,
			int caliperNumber, String userProgramName) {
		final int TIME_OUT = 5000;

		// Set file path
		String command = "CD 0\\UserPrograms\\" + caliperNumber + "_"
				+ userProgramName + ".prg";
		// For caliper 5 and name "Relax" this selects CD 0\UserPrograms\5_Relax.prg. Only one file
		// is read, so that read already has true in its fourth flag.
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, false);

		// Load data
		BluetoothCommand bluetoothCommand = new BluetoothCommandRead(
				BluetoothCommandIdentifier.USER_PROGRAM_DATA, TIME_OUT, responseListener, true,
				false, true, true, 0, BluetoothConstants.BLUETOOTH_MAX_READ_BYTES);

		mBluetooth.addBluetoothCommandToQueue(bluetoothCommand);
	}

	public void turnOnServiceMode(ResponseListener responseListener) {
		String command = "SERVICE 1";
		// Queued with all three flags false; turnOffServiceMode does the same.
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, false);
	}

	public void turnOffServiceMode(ResponseListener responseListener) {
		String command = "SERVICE 0";
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, false);
	}

	// In case of load single standard user program
	public void loadStandardUserProgram(ResponseListener responseListener,
			String userProgramNumber) {
		final int TIME_OUT = 5000;

		// Set file path
		String command = "CD 0\\Prg\\" + userProgramNumber
				+ ".prg";
		// The name here is used without a caliper prefix: "3" gives CD 0\Prg\3.prg.
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, false);

		// Load data
		BluetoothCommand bluetoothCommand = new BluetoothCommandRead(
				BluetoothCommandIdentifier.USER_PROGRAM_DATA, TIME_OUT, responseListener, true,
				false, true, true, 0, BluetoothConstants.BLUETOOTH_MAX_READ_BYTES);

		mBluetooth.addBluetoothCommandToQueue(bluetoothCommand);
	}

	// In case of load template
	public void loadUserProgramTemplate(ResponseListener responseListener) {
		final int TIME_OUT = 5000;

		// Set file path
		String command = "CD 0\\Prg\\99.prg";
		// A fixed file in the Prg folder, read under the template identifier.
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, false);

		// Load data
		BluetoothCommand bluetoothCommand = new BluetoothCommandRead(
				BluetoothCommandIdentifier.USER_PROGRAM_TEMPLATE_DATA, TIME_OUT, responseListener,
				true, false, true, true, 0, BluetoothConstants.BLUETOOTH_MAX_READ_BYTES);

		mBluetooth.addBluetoothCommandToQueue(bluetoothCommand);
	}

	// In case of remove single user program
	public void removeUserProgram(ResponseListener responseListener,
			int caliperNumber, String userProgramName) {
		// Set file path
		String command = "CD 0\\UserPrograms\\" + caliperNumber + "_"
				+ userProgramName + ".prg";
		// Selects the file before deleting it. The DELETE then repeats the bare file name, so both
		// strings must be built from the same caliper number and name.
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, false);

		// Remove single file by name
		command = "DELETE " + caliperNumber + "_" + userProgramName + ".prg";
		// Only the DELETE gets true in the last flag, closing the pair.
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, true);
	}

	public void saveUserProgram(ResponseListener responseListener,
			int caliperNumber, String userProgramName, byte[] program) {
		final int TIME_OUT = 5000;

		// Set folder
		String command = "CD 0\\UserPrograms\\";
		// The order is: enter the folder, CREATE the file there, CD into that new file, then
		// write.
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, false);

		// Create new file in set folder
		command = "CREATE " + caliperNumber + "_" + userProgramName + ".prg";
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, false);

		// Set folder
		command = "CD 0\\UserPrograms\\" + caliperNumber + "_"
				+ userProgramName + ".prg";
		// The write that follows has no file name, so it goes into whatever file this CD selected.
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, false);

		// Write program to file
		BluetoothCommand bluetoothCommand = new BluetoothCommandWrite(
				BluetoothCommandIdentifier.NO_DATA, TIME_OUT, responseListener, false, false,
				false, true, BluetoothEncoder.byteArrayToHex(program), 0);

		// The program bytes are sent as the hex text from BluetoothEncoder.byteArrayToHex. Only
		// the fourth flag of the write is true, and it ends the sequence.
		mBluetooth.addBluetoothCommandToQueue(bluetoothCommand);
	}

	public void updateUserProgram(ResponseListener responseListener, int id,
			String name, String oldName, byte[] data) {
		// The removal is queued completely before the save, so the old file is deleted before the
		// new one is created. When name equals oldName, the same file is deleted and then
		// recreated. Each inner method ends with its own command carrying the true flag.
		removeUserProgram(responseListener, id, oldName);

		saveUserProgram(responseListener, id, name, data);
	}

	public void loadAllProfileHeader(ResponseListener responseListener) {
		String command;

		// Set folder
		command = "CD 0\\Profiles\\";
		// Profile file names carry no .prg extension, unlike user programs; the same holds in the
		// profile methods below.
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.PROFILE_HEADER_DATA,
				command, responseListener, false, false, false);

		// Load data header of all files in folder
		command = "NEXT";
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.PROFILE_HEADER_DATA,
				command, responseListener, true, false, true);
	}

	/**
	 * Requests the firmware version from the module.
	 */
	public void getFirmwareVersion(ResponseListener responseListener) {
		String command = "GET FW";
		// Uses the seven-argument form, with only its last flag true.
		mBluetooth.addBluetoothCommandToQueue(
				BluetoothCommandIdentifier.INFO_FIRMWARE_VERSION, command,
				responseListener, false, false, false, true);
	}

	public void loadProfileData(ResponseListener responseListener,
			int caliperNumber, String profileName) {
		final int TIME_OUT = 5000;

		// Set file path
		String command = "CD 0\\Profiles\\" + caliperNumber + "_"
				+ profileName;
		// For caliper 2 and name "Warm" this selects CD 0\Profiles\2_Warm. The read below gets
		// false as its first flag, where the user-program reads get true.
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, false);

		// Load data
		BluetoothCommand bluetoothCommand = new BluetoothCommandRead(
				BluetoothCommandIdentifier.PROFILE_DATA, TIME_OUT, responseListener, false,
				false, true, true, 0, BluetoothConstants.BLUETOOTH_MAX_READ_BYTES);

		mBluetooth.addBluetoothCommandToQueue(bluetoothCommand);
	}

	public void loadAllProfileData(ResponseListener responseListener,
			String[] requestSequence) {
		final int TIME_OUT = 5000;

		// The same split as loadAllUserProgramData: every read but the last has false in the
		// fourth flag, and an empty array throws at index -1.
		for (int i = 0; i < requestSequence.length - 1; i++) {
			// Set folder
			String command = "CD 0\\Profiles\\" + requestSequence[i];
			mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA,
					command, responseListener, false, false, false);

			// Load data
			BluetoothCommand bluetoothCommand = new BluetoothCommandRead(
					BluetoothCommandIdentifier.PROFILE_DATA, TIME_OUT, responseListener, false,
					false, true, false, 0, BluetoothConstants.BLUETOOTH_MAX_READ_BYTES);

			mBluetooth.addBluetoothCommandToQueue(bluetoothCommand);
		}

		// Set folder
		String command = "CD 0\\Profiles\\"
				+ requestSequence[requestSequence.length - 1];
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, false);

		// Load data
		BluetoothCommand bluetoothCommand = new BluetoothCommandRead(
				BluetoothCommandIdentifier.PROFILE_DATA, TIME_OUT, responseListener, false,
				false, true, true, 0, BluetoothConstants.BLUETOOTH_MAX_READ_BYTES);

		mBluetooth.addBluetoothCommandToQueue(bluetoothCommand);
	}

	public void removeProfile(ResponseListener responseListener,
			int caliperNumber, String profileName) {
		// Set folder
		String command = "CD 0\\Profiles\\" + caliperNumber + "_"
				+ profileName;
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, false);

		// Remove single file by name
		command = "DELETE " + caliperNumber + "_" + profileName;
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, true);
	}

	public void saveProfile(ResponseListener responseListener,
			int caliperNumber, String profileName, String profile) {
		final int TIME_OUT = 5000;

		// Set folder
		String command = "CD 0\\Profiles\\";
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, false);

		// Create new file in set folder
		command = "CREATE " + caliperNumber + "_" + profileName;
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, false);

		// Set folder
		command = "CD 0\\Profiles\\" + caliperNumber + "_"
				+ profileName;
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, false);

		// Write profile to file
		BluetoothCommand bluetoothCommand = new BluetoothCommandWrite(
				BluetoothCommandIdentifier.NO_DATA, TIME_OUT, responseListener, false, false,
				false, true, BluetoothEncoder.stringToHex(profile), 0);

		// The profile text is written as the hex produced by BluetoothEncoder.stringToHex.
		mBluetooth.addBluetoothCommandToQueue(bluetoothCommand);
	}

	public void updateProfile(ResponseListener responseListener, int id,
			String name, String oldName, String data) {
		// Same order as updateUserProgram: the delete of oldName is fully queued before the create
		// and write of name.
		removeProfile(responseListener, id, oldName);

		saveProfile(responseListener, id, name, data);
	}

	public void loadAllMedicalLogbookEntryHeader(
			ResponseListener responseListener) {
		// Set folder
		String command = "CD 0\\LogFiles\\";
		// Like the other header listings: a CD to the folder, then a NEXT that ends the pair.
		mBluetooth.addBluetoothCommandToQueue(
				BluetoothCommandIdentifier.MEDICAL_LOGBOOK_HEADER_DATA, command,
				responseListener, false, false, false);

		// Load data header of all files in folder
		command = "NEXT";
		mBluetooth.addBluetoothCommandToQueue(
				BluetoothCommandIdentifier.MEDICAL_LOGBOOK_HEADER_DATA, command,
				responseListener, true, false, true);
	}

	public void readLogFileEntry(ResponseListener responseListener, String name) {
		// Timeout value
		final int TIME_OUT = 5000;

		// Set folder
		String command = "CD 0\\LogFiles\\" + name + ".log";
		// The caller passes the name without its extension, and .log is appended here. The read is
		// a BluetoothCommandReadLog that ends with 0, 1, where loadAllMedicalLogbookEntries passes
		// 0, 2.
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, false);

		// Load data
		BluetoothCommand bluetoothCommandRead = new BluetoothCommandReadLog(
				BluetoothCommandIdentifier.MEDICAL_LOGBOOK_DATA, TIME_OUT,
				responseListener, true, true, true, true, 0, 1);

		mBluetooth.addBluetoothCommandToQueue(bluetoothCommandRead);
	}

	public void loadAllMedicalLogbookEntries(ResponseListener responseListener,
			String[] requestSequence, int limit) {
		final int TIME_OUT = 5000;

		// These bounds select a tail of requestSequence. For 10 names and a limit of 3, the start
		// is 7 and the end 10, so indices 7, 8 and 9 (the last three) are loaded. A length equal
		// to the limit takes the else branch and loads all names. A limit of 0 makes the start
		// equal the length, so no reads are queued.
		int startSequence;
		int endSequence;

		// Limit initial load
		if (requestSequence.length > limit) {
			// Start from end of request sequence and go limit items back
			startSequence = requestSequence.length - limit;
			// The end always equals requestSequence.length here, since start + limit = length.
			endSequence = startSequence + limit;
		}
		// Load all items
		else {
			startSequence = 0;
			endSequence = requestSequence.length;
		}

		for (int i = startSequence; i < endSequence; i++) {
			// Set folder
			String command = "CD 0\\LogFiles\\" + requestSequence[i] + ".log";
			// Each file is selected under the FILE_NAME identifier, not NO_DATA as in the other
			// per-file CDs. All reads have false in their fourth flag.
			mBluetooth.addBluetoothCommandToQueue(
					BluetoothCommandIdentifier.FILE_NAME, command,
					responseListener, false, false, false);

			// Load data
			BluetoothCommand bluetoothCommand = new BluetoothCommandReadLog(
					BluetoothCommandIdentifier.MEDICAL_LOGBOOK_DATA, TIME_OUT,
					responseListener, true, true, true, false, 0, 2);

			mBluetooth.addBluetoothCommandToQueue(bluetoothCommand);
		}

		// Continue with next file
		String command = "NEXT";
		// A single NEXT follows all the reads, even when the loop queued none, and it alone
		// carries true in the last flag.
		mBluetooth.addBluetoothCommandToQueue(
				BluetoothCommandIdentifier.MEDICAL_LOGBOOK_DATA, command,
				responseListener, true, false, true);
	}

	public void removeMedicalLogbookEntry(ResponseListener responseListener,
			int caliperNumber, String id, String date) {
		// Set folder
		String command = "CD 0\\LogFiles\\" + caliperNumber + "_" + id + "_"
				+ date + ".log";
		// The file name is built as caliper_id_date.log, and DELETE below must build the same
		// name.
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, false);
		// Remove item
		command = "DELETE " + caliperNumber + "_" + id + "_" + date + ".log";
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, true);
	}

	/**
	 * Starts the music player with a given volume level or stops it.
	 * 
	 * @param isMuted
	 *            Whether the music should be stopped.
	 * @param volumeLevel
	 *            Volume level.
	 */
	public void startStopMusic(ResponseListener responseListener,
			boolean isMuted, int volumeLevel) {
		// If muted, the command is SETAUDIO 0 whatever the volume. If not muted, a volume of 0
		// becomes SETAUDIO 1, and any other volume is sent in lowercase hex.
		String startStopMusicCommand;

		// Handle activity boolean change
		if (!isMuted) {
			// Check if start music with previous volume level or default one
			if (volumeLevel != 0) {
				// For example, 12 gives SETAUDIO c. A negative int gives eight hex digits, so -1
				// gives SETAUDIO ffffffff.
				startStopMusicCommand = "SETAUDIO "
						+ Integer.toHexString(volumeLevel);
			} else {
				// Standard volume level
				startStopMusicCommand = "SETAUDIO 1";
			}
		} else {
			// Minimum volume level so the music stops playing
			startStopMusicCommand = "SETAUDIO 0";
		}

		// The only music command queued under MUSIC_DATA; next, previous and volume use NO_DATA.
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.MUSIC_DATA,
				startStopMusicCommand, responseListener, false, false, true);
	}

	/**
	 * Switches onto the next song in the playlist.
	 */
	public void nextMusic(ResponseListener responseListener) {
		String nextMusicCommand = "MP3CMD 3";
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA,
				nextMusicCommand, responseListener, false, false, true);
	}

	/**
	 * Switches onto the previous song in the playlist.
	 */
	public void previousMusic(ResponseListener responseListener) {
		String previousMusicCommand = "MP3CMD 4";
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA,
				previousMusicCommand, responseListener, false, false, true);
	}

	public void setAudioVolume(ResponseListener responseListener,
			int volumeLevel) {
		// The volume is sent in hex: 20 gives SETVOL 14.
		String setVolumeCommand = "SETVOL "
				+ Integer.toHexString(volumeLevel);
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA,
				setVolumeCommand, responseListener, false, false, true);
	}

	/**
	 * Lists all sub-folders of the music folder.
	 */
	public void lookForMusicSubFolder(ResponseListener responseListener) {
		// The only CD here into a path that starts with 1 rather than 0. The following NEXT lists
		// its entries.
		String command = "CD 1\\Music\\";
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.MUSIC_DATA_FOLDER,
				command, responseListener, false, false, false);

		command = "NEXT";
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.MUSIC_DATA_FOLDER,
				command, responseListener, true, false, true);
	}

	/**
	 * Requests the current audio file opened by the audio player.
	 */
	public void getCurrentAudioFileName(ResponseListener responseListener) {
		String command = "MP3FILE";
		// The same MP3FILE request that getCurrentState queues, but here it alone, so its last
		// flag is true.
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.MUSIC_DATA_FILENAME, command,
				responseListener, false, false, true);

	}

	public void startUserprogram(ResponseListener responseListener, int slotId,
			int caliperNumber, String userProgramName, short userProgramLoopFlag) {
		// The slot goes out in decimal and the loop flag in hex. Slot 2, caliper 5, name "Relax"
		// and flag 1 give STARTPRG 2,UserPrograms\5_Relax.prg,1. A negative short widens to int
		// first, so -1 becomes ffffffff.
		String command = "STARTPRG " + slotId + ",UserPrograms\\"
				+ caliperNumber + "_" + userProgramName + ".prg,"
				+ Integer.toHexString(userProgramLoopFlag);

		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.START_DATA,
				command, responseListener, false, false, true);
	}

	public void startStandardUserprogram(ResponseListener responseListener, int slotId,
			String userProgramName, short userProgramLoopFlag) {
		// Same layout, but the path is Prg\ plus the name with no caliper prefix.
		String command = "STARTPRG " + slotId + ",Prg\\"
				+ userProgramName + ".prg,"
				+ Integer.toHexString(userProgramLoopFlag);

		mBluetooth.addBluetoothCommandToQueue(
				BluetoothCommandIdentifier.START_DATA, command,
				responseListener, false, false, true);
	}

	public void stopUserprogram(ResponseListener responseListener, int slotId) {
		// Generate command the program slot from which program should stop
		String command = "STARTPRG " + slotId + ",xxx";

		// Reuses STARTPRG with the literal argument xxx in place of a program path, for the given
		// slot.
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, true);
	}

	public void stopAllUserprograms(ResponseListener responseListener) {
		String command = "STARTPRG 0,xxx";
		// Slots 0 to 3 are sent in ascending order, and only the slot 3 command gets true in the
		// last flag.
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, false);

		command = "STARTPRG 1,xxx";
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, false);

		command = "STARTPRG 2,xxx";
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, false);

		command = "STARTPRG 3,xxx";
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, true);
	}

	public void setSensoCareStufe(ResponseListener responseListener, SensoCareLevel level, int baseLevel) {
		// The base level goes out in decimal and the SensoCare level in hex. A null level throws a
		// NullPointerException before anything is queued.
		String setStufeCommand = "SETSTUFE " + baseLevel + "," + Integer.toHexString(level.getLevel());
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.SENSO_DATA, setStufeCommand, responseListener, false, false, true);
	}
	
	public void setLight(ResponseListener responseListener, LightColor color, int base) {
		// The color enters through string concatenation, that is, its toString; base is sent in
		// hex.
		String setLightCommand = "SETLIGHT " + color + "," + Integer.toHexString(base);
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.LIGHT_DATA, setLightCommand, responseListener, false, false, true);
	}
	
	public void changeMusicDirectory(ResponseListener responseListener,
			int directoryId) {
		// Sends the same SETAUDIO command as startStopMusic, with directoryId in hex.
		String command = "SETAUDIO " + Integer.toHexString(directoryId);
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, true);
	}

	public void getCurrentState(ResponseListener responseListener,
			boolean isTurnedOn) {
		// APPDATA and MP3FILE are always queued first. The rest depends on isTurnedOn: when on,
		// SENSOR0 is followed by user-correction reads for sensors 0 and 1, and GETUSERCORR 1
		// closes the sequence. When off, SENSOR0 itself closes it through its last flag.
		String appDataCommand = "APPDATA";
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.INFO_DATA_APPDATA,
				appDataCommand, responseListener, true, false, true,
				false);

		// Get current music file
		String music = "MP3FILE";
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.MUSIC_DATA_FILENAME,
				music, responseListener, false, false, false);

		if (isTurnedOn) {
			String sensorCommand = "GET SENSOR0";
			mBluetooth.addBluetoothCommandToQueue(
					BluetoothCommandIdentifier.INFO_DATA_SENSOR, sensorCommand,
					responseListener, true, false, true, false);

			// Get user correction value
			String userCorrection = "GETUSERCORR 0";
			// These two reads are the only commands here with true in the second flag; the
			// standalone getUserCorrection sends false there.
			mBluetooth.addBluetoothCommandToQueue(
					BluetoothCommandIdentifier.USER_CORRECTION,
					userCorrection, responseListener, false, true, false);

			userCorrection = "GETUSERCORR 1";
			mBluetooth.addBluetoothCommandToQueue(
					BluetoothCommandIdentifier.USER_CORRECTION,
					userCorrection, responseListener, false, true, true);
		} else {
			// Request sensor data
			String sensorCommand = "GET SENSOR0";
			mBluetooth.addBluetoothCommandToQueue(
					BluetoothCommandIdentifier.INFO_DATA_SENSOR, sensorCommand,
					responseListener, true, false, true, true);
		}

	}

	public void getSensorData(ResponseListener responseListener) {
		// The two sensor groups use separate identifiers. Only the SENSOR3 request gets true in
		// the last flag.
		String command = "GET SENSOR2";
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.INFO_DATA_SENSOR2,
				command, responseListener, true, false, true, false);

		command = "GET SENSOR3";
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.INFO_DATA_SENSOR3,
				command, responseListener, true, false, true, true);
	}

	public void getActorData(ResponseListener responseListener) {
		String command = "GET ACTOR";
		// A single request queued with its last flag false, unlike readAppData.
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.INFO_DATA_ACTOR,
				command, responseListener, true, false, true, false);
	}

	public void readAppData(ResponseListener responseListener) {
		// The same APPDATA request that getCurrentState sends, but standalone, so its last flag is
		// true.
		String command = "APPDATA";
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.INFO_DATA_APPDATA,
				command, responseListener, true, false, true, true);
	}

	public void powerOnModule(ResponseListener responseListener) {
		// Addressing general power button through set bit
		String command = "KEYS " + Integer.toHexString(1 << 9);

		// 1 << 9 is 512, which is 200 in hex, so this sends KEYS 200. Other key commands in this
		// class use a fixed number or the CMD form.
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, true);
	}

	public void powerOffModule(ResponseListener responseListener) {
		String command = "KEYS CMD 1";
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, true);
	}

	public void turnOnOffAdditionalHeatElement(
			ResponseListener responseListener) {
		// Key for toggling the additional heat element
		String command = "KEYS 4";

		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, true);
	}

	public void copyLog(ResponseListener responseListener, int newLogNumber,
			String identifier, int toCopyLogNumber) {
		// The new log number goes out in decimal, and the source number in decimal inside the path
		// and again in hex at the end. The path uses a forward slash, unlike the other paths here.
		// newLogNumber 3, identifier "x" and toCopyLogNumber 12 give COPYLOG
		// 3,LogFiles/12_x.log,c.
		String command = "COPYLOG " + newLogNumber + ",LogFiles/"
				+ toCopyLogNumber + "_" + identifier + ".log,"
				+ Integer.toHexString(toCopyLogNumber);
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.COPY_DATA, command,
				responseListener, false, false, true);
	}

	public void setUserCorrection(ResponseListener responseListener,
			int sensorDummy, int sensorCorrectionValue) {
		// The sensor goes out in decimal and the correction value in hex. Sensor 5 with value -3
		// gives SETUSERCORR 5,fffffffd, which is also logged at info level after the command is
		// queued.
		String command = "SETUSERCORR " + sensorDummy + ","
				+ Integer.toHexString(sensorCorrectionValue);
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				responseListener, false, false, true);
		Log.i(BluetoothUtil.class.getSimpleName(), sensorCorrectionValue
				+ " - " + command);
	}

	public void setActorData(ResponseListener responseListener,
			String actorOutput) {
		// actorOutput is appended exactly as given, with no encoding.
		String command = "SET ACTOR "
				+ actorOutput;
		mBluetooth.addBluetoothCommandToQueue(
				BluetoothCommandIdentifier.INFO_SET_DATA_ACTOR, command, responseListener,
				false, false, true);
	}

	public void getUserCorrection(ResponseListener responseListener) {
		String command = "GETUSERCORR 0";
		// Reads sensor 0 only; getCurrentState also reads sensor 1.
		mBluetooth.addBluetoothCommandToQueue(
				BluetoothCommandIdentifier.USER_CORRECTION, command,
				responseListener, false, false, true);
	}

	public void loadParams(ResponseListener listener) {
		String command = "COPYPARAM";
		// A single command under its own service identifier; flashParams does the same with
		// FLASHPARAM.
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.SERVICE_LOAD_PARAMS,
				command, listener, false, false, true);
	}

	public void flashParams(ResponseListener listener) {
		String command = "FLASHPARAM";
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.SERVICE_SAVE_PARAMS,
				command, listener, false, false, true);
	}

	public void writeParams(ResponseListener listener, byte[] paramsData) {
		// Set folder
		String command = "CD 0\\";
		// Follows the same create-and-write steps as saveUserProgram, at the root of 0 with the
		// fixed file PARAM.BIN.
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				listener, false, false, false);

		// Create new file in set folder
		command = "CREATE PARAM.BIN";
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				listener, false, false, false);

		// Set folder
		command = "CD 0\\PARAM.BIN";
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				listener, false, false, false);

		// Write params to file
		BluetoothCommand bluetoothCommand = new BluetoothCommandWrite(
				BluetoothCommandIdentifier.NO_DATA, 5000L, listener, false, false, false, true,
				BluetoothEncoder.byteArrayToHex(paramsData), 0);

		// The parameter bytes go out as hex from byteArrayToHex. Only the write's fourth flag is
		// true.
		mBluetooth.addBluetoothCommandToQueue(bluetoothCommand);
	}

	public void readParams(ResponseListener listener) {
		// Set file path
		String command = "CD 0\\PARAM.BIN";
		// The read below takes no path, so this CD to PARAM.BIN must come first.
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				listener, false, false, false);

		// Load data
		BluetoothCommand bluetoothCommand = new BluetoothCommandRead(
				BluetoothCommandIdentifier.SERVICE_READ_PARAMS, 5000L, listener, true, false,
				true, true, 0, BluetoothConstants.BLUETOOTH_MAX_READ_BYTES);

		mBluetooth.addBluetoothCommandToQueue(bluetoothCommand);
	}

	public void deleteParamsFile(ResponseListener listener) {
		// Set folder
		String command = "CD 0\\PARAM.BIN";
		// The file is selected first, and then the DELETE, which alone has true in the last flag,
		// removes it by name.
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				listener, false, false, false);

		// Remove file
		command = "DELETE PARAM.BIN";
		mBluetooth.addBluetoothCommandToQueue(BluetoothCommandIdentifier.NO_DATA, command,
				listener, false, false, true);
	}
}
