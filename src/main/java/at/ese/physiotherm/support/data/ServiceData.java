/*
 * Holds a device's service settings as one int field each, plus a 16-slot array of temperature
 * readings and a list of strings, and converts a subset of the settings to and from a string-keyed
 * map. returnValueMap writes the mapped fields under fixed keys, many of them German. setValueMap
 * reads the same keys back into the same fields. setSingleValue changes one setting by a round
 * trip through both. resetValueMap loads hard-coded defaults into part of the fields. setMAGIC is
 * the one setter here that checks its argument; the others store what they are given.
 */
package at.ese.physiotherm.support.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * No constructor or initializer sets the int fields, so each reads 0 until a setter, setValueMap
 * or resetValueMap assigns it.
 */
public class ServiceData {

    /**
     * This field is not in the value map and resetValueMap does not touch it, so setMAGIC is its
     * only writer.
     */
    private int mMAGIC;
    private int mTURN_ON_TIME;
    private int mWARP;
    private int mGAMMA;
    private int mADDITIONALHEAT;
    private int mBT_NAME;
    private int mAUDIO_MUX;
    private int mTURN_ON_TIME_PRG;
    private int mTURN_ON_TIME_FE;
    private int mT_HIGH_HYST;
    private int mT_TNZ_HYST;
    private int mIMIN_TNZ;
    private int mIMAX_TNZ;
    private int mI_TNZ_SB;
    /**
     * This is reset to 5500 and mT_HIGH_HYST to 1000. Like every int here, it is stored raw with
     * no range check.
     */
    private int mT_HIGH;
    /**
     * HTF values are kept as separate MSB and LSB ints, and this class never combines them. Only
     * the HTF1 and HTF2 pairs are carried by the value map and zeroed by resetValueMap.
     */
    private int mHTF1_MSB;
    private int mHTF1_LSB;
    private int mHTF2_MSB;
    private int mHTF2_LSB;
    private int mSC_T_HIGH;
    private int mSC_T_LOW;
    private int mSC_T_ERROR;
    private int mSC_TIME_ERROR;
    private int mFE_BRIGHTNESS;
    private int mLOGTIME;
    private int mLOGFILES;
    /**
     * Test limits come in MIN/MAX pairs, and nothing here checks that MIN stays at or below MAX.
     * resetValueMap sets 100/500 for PG1-PG4 and 0/500 for RLY1-RLY4, and leaves PG5-PG8 as they
     * are.
     */
    private int mTEST_PG1_MIN;
    private int mTEST_PG1_MAX;
    private int mTEST_PG2_MIN;
    private int mTEST_PG2_MAX;
    private int mTEST_PG3_MIN;
    private int mTEST_PG3_MAX;
    private int mTEST_PG4_MIN;
    private int mTEST_PG4_MAX;
    private int mTEST_RLY1_MIN;
    private int mTEST_RLY1_MAX;
    private int mTEST_RLY2_MIN;
    private int mTEST_RLY2_MAX;
    private int mTEST_RLY3_MIN;
    private int mTEST_RLY3_MAX;
    private int mTEST_RLY4_MIN;
    private int mTEST_RLY4_MAX;
    private int mFE_VOLUME;
    private int mT_MENU;
    private int mT_CLEANING;
    private int mT_SHUFFLE;
    private int mT_SITSENSOR;
    private int mT_KILL;
    private int mT_CD;
    private int mT_REPEAT_DELAY;
    private int mT_FF_FR_REPEAT;
    private int mT_FF_FR_DELAY;
    /**
     * Both this field and mIMAX_TNZUSED are carried by the value map under their own names but are
     * not reset.
     */
    private int mRLY;
    private int mIMAX_TNZUSED;
    private int mLIGHTSCALE_RED;
    private int mLIGHTSCALE_ORANGE;
    private int mLIGHTSCALE_GREEN;
    private int mLIGHTSCALE_BLUE;
    private int mLIGHTSCALE_PURPLE;
    private int mBTPOWER;
    private int mT_TNZ_SB;
    private int mPG_TNZ;
    private int mPG_TNZ_SB;
    private int mT_TNZ;
    private int mTSOLLTOL;
    private int mACOK;
    private int mKTY_CALIB;
    private int mDIMMER;
    /**
     * PG_AWP1 and PG_AWP2 are mapped and reset to 3 and 12. PG_AWP3 and PG_AWP4 can be changed
     * only through their setters.
     */
    private int mPG_AWP1;
    private int mPG_AWP2;
    private int mPG_AWP3;
    private int mPG_AWP4;
    /**
     * This field is mapped under "KAL_WIRKUNGSGRAD". The power values for AWP1 and AWP2 use
     * "KAL_LEISTUNG_AWP1/2", while AWP3 and AWP4 have no map key.
     */
    private int mKAL_COEFFICIENT;
    private int mKAL_POWER_AWP1;
    private int mKAL_POWER_AWP2;
    private int mKAL_POWER_AWP3;
    private int mKAL_POWER_AWP4;
    private int mT_REPEAT;
    private int mT_OFF;
    private int mLedSpot;
    /**
     * The four reflex fields are outside the value map, but resetValueMap sets each to 204. A
     * reset therefore changes them, while setSingleValue cannot.
     */
    private int mHTF2_REFLEX;
    private int mHTF3_REFLEX;
    private int mHTF4_REFLEX;
    private int mHTF1_REFLEX;
    /**
     * This field is neither mapped nor reset, so only its setter changes it.
     */
    private int mREFLEX_FILTER_KOEFF;
    /**
     * These fields map to "FARBE1" and "FARBE2", and mLedSpot maps to "FARBE3". None of the three
     * is reset.
     */
    private int mColor1;
    private int mColor2;
    private int mREMOTESWITCH;
    private int mEMERGENCY_CALL;
    private int mFAN;
    private int mEXTIN1;
    private int mEXTIN2;
    private int mEXTIN3;
    /**
     * Unlike HTF1 and HTF2, the HTF3 and HTF4 halves are neither mapped nor reset.
     */
    private int mHTF3_LSB;
    private int mHTF3_MSB;
    private int mHTF4_LSB;
    private int mHTF4_MSB;
    /**
     * The calibration fields are reachable only through their own setters, since neither the map
     * methods nor resetValueMap mention them.
     */
    private int mHTF_CALIB1;
    private int mHTF_CALIB2;
    private int mHTF_CALIB3;
    private int mHTF_CALIB4;
    private int mTEST_PG5_MIN;
    private int mTEST_PG5_MAX;
    private int mTEST_PG6_MIN;
    private int mTEST_PG6_MAX;
    private int mTEST_PG7_MIN;
    private int mTEST_PG7_MAX;
    private int mTEST_PG8_MIN;
    private int mTEST_PG8_MAX;
    /**
     * This field is mapped as "FE_MP3INDEX", without the underscore the field name has, and it
     * resets to 1.
     */
    private int mFE_MP3_INDEX;
    private int mFE_COLOR;
    private int mSTANDBY;
    private int mLANGUAGE;
    /**
     * Its accessors are named getM_DEMOMODE/setM_DEMOMODE, and it maps to "DEMO-Modus".
     */
    private int m_DEMOMODE;
    private int mSC_DT;
    /**
     * Both TNZ coefficients stay out of the value map and the reset, so a caller must use their
     * setters.
     */
    private int mTNZ_PKOEFF;
    private int mTNZ_IKOEFF;
    private int mSC_FLAGS;
    private int mSC_TSTART_TM;
    private boolean mCleaningModeActive;
    /**
     * The array has a fixed length of 16. setTemperatures fills indices 0-7 and setTemperatures2
     * fills 8-15. It is final, so the array object never changes, only its contents.
     */
    final private double mTemperatures[] = new double[16];
    /**
     * The list is created empty and this class never adds to it. Its contents come from whoever
     * fills the list returned by getCabineDefaults.
     */
    final private List<String> mCabineDefaults = new ArrayList<>();

