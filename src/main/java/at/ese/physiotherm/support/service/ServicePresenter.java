/*
 * Connects a service screen to Bluetooth requests for a cabin and to stored cabin defaults. It
 * keeps one ServiceData in memory, refills it from responses that onSuccess sorts by tag, and
 * pushes it to the ResponseView. Choices made in the selection and checkbox dialogs collect in
 * select_update and reach the value map only through saveUserOptions, which then writes, flashes
 * and rereads the parameters. Temperature polling repeats while doTemp is true, because each
 * sensor-3 response schedules the next request.
 */
package at.ese.physiotherm.support.service;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.ese.physiotherm.support.R;
import at.ese.physiotherm.support.communication.BluetoothCommandIdentifier;
import at.ese.physiotherm.support.communication.BluetoothDeserializer;
import at.ese.physiotherm.support.communication.BluetoothSerializer;
import at.ese.physiotherm.support.communication.BluetoothUtil;
import at.ese.physiotherm.support.communication.LoadedDataObject;
import at.ese.physiotherm.support.communication.LoadingErrorWrapper;
import at.ese.physiotherm.support.communication.ResponseListener;
import at.ese.physiotherm.support.communication.ResponseView;
import at.ese.physiotherm.support.data.CabineState;
import at.ese.physiotherm.support.data.ServiceData;
import at.ese.physiotherm.support.storing.StoreUtil;

import java.util.HashMap;
import java.util.Map;

public class ServicePresenter implements ResponseListener {

    /**
     * Program name used for both channels by startProgram; startProgram1 and startProgram2 pass
     * their own literal names instead.
     */
    private static final String STANDARD_USER_PROGRAM_NAME = "00";

    /**
     * Polling flag: while true, each INFO_DATA_SENSOR3 response updates the view and queues
     * another loadTemperatures, so setting it false ends the loop after the next response.
     */
    public boolean doTemp;

    private final ResponseView<ServiceData> mResponseView;
    private ServiceData mServiceData;

    /**
     * Pending dialog choices keyed by value-map name; when a dialog opens they take precedence
     * over the stored value, and they are never cleared in this class.
     */
    private final Map<String, Integer> select_update;

    /**
     * Set by a SERVICE_SAVE_PARAMS response and cleared again by the next non-empty
     * SERVICE_READ_PARAMS response.
     */
    private boolean mSaved;

    /**
     * When true, a parameter read keeps the defaults list that came with the deserialized data
     * instead of clearing it and reloading from storage.
     */
    private boolean startUp = false;

    private TechnicalSupportFragment techsup;


    /**
     * The Context argument is not kept.
     */
    public ServicePresenter(ResponseView<ServiceData> responseView, Context con) {
        mResponseView = responseView;
        mServiceData = new ServiceData();
        doTemp = false;
        select_update = new HashMap<>();
    }

    public boolean isSave(){
        return mSaved;
    }

    public void setTNZ(int tnz){
        mServiceData.setT_TNZ(tnz);
    }

    public void setStartUp(boolean val){
        startUp = val;
    }

    /**
     * The dialog confirm handlers write hasAlreadySaved on this fragment, so it has to be set
     * before any dialog choice is confirmed.
     */
    public void setTechSup(TechnicalSupportFragment val){
        techsup = val;
    }

    public int getTNZ(){
        return mServiceData.getT_TNZ();
    }

