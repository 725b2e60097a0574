/*
 * Holds one snapshot of the cabin: a cabin state code, room temperature, light, volume and audio
 * values, plus arrays with one slot per place, indexed 0 to 3. Array getters return the arrays
 * themselves, so callers fill per-place values by writing into them. The setters for places info,
 * durations, heater powers and SensoCare levels replace the array reference instead.
 */
package at.ese.physiotherm.support.data;

/**
 * Holds the state of the cabin and its four places.
 */
public class InfoData {

	/** status information per place **/	
	private int[] mPlacesInfo;
	
	/** cabine state **/
	private int mCabineState;

	/** Duration per place **/
	private int[] mDurations;

	/** Current room temperature **/
	private float mRoomTemperature;

	/** Heater Power per place **/
	private byte[] mHeaterPower;

	/** Current Volume **/
	private int mVolume;

	/** Current Light Color **/
	private LightColor mLightColor;

	/** Current Light Brightness **/
	private int mLightBrightness;

	/** Flag: Is music playing? **/
	private boolean mAudioPlaying;

	/** Current Index in Directory **/
	private int mCurrentAudioIndex;

	/** Current Music Directory **/
	private MusicDirectory mMusicDirectory;

	/** Corresponding Levels of SensoCare Massage per place **/
	private SensoCareLevel[] mSensoCareLevel;

	
	private String mCurrentSongName;
	
	/** Flag: music shuffle **/
	private boolean mMusicShuffle;
	
	/** SensoCare Back Temperatures per place **/
	private final float[] mSensoCareBackTemperature = new float[4];
	
	/** Pre-Warming for each place, Flag for each place **/
	private final boolean[] mPreHeating = new boolean[4];
	/** Type/Gender **/
	private final Gender[] mUserGenders = new Gender[4];
	/** Calories per place **/
	private final float[] mCalories = new float[4];
	/** User program ID per place **/
	private final int[] mUserProgramIds = new int[4];
	
	/** Current Integral per place **/
	private final int[] mIntegrals  = new int[4];
	
	/** UserID per place **/
	private final int[] mUserIds = new int[4];
	
	/**
	 * Per-place correction values; nothing in this class checks them against mUserCorrectionMin or
	 * mUserCorrectionMax.
	 */
	private final short[] mUserCorrections = new short[4];
	
	private final int[] mUserCorrectionMax = new int[4];
	
	private final int[] mUserCorrectionMin = new int[4];
	
	/**
	 * One error id for the whole cabin, not one per place.
	 */
	private int mErrorId;
	
	/**
	 * Read through getEndPlace and has no setter, so callers write results into the returned
	 * array.
	 */
	private final int[] mPlaceEnd = new int[4];
	
	private final String[] mUserProgramNames = new String[4];
	
	private final String[] mProfileNames = new String[4];
	
	private final int[] mUserProgramDurations = new int[4];
	
	/**
	 * Stored as double, unlike the other per-place arrays, which hold int, float or short values.
	 */
	private final double[] mUserProgramCorrectionScales = new double[4];
	
	private int mKTY;
	
	/**
	 * These fields are public static and not final, so any caller can reassign them. NORMAL_END
	 * differs from NOT_NORMAL_END only in bit 0 (0x4001 against 0x4000).
	 */
	public static int NORMAL_END = 0x4001;

	public static int NOT_NORMAL_END = 0x4000;
	
	/**
	 * Only the non-final arrays are created here, each with four slots. SensoCare slots start
	 * null, as do mLightColor, mMusicDirectory and mCurrentSongName, until their setters run.
	 */
	public InfoData() {
		mDurations = new int[4];
		mHeaterPower = new byte[4];
		mSensoCareLevel = new SensoCareLevel[4];
		mPlacesInfo = new int[4];
	}
	
	/**
	 * Slots stay null until a caller stores a Gender in them, so readers must handle null.
	 */
	public Gender[] getUserGenders() {
		return mUserGenders;
	}
	
	/**
	 * @return the mPreHeating
	 */
	public boolean[] getPreHeating() {
		return mPreHeating;
	}
	
	public int[] getUserProgramIds() {
		return mUserProgramIds;
	}
	
	public void setKTY(int kty) {
		mKTY = kty;
	}
	
	public int getKTY() {
		return mKTY;
	}
	