    /**
     * This returns the live list rather than a copy, so adding to or clearing the result changes
     * what every later caller sees.
     */
    public List<String> getCabineDefaults() {
        return mCabineDefaults;
    }

    public int getBTPOWER() {

        return mBTPOWER;

    }

    /**
     * BTPOWER is mapped under "BTPOWER" but not reset.
     */
    public void setBTPOWER(int value) {
        mBTPOWER = value;
    }

    /**
     * The five LIGHTSCALE fields use map keys with a space instead of an underscore, for example
     * "LIGHTSCALE RED". Lookups must use that exact spelling.
     */
    public int getLIGHTSCALE_RED() {
        return mLIGHTSCALE_RED;
    }

    public void setLIGHTSCALE_RED(int value) {
        mLIGHTSCALE_RED = value;
    }

    public int getLIGHTSCALE_ORANGE() {
        return mLIGHTSCALE_ORANGE;
    }

    public void setLIGHTSCALE_ORANGE(int value) {
        mLIGHTSCALE_ORANGE = value;
    }

    public int getLIGHTSCALE_GREEN() {
        return mLIGHTSCALE_GREEN;
    }

    public void setLIGHTSCALE_GREEN(int value) {
        mLIGHTSCALE_GREEN = value;
    }

    public int getLIGHTSCALE_BLUE() {
        return mLIGHTSCALE_BLUE;
    }

    public void setLIGHTSCALE_BLUE(int value) {
        mLIGHTSCALE_BLUE = value;
    }

    public int getLIGHTSCALE_PURPLE() {
        return mLIGHTSCALE_PURPLE;
    }

    public void setLIGHTSCALE_PURPLE(int value) {
        mLIGHTSCALE_PURPLE = value;
    }

    public int getHTF1_REFLEX() {
        return mHTF1_REFLEX;
    }

    /**
     * This setter and resetValueMap are the only writers of this field;
     * setSingleValue("HTF1_REFLEX", ...) has no effect.
     */
    public void setHTF1_REFLEX(int mHTF1_REFLEX) {
        this.mHTF1_REFLEX = mHTF1_REFLEX;
    }

    public int getHTF2_REFLEX() {
        return mHTF2_REFLEX;
    }

    public void setHTF2_REFLEX(int mHTF2_REFLEX) {
        this.mHTF2_REFLEX = mHTF2_REFLEX;
    }

    public int getHTF3_REFLEX() {
        return mHTF3_REFLEX;
    }

    public void setHTF3_REFLEX(int mHTF3_REFLEX) {
        this.mHTF3_REFLEX = mHTF3_REFLEX;
    }

    public int getHTF4_REFLEX() {
        return mHTF4_REFLEX;
    }

    public void setHTF4_REFLEX(int mHTF4_REFLEX) {
        this.mHTF4_REFLEX = mHTF4_REFLEX;
    }

    public int getREFLEX_FILTER_KOEFF() {
        return mREFLEX_FILTER_KOEFF;
    }

    public void setREFLEX_FILTER_KOEFF(int mREFLEX_FILTER_KOEFF) {
        this.mREFLEX_FILTER_KOEFF = mREFLEX_FILTER_KOEFF;
    }

    public int getKAL_COEFFICIENT() {
        return mKAL_COEFFICIENT;
    }

    public void setKAL_COEFFICIENT(int mKAL_COEFFICIENT) {
        this.mKAL_COEFFICIENT = mKAL_COEFFICIENT;
    }

    public int getKAL_POWER_AWP1() {
        return mKAL_POWER_AWP1;
    }

    /**
     * This field travels as "KAL_LEISTUNG_AWP1".
     */
    public void setKAL_POWER_AWP1(int mKAL_POWER_AWP1) {
        this.mKAL_POWER_AWP1 = mKAL_POWER_AWP1;
    }

    public int getKAL_POWER_AWP2() {
        return mKAL_POWER_AWP2;
    }

    public void setKAL_POWER_AWP2(int mKAL_POWER_AWP2) {
        this.mKAL_POWER_AWP2 = mKAL_POWER_AWP2;
    }

    public int getKAL_POWER_AWP3() {
        return mKAL_POWER_AWP3;
    }

    /**
     * The AWP3 and AWP4 power values have no map key and no reset value.
     */
    public void setKAL_POWER_AWP3(int mKAL_POWER_AWP3) {
        this.mKAL_POWER_AWP3 = mKAL_POWER_AWP3;
    }

    public int getKAL_POWER_AWP4() {
        return mKAL_POWER_AWP4;
    }

    public void setKAL_POWER_AWP4(int mKAL_POWER_AWP4) {
        this.mKAL_POWER_AWP4 = mKAL_POWER_AWP4;
    }

    /**
     * This field resets to 10, and mT_CD resets to 3000.
     */
    public int getT_KILL() {
        return mT_KILL;
    }

    public void setT_KILL(int mT_KILL) {
        this.mT_KILL = mT_KILL;
    }

    public int getT_CD() {
        return mT_CD;
    }

    public void setT_CD(int mT_CD) {
        this.mT_CD = mT_CD;
    }

    /**
     * Although named like a text value, this field is an int. It is mapped under "BT_NAME" and is
     * not reset.
     */
    public int getBT_NAME() {
        return mBT_NAME;
    }

    public void setBT_NAME(int mBT_NAME) {
        this.mBT_NAME = mBT_NAME;
    }

    /**
     * Only strictly positive values are stored as given; zero or any negative value is replaced by
     * the fixed negative constant below. For example, setMAGIC(0) and setMAGIC(-5) both leave
     * getMAGIC returning -2147483562, and setMAGIC(7) returns 7.
     */
    public void setMAGIC(int value) {
        if (value > 0) {
            mMAGIC = value;
        } else {
            mMAGIC = -2147483562;
        }
    }

    /**
     * A fresh object returns 0 here, a value setMAGIC itself can never store, until setMAGIC has
     * been called.
     */
    public int getMAGIC() {return mMAGIC;}