    @Override
    public void onSuccess(LoadedDataObject successWrapper) {
        // Responses are routed by tag; tags not listed here are ignored.
        switch (successWrapper.getTag()) {

            case BluetoothCommandIdentifier.INFO_DATA_APPDATA:
                // cabin state: 0 means the cabin is off
                int state = BluetoothDeserializer.getCabineState((byte[])successWrapper.getData());
                // POWER_OFF yields afterResume(false) and every other state afterResume(true);
                // with no fragment set the response has no effect.
                if(state==CabineState.POWER_OFF) {
                    if (techsup != null)
                        techsup.afterResume(false);
                }else{
                    if (techsup != null)
                        techsup.afterResume(true);
                }
                break;
            case BluetoothCommandIdentifier.SERVICE_SAVE_PARAMS:
                mSaved = true;
                break;
            case BluetoothCommandIdentifier.SERVICE_READ_PARAMS:
                // An empty payload starts a full reload through loadParameters, so the previous
                // mServiceData stays in place until a non-empty read arrives.
                if (((byte[])successWrapper.getData()).length > 0){
                    mServiceData = BluetoothDeserializer.deserializeServiceParams((byte[])successWrapper.getData());

                    // The freshly deserialized object replaces the old one, so outside startup its
                    // defaults are cleared and refilled from storage via the CABINE_DEFAULTS chain
                    // handled below.
                    if(!startUp){
                        mServiceData.getCabineDefaults().clear();
                        StoreUtil.getInstance().loadCabineDefaults(this);
                    }

                    mResponseView.onProgress(false);
                    mResponseView.updateView(mServiceData);
                    if (mSaved) {
                        mSaved = false;
                    }
                }else{
                    loadParameters();
                }
                break;
            case BluetoothCommandIdentifier.CABINE_DEFAULTS:
                // Each non-final chain object adds one name and the final one only refreshes the
                // view; for example "ab_Sauna.json" becomes "Sauna.j", while "xx_Sauna.txt"
                // becomes "Sauna", and a name shorter than seven characters makes substring throw.
                if(!successWrapper.isLastChainObject()) {
                    String name = successWrapper.getData().toString();
                    // drop the first 3 and the last 4 characters
                    mServiceData.getCabineDefaults().add(name.substring(3,name.length()-4));
                }else{
                    mResponseView.updateView(mServiceData);
                }
                break;
            case BluetoothCommandIdentifier.INFO_DATA_SENSOR2:
                mServiceData.setTemperatures(BluetoothDeserializer.getMLXTemperatures((byte[])successWrapper.getData()));
                break;
            case BluetoothCommandIdentifier.INFO_DATA_SENSOR3:
                mServiceData.setTemperatures2(BluetoothDeserializer.getMLXTemperatures((byte[])successWrapper.getData()));
                // Refreshes the view with both sensor sets and asks for the next reading 333 ms
                // later, giving roughly three readings per second.
                if(doTemp) {
                    mResponseView.updateView(mServiceData);
                    // A Handler built without a Looper argument posts to the calling thread's
                    // looper.
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            loadTemperatures();
                        }
                    };
                    handler.postDelayed(r, 333);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Clears the in-memory defaults list and reloads it from storage; the DropBoxHandler calls
     * this after a download so the list reflects the new files.
     */
    public void updateSpinner(){

        mServiceData.getCabineDefaults().clear();
        StoreUtil.getInstance().loadCabineDefaults(this);
    }

    @Override
    public void onError(LoadingErrorWrapper errorWrapper) {
        mResponseView.showError(errorWrapper.getErrorMessage());
    }

    public void turnOnServiceMode() {
        BluetoothUtil.getInstance().turnOnServiceMode(this);
    }

    public void turnOffCabin() {
        mResponseView.onProgress(true);
        BluetoothUtil.getInstance().powerOffModule(this);
    }

    public void cancelAll() {
        BluetoothUtil.getInstance().cancelPendingRequests();
    }

    /**
     * Issues delete, load and read in that sequence; the read's response reaches the
     * SERVICE_READ_PARAMS case, which turns the progress indicator off again.
     */
    public void loadParameters() {
        mResponseView.onProgress(true);
        BluetoothUtil.getInstance().deleteParamsFile(this);
        BluetoothUtil.getInstance().loadParams(this);
        BluetoothUtil.getInstance().readParams(this);
    }

    /**
     * Same request sequence as loadParameters, but without showing progress.
     */
    public void loadParametersLight() {
        BluetoothUtil.getInstance().deleteParamsFile(this);
        BluetoothUtil.getInstance().loadParams(this);
        BluetoothUtil.getInstance().readParams(this);
    }

    /**
     * Serializes the current mServiceData, writes and flashes it, then reads back; the read
     * response ends the progress state and clears mSaved.
     */
    public void saveParameters() {
        mResponseView.onProgress(true);

        BluetoothUtil.getInstance().deleteParamsFile(this);

        BluetoothUtil.getInstance().writeParams(this, BluetoothSerializer.serializeServiceParams(mServiceData));
        BluetoothUtil.getInstance().flashParams(this);
        BluetoothUtil.getInstance().readParams(this);
    }

    /**
     * Writes and flashes without the read-back, so the view is not refreshed and progress is not
     * touched.
     */
    public void saveParametersWithoutRead() {
        BluetoothUtil.getInstance().deleteParamsFile(this);
        BluetoothUtil.getInstance().writeParams(this, BluetoothSerializer.serializeServiceParams(mServiceData));
        BluetoothUtil.getInstance().flashParams(this);
    }

    /**
     * Pending dialog choices overwrite matching keys in the caller's map, which is changed in
     * place and then becomes the value map.
     */
    public void saveUserOptions(Map<String, Integer> aUserOptions) {
        aUserOptions.putAll(select_update);
        mServiceData.setValueMap(aUserOptions);
        saveParameters();
    }


    public void loadTemperatures() {
        BluetoothUtil.getInstance().getSensorData(this);
    }

    public void checkIfCabinOff(){
        BluetoothUtil.getInstance().readAppData(this);
    }

    /**
     * Starts the standard program on channels 0 and 1 with the same name and short argument, then
     * sends the music call.
     */
    public void startProgram() {
        BluetoothUtil.getInstance().startStandardUserprogram(this, 0 , STANDARD_USER_PROGRAM_NAME, (short) 99);
        BluetoothUtil.getInstance().startStandardUserprogram(this, 1 , STANDARD_USER_PROGRAM_NAME, (short) 99);
        BluetoothUtil.getInstance().startStopMusic(this, true, 0);

    }


    public void startProgram1(){
        BluetoothUtil.getInstance().startStandardUserprogram(this, 0 , "88", (short) 0);
        BluetoothUtil.getInstance().startStopMusic(this, true, 0);

    }


    public void startProgram2(){
        BluetoothUtil.getInstance().startStandardUserprogram(this, 1 , "87", (short) 0);
        BluetoothUtil.getInstance().startStopMusic(this, true, 0);

    }


    public void stopProgram() {
        BluetoothUtil.getInstance().stopAllUserprograms(this);
        BluetoothUtil.getInstance().startStopMusic(this, true, 0);

    }

    public void stopProgramAndRead() {
            BluetoothUtil.getInstance().stopAllUserprograms(this);
            BluetoothUtil.getInstance().startStopMusic(this, true, 0);
            BluetoothUtil.getInstance().readParams(this);

    }

    public void loadSpecificDefault(String aFilename){
        StoreUtil.getInstance().loadCabineDefault(this, aFilename);
    }

    /**
     * Saves the reset value map directly; select_update is left intact, so dialogs still open on
     * pending choices and a later saveUserOptions applies them again.
     */
    public void resetToFactorySettings() {
        mServiceData.resetValueMap();
        saveParameters();
    }

    /**
     * Single-choice dialog: the preselected index is the pending choice if any, otherwise the
     * stored value, and a tap is recorded only when the confirm button follows it.
     */
    public void setSelectDialog(final Button button, final String aName, final CharSequence[] items, final TextView aTextView, final LinearLayout layout) {
        button.setOnClickListener(new View.OnClickListener() {

            boolean isClicked = false;
            int pChosenIndex;

            // the onClick method with selection buttons
            @Override
            public void onClick(View v) {
                Context con = new ContextThemeWrapper(button.getContext(),
                        R.style.AlertDialogTheme);
                final AlertDialog.Builder builder = new AlertDialog.Builder(con);
                builder.setCancelable(false);
                // The stored-value branch unboxes an Integer, so a name missing from both maps
                // throws NullPointerException here.
                final int chosenIndex = (select_update.get(aName) == null)?mServiceData.returnValueMap().get(aName):select_update.get(aName);
                builder.setSingleChoiceItems(items, chosenIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        pChosenIndex = which;
                        isClicked = true;
                    }
                });
                // The only button uses the platform "yes" label and the dialog is not cancelable;
                // confirming without a tap changes nothing.
                builder.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (isClicked) {
                            select_update.put(aName, pChosenIndex);
                            techsup.hasAlreadySaved = false;
                            aTextView.setText(items[pChosenIndex].toString());
                            button.setText(items[pChosenIndex].toString());
                            isClicked = false;
                        }
                    }
                });
                builder.setTitle(button.getContext().getResources().getString(R.string.txt_choose_small));
                builder.show();
            }
        });
    }

    /**
     * Checkbox dialog over a bitmask value in which bit i stands for items[i], preloaded from the
     * pending choice or else the stored value.
     */
    public void setCheckDialog(final Button button, final String aName, final CharSequence[] items, final TextView aTextView, final LinearLayout layout) {

        button.setOnClickListener(new View.OnClickListener() {

            boolean isClicked = false;
            int boxesChecked = 0;

            @Override
            public void onClick(View v) {
                Context con = new ContextThemeWrapper(button.getContext(),
                        R.style.AlertDialogTheme);
                AlertDialog.Builder builder = new AlertDialog.Builder(con);
                builder.setCancelable(false);
                boolean[] checkedBoxes = new boolean[items.length];
                // Converts the same source value into one flag per item, so bits at or above
                // items.length are not shown.
                boolean[] returnedBoolArr = (select_update.get(aName) == null)?toBinary(mServiceData.returnValueMap().get(aName), items.length):toBinary(select_update.get(aName), items.length);
                // start from the currently stored bits so toggling keeps the other boxes
                boxesChecked = (select_update.get(aName) == null)?mServiceData.returnValueMap().get(aName):select_update.get(aName);

                builder.setMultiChoiceItems(items, returnedBoolArr, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // For FARBE3 each toggle is applied to the LED spot at once, which casts
                        // the view and therefore needs it to be a TechnicalSupportFragment.
                        if(aName.equals("FARBE3")){
                        ((TechnicalSupportFragment) mResponseView).applyLedSpot(isChecked);
                        }
                        isClicked = true;
                        if (isChecked) {
                            // Example: boxesChecked 0b101 and checking index 1 gives 0b111;
                            // unchecking index 0 then gives 0b110.
                            boxesChecked |= 1 << which;
                        } else if ((boxesChecked & 1 << which) > 0) {
                            boxesChecked &= ~(1 << which);
                        }
                    }
                });
                builder.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (isClicked) {
                            select_update.put(aName, boxesChecked);
                            techsup.hasAlreadySaved = false;
                            // The text view gets a "0b" prefix while the button shows bare digits,
                            // so 6 appears as "0b110" and "110".
                            aTextView.setText("0b" + Integer.toBinaryString(boxesChecked));
                            button.setText("" + Integer.toBinaryString(boxesChecked));
                            isClicked = false;
                        }
                    }
                });
                builder.setTitle(button.getContext().getResources().getString(R.string.txt_choose_small));
                builder.show();
            }
        });
    }

    public Map<String, Integer> getSelectUpdateMap(){
        return select_update;
    }

    /**
     * Bit i of n becomes element i, lowest bit first; toBinary(5, 3) gives [true, false, true],
     * and higher bits are dropped.
     */
    public static boolean[] toBinary(int n, int bits) {
        boolean[] bitArray = new boolean[bits];
        for (int i = 0; i < bits; i++)
            bitArray[i] = (n & (1 << i)) != 0;
        return bitArray;
    }

}