	public double[] getUserProgramCorrectionScales() {
		return mUserProgramCorrectionScales;
	}
	
	public int[] getUserProgramDurations() {
		return mUserProgramDurations;
	}
	
	public String[] getProfileNames() {
		return mProfileNames;
	}
	
	public String[] getUserProgramNames() {
		return mUserProgramNames;
	}
	
	public boolean isMusicShuffle() {
		return mMusicShuffle;
	}

	public void setMusicShuffle(boolean musicShuffle) {
		mMusicShuffle = musicShuffle;
	}
	
	public int[] getEndPlace() {
		return mPlaceEnd;
	}
	
	/**
	 * @return the mSensoCareBackTemperature
	 */
	public float[] getSensoCareBackTemperature() {
		return mSensoCareBackTemperature;
	}
	
	/**
	 * @return the calories
	 */
	public float[] getCalories() {
		return mCalories;
	}
	
	public int[] getUserCorrectionMax() {
		return mUserCorrectionMax;
	}
	
	public int[] getUserCorrectionMin() {
		return mUserCorrectionMin;
	}
	
	public short[] getUserCorrections() {
		return mUserCorrections;
	}
	
	public void setErrorId(int errorId) {
		mErrorId = errorId;
	}
	
	public int getErrorId() {
		return mErrorId;
	}
	
	public int[] getIntegrals() {
		return mIntegrals;
	}
	
	/**
	 * @return the mUserIds
	 */
	public int[] getUserIds() {
		return mUserIds;
	}
	
	/**
	 * Takes a raw int without any check, so values such as CabineState.ERROR (256) are stored as
	 * they are.
	 */
	public void setCabineState(int cabin) {
		mCabineState = cabin;
	}

	public int getCabineState() {
		return mCabineState;
	}
	
	public void setCurrentAudioIndex(int currentAudioIndex) {
		mCurrentAudioIndex = currentAudioIndex;
	}
	
	public int getCurrentAudioIndex() {
		return mCurrentAudioIndex;
	}
	
	/**
	 * @return the mMusicDirectory
	 */
	public MusicDirectory getMusicDirectory() {
		// Returns null until setMusicDirectory has been called.
		return mMusicDirectory;
	}
	
	public void setMusicDirectory(MusicDirectory musicDirectory) {
		mMusicDirectory = musicDirectory;
	}
	
	public int[] getPlacesInfo() {
		return mPlacesInfo;
	}

	/**
	 * Keeps the caller's reference without copying it, so later changes made by the caller show
	 * here. The length is no longer guaranteed to be four.
	 */
	public void setPlacesInfo(int[] placesInfo) {
		this.mPlacesInfo = placesInfo;
	}
	
	public void setSensoCareLevels(SensoCareLevel[] sensoCare) {
		mSensoCareLevel = sensoCare;
	}
	
	public SensoCareLevel[] getSensoCareLevels() {
		return mSensoCareLevel;
	}

	/**
	 * Replaces the array reference; the length is not checked against the four places.
	 */
	public void setHeaterPower(byte[] powers) {
		mHeaterPower = powers;
	}

	public byte[] getHeaterPowers() {
		return mHeaterPower;
	}

	public boolean isAudioPlaying() {
		return mAudioPlaying;
	}

	public void setAudioPlaying(boolean audioPlaying) {
		this.mAudioPlaying = audioPlaying;
	}
	
	public void setCurrentSongName(String sname) {
		mCurrentSongName = sname;
	}
	
	public String getCurrentSongName() {
		return mCurrentSongName;
	}

	// place 1-4
	public void setDurations(int[] durations) {
		// Index 0 holds place 1, so place 4 is at index 3.
		mDurations = durations;
	}

	public int[] getDurations() {
		return mDurations;
	}

	public void setRoomTemperature(float temp) {
		mRoomTemperature = temp;
	}

	public float getRoomTemperature() {
		return mRoomTemperature;
	}
	
	public void setLightColor(LightColor color) {
		mLightColor = color;
	}
	
	/**
	 * Returns null until setLightColor has been called.
	 */
	public LightColor getLightColor() {
		return mLightColor;
	}

	public void setLightBrightness(int brightness) {
		mLightBrightness = brightness;
	}

	public int getLightBrightness() {
		return mLightBrightness;
	}

	public void setVolume(int i) {
		mVolume = i;
	}

	public int getVolume() {
		return mVolume;
	}
}