    /**
     * This field is mapped as "EINSCHALTZEIT" and is not reset. The _PRG variant maps to
     * "EINSCHALTZEIT_PRG" and resets to 180, and the _FE variant maps to "EINSCHALTZEIT_FE"
     * without a reset.
     */
    public int getTURN_ON_TIME() {
        return mTURN_ON_TIME;
    }

    public void setTURN_ON_TIME(int value) { mTURN_ON_TIME = value; }

    public int getTURN_ON_TIME_PRG() { return mTURN_ON_TIME_PRG; }

    public void setTURN_ON_TIME_PRG(int value) { mTURN_ON_TIME_PRG = value; }

    public int getTURN_ON_TIME_FE() { return mTURN_ON_TIME_FE; }

    public void setTURN_ON_TIME_FE(int value) { mTURN_ON_TIME_FE = value; }

    public int getT_MENU() {return mT_MENU;}

    public void setT_MENU(int value) {mT_MENU=value;}

    public int getT_OFF() {return mT_OFF;}

    public void setT_OFF(int value) {mT_OFF=value;}

    /**
     * This field is mapped under "T_REINIGUNG" and resets to 5000.
     */
    public int getT_CLEANING() {return mT_CLEANING;}

    public void setT_CLEANING(int value) {mT_CLEANING=value;}

    public int getT_REPEAT() {return mT_REPEAT;}

    public void setT_REPEAT(int value) {mT_REPEAT=value;}

    public int getT_REPEAT_DELAY() {return mT_REPEAT_DELAY;}

    public void setT_REPEAT_DELAY(int value)  {mT_REPEAT_DELAY=value;}

    public int getT_FF_FR_REPEAT() {return mT_FF_FR_REPEAT;}

    public void setT_FF_FR_REPEAT(int value) {mT_FF_FR_REPEAT=value;}

    public int getT_FF_FR_DELAY() {return mT_FF_FR_DELAY;}

    public void setT_FF_FR_DELAY(int value) {mT_FF_FR_DELAY=value;}

    public int getT_SHUFFLE() {return mT_SHUFFLE;}

    public void setT_SHUFFLE(int value) {mT_SHUFFLE=value;}

    /**
     * This field is mapped under "T_SITZSENSOR" and resets to 60.
     */
    public int getT_SITSENSOR() {return mT_SITSENSOR;}

    public void setT_SITSENSOR(int value) {mT_SITSENSOR=value;}

    /**
     * This field is mapped as "Ferneinschaltung" and resets to 0.
     */
    public int getREMOTESWITCH() {return mREMOTESWITCH;}

    public void setREMOTESWITCH(int value) {mREMOTESWITCH = value;}

    public int getFE_COLOR() { return mFE_COLOR; }

    public void setFE_COLOR(int value) { mFE_COLOR = value; }

    public int getFE_BRIGHTNESS() { return mFE_BRIGHTNESS; }

    public void setFE_BRIGHTNESS(int value) { mFE_BRIGHTNESS = value; }

    public int getFE_MP3_INDEX() { return mFE_MP3_INDEX; }

    public void setFE_MP3_INDEX(int value) { mFE_MP3_INDEX = value; }

    public int getFE_VOLUME() { return mFE_VOLUME; }

    public void setFE_VOLUME(int value) { mFE_VOLUME = value; }

    public int getAUDIO_MUX() { return mAUDIO_MUX; }

    public void setAUDIO_MUX(int value) { mAUDIO_MUX = value; }

    public int getSTANDBY() { return mSTANDBY; }

    public void setSTANDBY(int value) { mSTANDBY = value; }

    /**
     * This field is mapped as "Notruf". resetValueMap sets it to 6, while the other switch inputs
     * reset to 0.
     */
    public int getEMERGENCY_CALL() { return mEMERGENCY_CALL; }

    public void setEMERGENCY_CALL(int mEMERGENCY_CALL) { this.mEMERGENCY_CALL = mEMERGENCY_CALL; }

    public int getFAN() { return mFAN; }

    public void setFAN(int mFAN) { this.mFAN = mFAN; }

    public int getEXTIN1() { return mEXTIN1; }

    public void setEXTIN1(int mEXTIN) { this.mEXTIN1 = mEXTIN; }

    public int getEXTIN2() { return mEXTIN2; }

    public void setEXTIN2(int mEXTIN) { this.mEXTIN2 = mEXTIN; }

    /**
     * EXTIN3 is mapped but not reset, whereas EXTIN1 and EXTIN2 reset to 0.
     */
    public int getEXTIN3() { return mEXTIN3; }

    public void setEXTIN3(int mEXTIN) { this.mEXTIN3 = mEXTIN; }

    public int getT_HIGH() {return mT_HIGH; }

    public void setT_HIGH(int mT_HIGH) { this.mT_HIGH = mT_HIGH; }

    public int getT_HIGH_HYST() {return mT_HIGH_HYST; }

    public void setT_HIGH_HYST(int mT_HIGH_HYST) { this.mT_HIGH_HYST = mT_HIGH_HYST; }

    public int getT_TNZ_SB() {return mT_TNZ_SB;}

    public void setT_TNZ_SB(int value) { mT_TNZ_SB = value; }

    public int getT_TNZ() {return mT_TNZ;}

    public void setT_TNZ(int value) { mT_TNZ = value; }

    public int getT_TNZ_HYST() {return mT_TNZ_HYST;}

    public void setT_TNZ_HYST(int value) {mT_TNZ_HYST = value; }

    public int getIMIN_TNZ() {return mIMIN_TNZ;}

    public void setIMIN_TNZ(int value) {mIMIN_TNZ = value; }

    public int getIMAX_TNZ() {return mIMAX_TNZ;}

    public void setIMAX_TNZ(int value) {mIMAX_TNZ = value; }

    public int getI_TNZ_SB() {return mI_TNZ_SB;}

    public void setI_TNZ_SB(int value) {mI_TNZ_SB = value; }

    /**
     * This field is neither mapped nor reset.
     */
    public int getKTY_CALIB() { return mKTY_CALIB; }

    public void setKTY_CALIB(int mKTY_CALIB) { this.mKTY_CALIB = mKTY_CALIB; }

    public int getLANGUAGE() { return mLANGUAGE; }

    public void setLANGUAGE(int mLANGUAGE) { this.mLANGUAGE = mLANGUAGE; }

    /**
     * This field is mapped as "Zusatzheizung" and resets to 0.
     */
    public int getADDITIONALHEAT() { return mADDITIONALHEAT; }

    public void setADDITIONALHEAT(int mADDITIONALHEAT) { this.mADDITIONALHEAT = mADDITIONALHEAT; }

    public int getM_DEMOMODE() { return m_DEMOMODE; }

    public void setM_DEMOMODE(int m_DEMOMODE) { this.m_DEMOMODE = m_DEMOMODE; }

    public int getHTF1_MSB() { return mHTF1_MSB; }

    public void setHTF1_MSB(int mHTF1_MSB) {this.mHTF1_MSB = mHTF1_MSB; }

    public int getHTF1_LSB() { return mHTF1_LSB; }

    public void setHTF1_LSB(int mHTF1_LSB) {this.mHTF1_LSB = mHTF1_LSB; }

    public int getHTF2_MSB() { return mHTF2_MSB; }

    public void setHTF2_MSB(int mHTF2_MSB) {this.mHTF2_MSB = mHTF2_MSB; }

    public int getHTF2_LSB() { return mHTF2_LSB; }

    public void setHTF2_LSB(int mHTF2_LSB) {this.mHTF2_LSB = mHTF2_LSB; }

    public int getHTF3_MSB() { return mHTF3_MSB; }

    public void setHTF3_MSB(int mHTF3_MSB) {this.mHTF3_MSB = mHTF3_MSB; }

    public int getHTF3_LSB() { return mHTF3_LSB; }

    public void setHTF3_LSB(int mHTF3_LSB) {this.mHTF3_LSB = mHTF3_LSB; }

    public int getHTF4_MSB() { return mHTF4_MSB; }

    public void setHTF4_MSB(int mHTF4_MSB) {this.mHTF4_MSB = mHTF4_MSB; }

    public int getHTF4_LSB() { return mHTF4_LSB; }

    public void setHTF4_LSB(int mHTF4_LSB) {this.mHTF4_LSB = mHTF4_LSB; }

    public int getHTF_CALIB1() { return mHTF_CALIB1; }

    public void setHTF_CALIB1(int mHTF_CALIB1) { this.mHTF_CALIB1 = mHTF_CALIB1; }

    public int getHTF_CALIB2() { return mHTF_CALIB2; }

    public void setHTF_CALIB2(int mHTF_CALIB2) { this.mHTF_CALIB2 = mHTF_CALIB2; }

    public int getHTF_CALIB3() { return mHTF_CALIB3; }

    public void setHTF_CALIB3(int mHTF_CALIB3) { this.mHTF_CALIB3 = mHTF_CALIB3; }

    public int getHTF_CALIB4() { return mHTF_CALIB4; }

    public void setHTF_CALIB4(int mHTF_CALIB4) { this.mHTF_CALIB4 = mHTF_CALIB4; }

    public int getPG_AWP1() {return mPG_AWP1; }

    public void setPG_AWP1(int mPG_AWP1) {this.mPG_AWP1 = mPG_AWP1; }

    public int getPG_AWP2() {return mPG_AWP2; }

    public void setPG_AWP2(int mPG_AWP2) {this.mPG_AWP2 = mPG_AWP2; }

    public int getPG_AWP3() {return mPG_AWP3; }

    public void setPG_AWP3(int mPG_AWP3) {this.mPG_AWP3 = mPG_AWP3; }

    public int getPG_AWP4() {return mPG_AWP4; }

    public void setPG_AWP4(int mPG_AWP4) {this.mPG_AWP4 = mPG_AWP4; }

    public int getPG_TNZ() {return mPG_TNZ; }

    public void setPG_TNZ(int value) {this.mPG_TNZ = value; }

    public int getPG_TNZ_SB() {return mPG_TNZ_SB; }

    public void setPG_TNZ_SB(int value) {this.mPG_TNZ_SB = value; }

    /**
     * These reset to SC_T_HIGH 4550, SC_T_LOW 1000, SC_T_ERROR 300 and SC_TIME_ERROR 180.
     */
    public int getSC_T_HIGH() {return mSC_T_HIGH; }

    public void setSC_T_HIGH(int value) {this.mSC_T_HIGH = value; }

    public int getSC_T_LOW() {return mSC_T_LOW; }

    public void setSC_T_LOW(int value) {this.mSC_T_LOW = value; }

    public int getSC_T_ERROR() {return mSC_T_ERROR; }

    public void setSC_T_ERROR(int value) {this.mSC_T_ERROR = value; }

    public int getSC_TIME_ERROR() {return mSC_TIME_ERROR; }

    public void setSC_TIME_ERROR(int value) {this.mSC_TIME_ERROR = value; }

    public int getTNZ_IKOEFF() {return mTNZ_IKOEFF;}

    public void setTNZ_IKOEFF(int mTNZ_IKOEFF) { this.mTNZ_IKOEFF = mTNZ_IKOEFF; }

    public int getTNZ_PKOEFF() {return mTNZ_PKOEFF;}

    public void setTNZ_PKOEFF(int mTNZ_PKOEFF) { this.mTNZ_PKOEFF = mTNZ_PKOEFF; }

    /**
     * LOGTIME resets to 10 and LOGFILES to 5.
     */
    public int getLOGTIME() {return mLOGTIME; }

    public void setLOGTIME(int value) { this.mLOGTIME = value; }

    public int getLOGFILES() {return mLOGFILES; }

    public void setLOGFILES(int value) { this.mLOGFILES = value; }

    /**
     * GAMMA and WARP are mapped under their own names but not reset.
     */
    public int getGAMMA() { return mGAMMA; }

    public void setGAMMA(int mGAMMA) {this.mGAMMA = mGAMMA; }

    public int getWARP() { return mWARP; }

    public void setWARP(int mWARP) {this.mWARP = mWARP; }

    /**
     * This field travels under "AC_OK", with an underscore the field name lacks.
     */
    public int getACOK() { return mACOK; }

    public void setACOK(int mACOK) {this.mACOK = mACOK; }

    public int getDIMMER() { return mDIMMER; }

    /**
     * This field is mapped under "Dimmer" in mixed case, not upper case, and resets to 2.
     */
    public void setDIMMER(int mCDT) {this.mDIMMER = mCDT; }

    public int getTEST_PG1_MIN() { return mTEST_PG1_MIN; }

    public void setTEST_PG1_MIN(int mTEST_PG1_MIN) { this.mTEST_PG1_MIN = mTEST_PG1_MIN; }

    public int getTEST_PG1_MAX() { return mTEST_PG1_MAX; }

    public void setTEST_PG1_MAX(int mTEST_PG1_MAX) { this.mTEST_PG1_MAX = mTEST_PG1_MAX; }

    public int getTEST_PG2_MIN() { return mTEST_PG2_MIN; }

    public void setTEST_PG2_MIN(int mTEST_PG2_MIN) { this.mTEST_PG2_MIN = mTEST_PG2_MIN; }

    public int getTEST_PG2_MAX() { return mTEST_PG2_MAX; }

    public void setTEST_PG2_MAX(int mTEST_PG2_MAX) { this.mTEST_PG2_MAX = mTEST_PG2_MAX; }

    public int getTEST_PG3_MIN() { return mTEST_PG3_MIN; }

    public void setTEST_PG3_MIN(int mTEST_PG3_MIN) { this.mTEST_PG3_MIN = mTEST_PG3_MIN; }

    public int getTEST_PG3_MAX() { return mTEST_PG3_MAX; }

    public void setTEST_PG3_MAX(int mTEST_PG3_MAX) { this.mTEST_PG3_MAX = mTEST_PG3_MAX; }

    public int getTEST_PG4_MIN() { return mTEST_PG4_MIN; }

    public void setTEST_PG4_MIN(int mTEST_PG4_MIN) { this.mTEST_PG4_MIN = mTEST_PG4_MIN; }

    public int getTEST_PG4_MAX() { return mTEST_PG4_MAX; }

    public void setTEST_PG4_MAX(int mTEST_PG4_MAX) { this.mTEST_PG4_MAX = mTEST_PG4_MAX; }

    public int getTEST_PG5_MIN() { return mTEST_PG5_MIN; }

    public void setTEST_PG5_MIN(int mTEST_PG5_MIN) { this.mTEST_PG5_MIN = mTEST_PG5_MIN; }

    public int getTEST_PG5_MAX() { return mTEST_PG5_MAX; }

    public void setTEST_PG5_MAX(int mTEST_PG5_MAX) { this.mTEST_PG5_MAX = mTEST_PG5_MAX; }

    public int getTEST_PG6_MIN() { return mTEST_PG6_MIN; }

    public void setTEST_PG6_MIN(int mTEST_PG6_MIN) { this.mTEST_PG6_MIN = mTEST_PG6_MIN; }

    public int getTEST_PG6_MAX() { return mTEST_PG6_MAX; }

    public void setTEST_PG6_MAX(int mTEST_PG6_MAX) { this.mTEST_PG6_MAX = mTEST_PG6_MAX; }

    public int getTEST_PG7_MIN() { return mTEST_PG7_MIN; }

    public void setTEST_PG7_MIN(int mTEST_PG7_MIN) { this.mTEST_PG7_MIN = mTEST_PG7_MIN; }

    public int getTEST_PG7_MAX() { return mTEST_PG7_MAX; }

    public void setTEST_PG7_MAX(int mTEST_PG7_MAX) { this.mTEST_PG7_MAX = mTEST_PG7_MAX; }

    public int getTEST_PG8_MIN() { return mTEST_PG8_MIN; }

    public void setTEST_PG8_MIN(int mTEST_PG8_MIN) { this.mTEST_PG8_MIN = mTEST_PG8_MIN; }

    public int getTEST_PG8_MAX() { return mTEST_PG8_MAX; }

    public void setTEST_PG8_MAX(int mTEST_PG8_MAX) { this.mTEST_PG8_MAX = mTEST_PG8_MAX; }

    public int getTEST_RLY1_MIN() { return mTEST_RLY1_MIN; }

    public void setTEST_RLY1_MIN(int mTEST_RLY1_MIN) { this.mTEST_RLY1_MIN = mTEST_RLY1_MIN; }

    public int getTEST_RLY1_MAX() { return mTEST_RLY1_MAX; }

    public void setTEST_RLY1_MAX(int mTEST_RLY1_MAX) { this.mTEST_RLY1_MAX = mTEST_RLY1_MAX; }

    public int getTEST_RLY2_MIN() { return mTEST_RLY2_MIN; }

    public void setTEST_RLY2_MIN(int mTEST_RLY2_MIN) { this.mTEST_RLY2_MIN = mTEST_RLY2_MIN; }

    public int getTEST_RLY2_MAX() { return mTEST_RLY2_MAX; }

    public void setTEST_RLY2_MAX(int mTEST_RLY2_MAX) { this.mTEST_RLY2_MAX = mTEST_RLY2_MAX; }

    public int getTEST_RLY3_MIN() { return mTEST_RLY3_MIN; }

    public void setTEST_RLY3_MIN(int mTEST_RLY3_MIN) { this.mTEST_RLY3_MIN = mTEST_RLY3_MIN; }

    public int getTEST_RLY3_MAX() { return mTEST_RLY3_MAX; }

    public void setTEST_RLY3_MAX(int mTEST_RLY3_MAX) { this.mTEST_RLY3_MAX = mTEST_RLY3_MAX; }

    public int getTEST_RLY4_MIN() { return mTEST_RLY4_MIN; }

    public void setTEST_RLY4_MIN(int mTEST_RLY4_MIN) { this.mTEST_RLY4_MIN = mTEST_RLY4_MIN; }

    public int getTEST_RLY4_MAX() { return mTEST_RLY4_MAX; }

    public void setTEST_RLY4_MAX(int mTEST_RLY4_MAX) { this.mTEST_RLY4_MAX = mTEST_RLY4_MAX; }


    /**
     * This returns the internal array itself, so writes through the result change the stored
     * readings. A caller keeping the reference also sees later setTemperatures calls.
     */
    public double[] getTemperatures() {
        return mTemperatures;
    }

    /**
     * This copies exactly temps[0] to temps[7] into slots 0-7 and leaves slots 8-15 untouched.
     * Extra elements in temps are ignored. A shorter array makes System.arraycopy throw
     * IndexOutOfBoundsException, and a null array throws NullPointerException.
     */
    public void setTemperatures(double[] temps) {
        System.arraycopy(temps, 0, mTemperatures, 0, 8);
    }

    /**
     * This works like setTemperatures but targets the upper half. For example, temps[0] = 20.5
     * ends up at index 8 and temps[7] at index 15.
     */
    public void setTemperatures2(double[] temps) {
        System.arraycopy(temps, 0, mTemperatures, 8, 8);
    }

    public int getColor1() {
        return mColor1;
    }

    /**
     * mLedSpot is carried in the value map under "FARBE3", not a key with "spot" in it.
     */
    public int getLedSpot() {
        return mLedSpot;
    }

    public void setLedSpot(int spot) {
        this.mLedSpot = spot;
    }

    public void setColor1(int mColor1) {
        this.mColor1 = mColor1;
    }

    public int getColor2() {
        return mColor2;
    }

    public void setColor2(int mColor2) {
        this.mColor2 = mColor2;
    }

    /**
     * This field is mapped as "TSOLLTOL" and is not reset.
     */
    public int getTSOLLTOL() {
        return mTSOLLTOL;
    }

    public void setTSOLLTOL(int mTSOLLTOL) {
        this.mTSOLLTOL = mTSOLLTOL;
    }

    public int getIMAX_TNZUSED() {
        return mIMAX_TNZUSED;
    }

    public void setIMAX_TNZUSED(int mIMAX_TNZUSED) {
        this.mIMAX_TNZUSED = mIMAX_TNZUSED;
    }

    public int getRLY() {
        return mRLY;
    }

    public void setRLY(int mRLY) {
        this.mRLY = mRLY;
    }

    /**
     * The three SC fields below are mapped under their own names but get no reset value.
     */
    public int getSC_FLAGS() { return mSC_FLAGS; }

    public void setSC_FLAGS(int mSC_FLAGS) { this.mSC_FLAGS = mSC_FLAGS; }

    public int getSC_DT() { return mSC_DT; }

    public void setSC_DT(int mSC_DT) { this.mSC_DT = mSC_DT; }

    public int getSC_TSTART_TM() { return mSC_TSTART_TM; }

    public void setSC_TSTART_TM(int mSC_TSTART_TM) { this.mSC_TSTART_TM = mSC_TSTART_TM; }

    /**
     * This builds a new HashMap on each call, so the caller owns it, and editing it changes
     * nothing here until it is passed to setValueMap. Each entry boxes a field's current int.
     * Fields with no key, such as mMAGIC, the reflex, HTF3/HTF4, calibration, AWP3/AWP4 and TNZ
     * coefficient fields, are left out. The HashMap gives no defined iteration order.
     */
    public Map<String, Integer> returnValueMap() {
        Map<String, Integer> returnMap = new HashMap<>();

        // The key list here and the one in setValueMap must stay identical. A key renamed or
        // dropped on one side makes setValueMap unbox null for it and throw.
        returnMap.put("EINSCHALTZEIT_PRG", mTURN_ON_TIME_PRG);
        returnMap.put("STANDBY", mSTANDBY);
        returnMap.put("T_MENU", mT_MENU);
        returnMap.put("T_OFF", mT_OFF);
        returnMap.put("T_REINIGUNG", mT_CLEANING);
        returnMap.put("T_REPEAT", mT_REPEAT);
        returnMap.put("T_REPEAT_DELAY", mT_REPEAT_DELAY);
        returnMap.put("T_FF_FR_REPEAT", mT_FF_FR_REPEAT);
        returnMap.put("T_FF_FR_DELAY", mT_FF_FR_DELAY);
        returnMap.put("T_SHUFFLE", mT_SHUFFLE);
        returnMap.put("T_SITZSENSOR", mT_SITSENSOR);
        returnMap.put("T_KILL", mT_KILL);
        returnMap.put("T_CD", mT_CD);
        returnMap.put("FE_COLOR", mFE_COLOR);
        returnMap.put("FE_BRIGHTNESS", mFE_BRIGHTNESS);
        returnMap.put("FE_MP3INDEX", mFE_MP3_INDEX);
        returnMap.put("FE_VOL", mFE_VOLUME);
        returnMap.put("T_HIGH", mT_HIGH);
        returnMap.put("T_HIGH_HYST", mT_HIGH_HYST);
        returnMap.put("T_TNZ_HYST", mT_TNZ_HYST);
        returnMap.put("IMIN_TNZ", mIMIN_TNZ);
        returnMap.put("IMAX_TNZ", mIMAX_TNZ);
        returnMap.put("I_TNZ_SB", mI_TNZ_SB);
        returnMap.put("HTF1_MSB", mHTF1_MSB);
        returnMap.put("HTF1_LSB", mHTF1_LSB);
        returnMap.put("HTF2_MSB", mHTF2_MSB);
        returnMap.put("HTF2_LSB", mHTF2_LSB);
        returnMap.put("PG_AWP1", mPG_AWP1);
        returnMap.put("PG_AWP2", mPG_AWP2);
        returnMap.put("PG_TNZ", mPG_TNZ);
        returnMap.put("PG_TNZ_SB", mPG_TNZ_SB);
        returnMap.put("SC_T_HIGH", mSC_T_HIGH);
        returnMap.put("SC_T_LOW", mSC_T_LOW);
        returnMap.put("SC_T_ERROR", mSC_T_ERROR);
        returnMap.put("SC_TIME_ERROR", mSC_TIME_ERROR);
        returnMap.put("Dimmer", mDIMMER);
        returnMap.put("LOGTIME", mLOGTIME);
        returnMap.put("LOGFILES", mLOGFILES);
        returnMap.put("TEST_PG1_MIN", mTEST_PG1_MIN);
        returnMap.put("TEST_PG1_MAX", mTEST_PG1_MAX);
        returnMap.put("TEST_PG2_MIN", mTEST_PG2_MIN);
        returnMap.put("TEST_PG2_MAX", mTEST_PG2_MAX);
        returnMap.put("TEST_PG3_MIN", mTEST_PG3_MIN);
        returnMap.put("TEST_PG3_MAX", mTEST_PG3_MAX);
        returnMap.put("TEST_PG4_MIN", mTEST_PG4_MIN);
        returnMap.put("TEST_PG4_MAX", mTEST_PG4_MAX);
        returnMap.put("TEST_RLY1_MIN", mTEST_RLY1_MIN);
        returnMap.put("TEST_RLY1_MAX", mTEST_RLY1_MAX);
        returnMap.put("TEST_RLY2_MIN", mTEST_RLY2_MIN);
        returnMap.put("TEST_RLY2_MAX", mTEST_RLY2_MAX);
        returnMap.put("TEST_RLY3_MIN", mTEST_RLY3_MIN);
        returnMap.put("TEST_RLY3_MAX", mTEST_RLY3_MAX);
        returnMap.put("TEST_RLY4_MIN", mTEST_RLY4_MIN);
        returnMap.put("TEST_RLY4_MAX", mTEST_RLY4_MAX);
        returnMap.put("Ferneinschaltung", mREMOTESWITCH);
        returnMap.put("Notruf", mEMERGENCY_CALL);
        returnMap.put("L\u00fcfter", mFAN);
        returnMap.put("EXTIN1", mEXTIN1);
        returnMap.put("EXTIN2", mEXTIN2);
        returnMap.put("Zusatzheizung", mADDITIONALHEAT);
        returnMap.put("DEMO-Modus", m_DEMOMODE);
        returnMap.put("EINSCHALTZEIT", mTURN_ON_TIME);
        returnMap.put("EINSCHALTZEIT_FE", mTURN_ON_TIME_FE);
        returnMap.put("BT_NAME", mBT_NAME);
        returnMap.put("AUDIO_MUX", mAUDIO_MUX);
        returnMap.put("KAL_LEISTUNG_AWP1", mKAL_POWER_AWP1);
        returnMap.put("KAL_LEISTUNG_AWP2", mKAL_POWER_AWP2);
        returnMap.put("EXTIN3", mEXTIN3);
        returnMap.put("KAL_WIRKUNGSGRAD", mKAL_COEFFICIENT);
        returnMap.put("FARBE1", mColor1);
        returnMap.put("FARBE2", mColor2);
        // "FARBE3" reads mLedSpot; setValueMap writes it back to the same field.
        returnMap.put("FARBE3", mLedSpot);
        returnMap.put("SPRACHE", mLANGUAGE);
        returnMap.put("TSOLLTOL", mTSOLLTOL);
        returnMap.put("GAMMA", mGAMMA);
        returnMap.put("WARP", mWARP);
        returnMap.put("AC_OK", mACOK);
        returnMap.put("TEST_PG5_MIN", mTEST_PG5_MIN);
        returnMap.put("TEST_PG5_MAX", mTEST_PG5_MAX);
        returnMap.put("TEST_PG6_MIN", mTEST_PG6_MIN);
        returnMap.put("TEST_PG6_MAX", mTEST_PG6_MAX);
        returnMap.put("TEST_PG7_MIN", mTEST_PG7_MIN);
        returnMap.put("TEST_PG7_MAX", mTEST_PG7_MAX);
        returnMap.put("TEST_PG8_MIN", mTEST_PG8_MIN);
        returnMap.put("TEST_PG8_MAX", mTEST_PG8_MAX);
        returnMap.put("T_TNZ_SB", mT_TNZ_SB);
        returnMap.put("T_TNZ", mT_TNZ);
        returnMap.put("BTPOWER", mBTPOWER);
        // The space in these keys means a caller building its own map must not write
        // "LIGHTSCALE_RED".
        returnMap.put("LIGHTSCALE RED", mLIGHTSCALE_RED);
        returnMap.put("LIGHTSCALE ORANGE", mLIGHTSCALE_ORANGE);
        returnMap.put("LIGHTSCALE GREEN", mLIGHTSCALE_GREEN);
        returnMap.put("LIGHTSCALE BLUE", mLIGHTSCALE_BLUE);
        returnMap.put("LIGHTSCALE PURPLE", mLIGHTSCALE_PURPLE);
        returnMap.put("IMAX_TNZUSED", mIMAX_TNZUSED);
        returnMap.put("RLY", mRLY);
        returnMap.put("SC_FLAGS", mSC_FLAGS);
        returnMap.put("SC_DT", mSC_DT);
        returnMap.put("SC_TSTART_TM", mSC_TSTART_TM);

        return returnMap;
    }

    /**
     * This assigns fields in the order listed, unboxing each Integer. The map must hold every key
     * below with a non-null value. Otherwise unboxing throws NullPointerException at that key, the
     * fields assigned before it keep their new values, and the later ones keep their old ones.
     * Keys not listed are ignored, and a null map throws at the first get.
     */
    public void setValueMap(Map<String, Integer> incomingMap) {
        // A map from returnValueMap always satisfies the key requirement, because both methods use
        // the same set of keys.
        mTURN_ON_TIME_PRG = incomingMap.get("EINSCHALTZEIT_PRG");
        mSTANDBY = incomingMap.get("STANDBY");
        mT_MENU = incomingMap.get("T_MENU");
        mT_OFF = incomingMap.get("T_OFF");
        mT_CLEANING = incomingMap.get("T_REINIGUNG");
        mT_REPEAT = incomingMap.get("T_REPEAT");
        mT_REPEAT_DELAY = incomingMap.get("T_REPEAT_DELAY");
        mT_FF_FR_REPEAT = incomingMap.get("T_FF_FR_REPEAT");
        mT_FF_FR_DELAY = incomingMap.get("T_FF_FR_DELAY");
        mT_SHUFFLE = incomingMap.get("T_SHUFFLE");
        mT_SITSENSOR = incomingMap.get("T_SITZSENSOR");
        mT_KILL = incomingMap.get("T_KILL");
        mT_CD = incomingMap.get("T_CD");
        mFE_COLOR = incomingMap.get("FE_COLOR");
        mFE_BRIGHTNESS = incomingMap.get("FE_BRIGHTNESS");
        mFE_MP3_INDEX = incomingMap.get("FE_MP3INDEX");
        mFE_VOLUME = incomingMap.get("FE_VOL");
        mT_HIGH = incomingMap.get("T_HIGH");
        mT_HIGH_HYST = incomingMap.get("T_HIGH_HYST");
        mT_TNZ_HYST = incomingMap.get("T_TNZ_HYST");
        mIMIN_TNZ = incomingMap.get("IMIN_TNZ");
        mIMAX_TNZ = incomingMap.get("IMAX_TNZ");
        mI_TNZ_SB = incomingMap.get("I_TNZ_SB");
        mHTF1_MSB = incomingMap.get("HTF1_MSB");
        mHTF1_LSB = incomingMap.get("HTF1_LSB");
        mHTF2_MSB = incomingMap.get("HTF2_MSB");
        mHTF2_LSB = incomingMap.get("HTF2_LSB");
        mPG_AWP1 = incomingMap.get("PG_AWP1");
        mPG_AWP2 = incomingMap.get("PG_AWP2");
        mPG_TNZ = incomingMap.get("PG_TNZ");
        mPG_TNZ_SB = incomingMap.get("PG_TNZ_SB");
        mSC_T_HIGH = incomingMap.get("SC_T_HIGH");
        mSC_T_LOW = incomingMap.get("SC_T_LOW");
        mSC_T_ERROR = incomingMap.get("SC_T_ERROR");
        mSC_TIME_ERROR = incomingMap.get("SC_TIME_ERROR");
        mDIMMER = incomingMap.get("Dimmer");
        mLOGTIME = incomingMap.get("LOGTIME");
        mLOGFILES = incomingMap.get("LOGFILES");
        mTEST_PG1_MIN = incomingMap.get("TEST_PG1_MIN");
        mTEST_PG1_MAX = incomingMap.get("TEST_PG1_MAX");
        mTEST_PG2_MIN = incomingMap.get("TEST_PG2_MIN");
        mTEST_PG2_MAX = incomingMap.get("TEST_PG2_MAX");
        mTEST_PG3_MIN = incomingMap.get("TEST_PG3_MIN");
        mTEST_PG3_MAX = incomingMap.get("TEST_PG3_MAX");
        mTEST_PG4_MIN = incomingMap.get("TEST_PG4_MIN");
        mTEST_PG4_MAX = incomingMap.get("TEST_PG4_MAX");
        mTEST_RLY1_MIN = incomingMap.get("TEST_RLY1_MIN");
        mTEST_RLY1_MAX = incomingMap.get("TEST_RLY1_MAX");
        mTEST_RLY2_MIN = incomingMap.get("TEST_RLY2_MIN");
        mTEST_RLY2_MAX = incomingMap.get("TEST_RLY2_MAX");
        mTEST_RLY3_MIN = incomingMap.get("TEST_RLY3_MIN");
        mTEST_RLY3_MAX = incomingMap.get("TEST_RLY3_MAX");
        mTEST_RLY4_MIN = incomingMap.get("TEST_RLY4_MIN");
        mTEST_RLY4_MAX = incomingMap.get("TEST_RLY4_MAX");
        mREMOTESWITCH = incomingMap.get("Ferneinschaltung");
        mEMERGENCY_CALL = incomingMap.get("Notruf");
        // This must match the escaped key in returnValueMap character for character.
        mFAN = incomingMap.get("L\u00fcfter");
        mEXTIN1 = incomingMap.get("EXTIN1");
        mEXTIN2 = incomingMap.get("EXTIN2");
        mADDITIONALHEAT = incomingMap.get("Zusatzheizung");
        m_DEMOMODE = incomingMap.get("DEMO-Modus");
        mTURN_ON_TIME = incomingMap.get("EINSCHALTZEIT");
        mTURN_ON_TIME_FE = incomingMap.get("EINSCHALTZEIT_FE");
        mBT_NAME = incomingMap.get("BT_NAME");
        mAUDIO_MUX = incomingMap.get("AUDIO_MUX");
        mKAL_POWER_AWP1 = incomingMap.get("KAL_LEISTUNG_AWP1");
        mKAL_POWER_AWP2 = incomingMap.get("KAL_LEISTUNG_AWP2");
        mEXTIN3 = incomingMap.get("EXTIN3");
        mKAL_COEFFICIENT = incomingMap.get("KAL_WIRKUNGSGRAD");
        mColor1 = incomingMap.get("FARBE1");
        mColor2 = incomingMap.get("FARBE2");
        // "FARBE3" fills mLedSpot, the counterpart of the entry in returnValueMap.
        mLedSpot = incomingMap.get("FARBE3");
        mLANGUAGE = incomingMap.get("SPRACHE");
        mTSOLLTOL = incomingMap.get("TSOLLTOL");
        mGAMMA = incomingMap.get("GAMMA");
        mWARP = incomingMap.get("WARP");
        mACOK = incomingMap.get("AC_OK");
        mTEST_PG5_MIN = incomingMap.get("TEST_PG5_MIN");
        mTEST_PG5_MAX = incomingMap.get("TEST_PG5_MAX");
        mTEST_PG6_MIN = incomingMap.get("TEST_PG6_MIN");
        mTEST_PG6_MAX = incomingMap.get("TEST_PG6_MAX");
        mTEST_PG7_MIN = incomingMap.get("TEST_PG7_MIN");
        mTEST_PG7_MAX = incomingMap.get("TEST_PG7_MAX");
        mTEST_PG8_MIN = incomingMap.get("TEST_PG8_MIN");
        mTEST_PG8_MAX = incomingMap.get("TEST_PG8_MAX");
        mT_TNZ_SB = incomingMap.get("T_TNZ_SB");
        mT_TNZ = incomingMap.get("T_TNZ");
        mBTPOWER = incomingMap.get("BTPOWER");
        mLIGHTSCALE_RED = incomingMap.get("LIGHTSCALE RED");
        mLIGHTSCALE_ORANGE = incomingMap.get("LIGHTSCALE ORANGE");
        mLIGHTSCALE_GREEN = incomingMap.get("LIGHTSCALE GREEN");
        mLIGHTSCALE_BLUE = incomingMap.get("LIGHTSCALE BLUE");
        mLIGHTSCALE_PURPLE = incomingMap.get("LIGHTSCALE PURPLE");
        mIMAX_TNZUSED = incomingMap.get("IMAX_TNZUSED");
        mRLY = incomingMap.get("RLY");
        mSC_FLAGS = incomingMap.get("SC_FLAGS");
        mSC_DT = incomingMap.get("SC_DT");
        mSC_TSTART_TM = incomingMap.get("SC_TSTART_TM");
    }

    /**
     * This loads fixed defaults into part of the fields. Fields not assigned here, such as EXTIN3,
     * BT_NAME, AUDIO_MUX, the colors, LIGHTSCALE values, SC_FLAGS, the PG5-PG8 limits and MAGIC,
     * keep their current values. For example, after a reset returnValueMap().get("T_OFF") is 3000
     * and get("TEST_RLY1_MIN") is 0.
     */
    public void resetValueMap() {
        mTURN_ON_TIME_PRG = 180;
        mSTANDBY = 0;
        mT_MENU = 5;
        mT_OFF = 3000;
        mT_CLEANING = 5000;
        mT_REPEAT = 100;
        mT_REPEAT_DELAY = 750;
        mT_FF_FR_REPEAT = 300;
        mT_FF_FR_DELAY = 750;
        mT_SHUFFLE = 3000;
        mT_SITSENSOR = 60;
        mT_KILL = 10;
        mT_CD = 3000;
        mFE_COLOR = 0;
        mFE_BRIGHTNESS = 50;
        mFE_MP3_INDEX = 1;
        mFE_VOLUME = 10;
        mT_HIGH = 5500;
        mT_HIGH_HYST = 1000;
        mT_TNZ_HYST = 200;
        mIMIN_TNZ = 20;
        mIMAX_TNZ = 30;
        mI_TNZ_SB = 50;
        // These four fields are set here even though the value map does not carry them, so a reset
        // is one of only two ways to change them.
        mHTF1_REFLEX = 204;
        mHTF2_REFLEX = 204;
        mHTF3_REFLEX = 204;
        mHTF4_REFLEX = 204;
        // Only the HTF1 and HTF2 halves are zeroed; HTF3 and HTF4 keep whatever they held.
        mHTF1_MSB = 0;
        mHTF1_LSB = 0;
        mHTF2_MSB = 0;
        mHTF2_LSB = 0;
        mPG_AWP1 = 3;
        mPG_AWP2 = 12;
        mPG_TNZ = 240;
        mPG_TNZ_SB = 255;
        mSC_T_HIGH = 4550;
        mSC_T_LOW = 1000;
        mSC_T_ERROR = 300;
        mSC_TIME_ERROR = 180;
        mDIMMER = 2;
        mLOGTIME = 10;
        mLOGFILES = 5;
        mTEST_PG1_MIN = 100;
        mTEST_PG1_MAX = 500;
        mTEST_PG2_MIN = 100;
        mTEST_PG2_MAX = 500;
        mTEST_PG3_MIN = 100;
        mTEST_PG3_MAX = 500;
        mTEST_PG4_MIN = 100;
        mTEST_PG4_MAX = 500;
        // The relay test minimums reset to 0, while the PG test minimums above reset to 100; both
        // maximums are 500.
        mTEST_RLY1_MIN = 0;
        mTEST_RLY1_MAX = 500;
        mTEST_RLY2_MIN = 0;
        mTEST_RLY2_MAX = 500;
        mTEST_RLY3_MIN = 0;
        mTEST_RLY3_MAX = 500;
        mTEST_RLY4_MIN = 0;
        mTEST_RLY4_MAX = 500;
        mREMOTESWITCH = 0;
        // This field resets to 6, unlike the 0 used for the remote switch and external inputs
        // around it.
        mEMERGENCY_CALL = 6;
        mFAN = 1;
        mEXTIN1 = 0;
        mEXTIN2 = 0;
        mADDITIONALHEAT = 0;
        m_DEMOMODE = 0;
    }

    /**
     * This changes one mapped setting by copying every mapped field into a fresh map, overwriting
     * key, and writing the whole map back. The other fields are reassigned their own current
     * values, so they stay the same. For example, setSingleValue("FARBE3", 4) sets mLedSpot to 4.
     * A key setValueMap does not read, such as "HTF1_REFLEX" or a misspelt "t_menu", changes
     * nothing and reports nothing.
     */
    public void setSingleValue(String key, int value) {
        Map<String, Integer> tempMap = this.returnValueMap();
        // put replaces the boxed value already stored for a mapped key, or adds a new entry that
        // setValueMap will ignore. The int is autoboxed, so this entry is never null.
        tempMap.put(key, value);
        // A missing key cannot break this call, because tempMap came from returnValueMap, which
        // supplies every key setValueMap reads.
        this.setValueMap(tempMap);
    }
}
