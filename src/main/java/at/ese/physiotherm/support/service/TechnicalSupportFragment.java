/*
 * Builds a screen of cabin parameters from one table of key, display name, unit and item type.
 * Each table row gets a collapsible block of views, and the code finds those views again through
 * computed ids. onCreateView fills the option lists, the ranges and the table, creates the
 * ServicePresenter and draws the rows. onResume asks whether the cabin is off, and afterResume
 * turns on service mode, first turning the cabin off and waiting four seconds when needed, and
 * then loads the parameters. updateView writes ServiceData into the views in display units; saving
 * validates the fields, converts them back to stored integers and hands tech_menu_update to the
 * presenter.
 */
package at.ese.physiotherm.support.service;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import at.ese.physiotherm.support.LoadingActivity;
import at.ese.physiotherm.support.MainActivity;
import at.ese.physiotherm.support.ProgressFragment;
import at.ese.physiotherm.support.R;
import at.ese.physiotherm.support.data.ServiceData;
import at.ese.physiotherm.support.listener.ExpandOnClickListener;
import at.ese.physiotherm.support.util.error.ErrorHandler;
import at.ese.physiotherm.support.widgets.CustomScrollView;

import java.util.HashMap;
import java.util.Map;

/**
 * a class, which represents the technical support fragment
 * <br />
 * this class takes the commands from the presenter and shows the values
 * all the tech-menu items are held in arrays and their views are built dynamically from them
 * <br />
 * the parameters are saved from here, select menus are loaded, and the values have minimum and maximum values
 */

public class TechnicalSupportFragment extends ProgressFragment<ServiceData> {

    /**
     * constants for the view ids of the tech-menu items
     */
    private static final int R_ID = 1337;
    /**
     * Each table row owns a block of six consecutive view ids starting at R_ID + counter, and
     * counter grows by this step for every row; the offsets below pick one view inside a block.
     * For example, the fourth row (i = 3) has counter 18, so its EditText id is R_ID + 4 + 18 and
     * its header id is R_ID + 0 + 18.
     */
    private static final int COUNTER_INCREMENT = 6;
    /**
     * Offset of the row header; onCreateView attaches an ExpandOnClickListener to the view with
     * this id.
     */
    private static final int LINEARLAYOUT_HEADER = 0;
    /**
     * Offset of the info line under the row name, where updateView and the value watcher write the
     * current value with its unit.
     */
    private static final int TEXTVIEW_INFO = 1;
    private static final int IMAGEVIEW_OPEN = 2;
    /**
     * Offset of the body view that the header listener receives; drawValue and drawSelect give it
     * to different layouts.
     */
    private static final int LINEARLAYOUT_BODY = 3;
    /**
     * Offset of a value row's EditText, read by checkFields and by the save handler.
     */
    private static final int EDITTEXT = 4;

    /**
     * SELECT_TEXTVIEW shares offset 4 with EDITTEXT. The ids cannot clash, because drawAllValues
     * draws a row either as a value row with an EditText or as a select or check row with a label,
     * depending on its single type column.
     */
    private static final int SELECT_TEXTVIEW = 4;
    /**
     * Offset of the button of a select or check row; updateView writes the current option or bit
     * pattern into it.
     */
    private static final int SELECT_BUTTON = 5;
    //this array holds all the tech-menu items: key, name, unit and item type
    private String tech_menu_values[][];
    //this hashmap saves all he values for the parameters which have changed to put them into the database
    private Map<String, Integer> tech_menu_update = new HashMap<>();
    //this is a map which has all the possible parameters for the select-menus
    private final Map<String, String[]> select_menus = new HashMap<>();
    //contains all the validation values (min and max) for the parameters
    private Map<String, int[]> validation_values = new HashMap<>();
    /**
     * Progress overlay found in onCreateView and passed to ProgressFragment through
     * setProgressBarLayout.
     */
    private RelativeLayout mProgressBarLayout;

    /**
     * The FARBE1 and FARBE2 fields, captured in drawAllValues so that applyLedSpot can enable or
     * disable them later.
     */
    private EditText mEditTextFarbe1, mEditTextFarbe2;
    /**
     * Spinner position before the latest selection. It is -1 until the first callback, which lets
     * onItemSelected skip the reload on that first callback.
     */
    private int lastDef;
    /**
     * hasAlreadySaved is true after a save, a parameter load or a fresh screen, and false once a
     * value is edited or a default file is loaded. doDropBox, once set by downloadDropBoxFiles,
     * makes afterResume and CustomTask skip loading parameters. mExpanded tracks whether the
     * parameter list is shown.
     */
    public boolean hasAlreadySaved, doDropBox, mExpanded;
    /**
     * Set by updateView when the STANDBY value goes from on to off between two updates; the next
     * save turns service mode on first and clears the flag.
     */
    private boolean standbyTurnedOff;

    private LinearLayout fatherLayout; //this is the layout in which all the other layouts are stacked
    /**
     * Static, so every instance of this fragment shares it; onCreateView replaces it each time it
     * runs, and CustomTask uses whichever presenter is current when its wait ends.
     */
    private static ServicePresenter mServicePresenter; //the presenter which does the work
    private Button mButtonSave, mButtonSave2, mButtonDropBox; //the save-buttons and the dropbox button
    /**
     * STANDBY state seen by the previous updateView; the new state is compared with it to set
     * standbyTurnedOff.
     */
    private boolean oldStandby;
    private AsyncTask<Void, Void, Void> mCustomTask; //the four-second wait after the cabin was turned off
    private Spinner mSpinnerCabineDefaults; //the spinner, which holds the cabine defaults file
    private ArrayAdapter<String> mDefaultsArrayAdapter; //the array adapter which is responsible to hold the default files
    /**
     * 0 is the "nothing selected" entry of the spinner, -1 means no selection has happened yet,
     * and 1 and above are default files.
     */
    private int defaultChosen; //which default file is chosen ATM?
    public boolean isUpdating; //are we updating our data ATM?
    private View rootBuffer; //this is our root buffer, which just holds the root-view to easily access it
    /**
     * A new DropBoxHandler is created for each download in downloadDropBoxFiles.
     */
    private DropBoxHandler db;

    /**
     * Fills every row from data.returnValueMap() by converting stored integers to display text. It
     * also records the select and check values in tech_menu_update, so a later save sends them
     * back unless they are changed. Finally it rebuilds the defaults spinner and shows the saved
     * toast when the presenter reports a save.
     */
    @Override
    public void updateView(ServiceData data) {
        // Raised before any setText below and lowered at the end, so the TextWatcher in drawValue
        // leaves hasAlreadySaved as it is while the loaded values are written.
        isUpdating = true;
        // A led spot value of 1 disables and dims the two colour fields; any other value enables
        // them at full opacity.
        if (data.getLedSpot() == 1)
            applyLedSpot(true);
        else
            applyLedSpot(false);

        String value = null;
        // Advances by COUNTER_INCREMENT for every row, whatever its type, so it stays in step with
        // the id blocks that drawAllValues assigned in the same row order.
        int counter = 0;
        for (int i = 0; i < tech_menu_values.length; i++) {
            // Each row is looked up in the value map by its key in column 0 of the table.
            Map<String, Integer> valuesBuffer = data.returnValueMap();
            if (tech_menu_values[i][3].compareTo("wert") == 0) {
                // Plain value rows, such as seconds, milliseconds or percent, show the stored
                // integer as it is: a stored 30 becomes "30".
                value = "" + valuesBuffer.get(tech_menu_values[i][0]);
                String prefix = "";
                // Temperatures, currents, voltages, KAL_WIRKUNGSGRAD and GAMMA are stored in
                // hundredths: a stored 4550 shows as 45.5, and the save handler multiplies by 100
                // again to get 4550 back.
                if (tech_menu_values[i][2].compareTo("°C") == 0 || tech_menu_values[i][2].compareTo("A") == 0 ||
                    tech_menu_values[i][2].compareTo("V") == 0 || tech_menu_values[i][0].compareTo("KAL_WIRKUNGSGRAD") == 0 ||
                    tech_menu_values[i][0].compareTo("GAMMA") == 0) {
                    value = ((Double.valueOf(valuesBuffer.get(tech_menu_values[i][0]))) / 100.0) + "";
                } else if (tech_menu_values[i][0].contains("LIGHTSCALE")) {
                    value = ((Double.valueOf(valuesBuffer.get(tech_menu_values[i][0])) / 1000.0)) + "";
                } else if (tech_menu_values[i][2].compareTo("0x") == 0) {
                    // Hex rows are left-padded with zeros to at least eight digits: 255 becomes
                    // "000000ff". A negative int such as -16777216 already gives eight digits,
                    // "ff000000".
                    value = String.format("%8s", Integer.toHexString(valuesBuffer.get(tech_menu_values[i][0]))).replace(' ', '0');
                    prefix = "0x";
                } else if (tech_menu_values[i][2].compareTo("0b") == 0) {
                    // Binary rows are left-padded to at least eight digits: 5 becomes "00000101".
                    // Values with set bits above bit 7 keep their full length, up to 32 digits for
                    // a negative int.
                    value = String.format("%8s", Integer.toBinaryString(valuesBuffer.get(tech_menu_values[i][0]))).replace(' ', '0');
                    prefix = "0b";
                }
                //set all the texts to the views corresponding to the tech-menu item
                TextView textView = (TextView) rootBuffer.findViewById(R_ID + TEXTVIEW_INFO + counter);
                // The info line puts the unit after the number, except on hex and binary rows,
                // where the prefix goes in front: "45.5 °C" versus "0x000000ff ".
                if (tech_menu_values[i][2].compareTo("0x") != 0 && tech_menu_values[i][2].compareTo("0b") != 0) {
                    textView.setText(value + " " + tech_menu_values[i][2]);
                } else
                    textView.setText(prefix + value + " ");
                EditText editText = (EditText) rootBuffer.findViewById(R_ID + EDITTEXT + counter);
                // Setting the field fires its afterTextChanged, which writes the info line again
                // in the same format, so both writes agree.
                editText.setText(value);
            }
            // Select rows use the stored value as an index into the row's option array, so it must
            // lie between 0 and the array length minus one. A stored 2, for example, puts the
            // third option into both the info line and the button.
            if (tech_menu_values[i][3].compareTo("select") == 0) {
                TextView textView = (TextView) rootBuffer.findViewById(R_ID + TEXTVIEW_INFO + counter);
                textView.setText(select_menus.get(tech_menu_values[i][0])[valuesBuffer.get(tech_menu_values[i][0])]);
                String[] options = select_menus.get(tech_menu_values[i][0]);
                int selected = valuesBuffer.get(tech_menu_values[i][0]);
                textView = (TextView) rootBuffer.findViewById(R_ID + SELECT_BUTTON + counter);
                textView.setText(options[selected]);
                // Stored so that a save sends the loaded index back when the user has left this
                // row alone.
                tech_menu_update.put(tech_menu_values[i][0], selected);
            }
            // Check rows show the value as unpadded bits: a stored 5 gives "0b101" in the info
            // line and "101" on the button.
            if (tech_menu_values[i][3].compareTo("check") == 0) {
                TextView textView = (TextView) rootBuffer.findViewById(R_ID + TEXTVIEW_INFO + counter);
                textView.setText("0b" + Integer.toBinaryString(valuesBuffer.get(tech_menu_values[i][0])));
                textView = (TextView) rootBuffer.findViewById(R_ID + SELECT_BUTTON + counter);
                textView.setText(Integer.toBinaryString(valuesBuffer.get(tech_menu_values[i][0])) + "");
                tech_menu_update.put(tech_menu_values[i][0], valuesBuffer.get(tech_menu_values[i][0]));


                // For STANDBY only, "on" means the value shifted right by two is positive. For a
                // non-negative value that means a bit from bit 2 upward is set: 4 counts as on, 3
                // as off, and any negative value counts as off.
                if (tech_menu_values[i][0].compareTo("STANDBY") == 0) {
                    boolean newStandby;
                    if ((valuesBuffer.get(tech_menu_values[i][0]) >> 2) > 0)
                        newStandby = true;
                    else
                        newStandby = false;
                    // Only an on-to-off change sets the flag. Any other pair clears it, so a later
                    // update without that change also clears a pending flag that no save has
                    // consumed yet.
                    if (oldStandby && !newStandby)
                        standbyTurnedOff = true;
                    else
                        standbyTurnedOff = false;
                    oldStandby = newStandby;
                }

            }

            counter += COUNTER_INCREMENT;

        }

        // The spinner list is rebuilt on every update: position 0 is the "nothing selected" entry
        // and the cabin's default files follow it, so a file's spinner position is its list index
        // plus one.
        mDefaultsArrayAdapter.clear();
        mDefaultsArrayAdapter.add(getResources().getString(R.string.name_nothing_selected));
        mDefaultsArrayAdapter.addAll(data.getCabineDefaults());
        mDefaultsArrayAdapter.notifyDataSetChanged();

        // The saved toast appears only when the presenter reports through isSave that this update
        // follows a save.
        if (mServicePresenter.isSave())
            Toast.makeText(getContext(), getResources().getString(R.string.txt_saved), Toast.LENGTH_LONG).show();
        isUpdating = false;
    }

    /**
     * prints a error message
     *
     * @param error
     */
    @Override
    public void showError(String error) {
        // The error is matched against the connection failure text by exact string comparison.
        // That error shows a toast with the restart notice and restarts the app through
        // ErrorHandler one second later; any other error shows only a toast.
        if (error.compareTo(getResources().getString(R.string.info_connection_failure)) == 0) {
            //on a connection failure the app gets restarted
            Toast.makeText(getContext(), error + "\n\n" + getResources().getString(R.string.misc_force_restart), Toast.LENGTH_LONG).show();
            // The Handler is bound to the calling thread's looper, and the restart runs on it
            // after 1000 ms.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ErrorHandler.restart(getContext());
                }
            }, 1000);
        } else
            Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
    }

    /**
     * called when we want to wait for an event
     *
     * @param progress
     */
    @Override
    public void onProgress(boolean progress) {
        ((LoadingActivity) getActivity()).setLoading(!progress);
        // The activity's loading flag has just been set to the opposite of progress;
        // ProgressFragment then receives the unchanged value.
        super.onProgress(progress);
    }

    /**
     * little helper method which converts dp to pixels
     *
     * @param dp
     * @return
     */
    public int dpToInt(int dp) {
        // Multiplies dp by the display density and truncates the result: 8 dp at density 1.5 gives
        // 12 px, and 1 dp at density 1.5 gives 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    /**
     * here we initialize the most important variables and build the views
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ((MainActivity) getActivity()).fragState = 1;
        // These flags are reset each time the views are rebuilt, so a recreated screen starts with
        // no default chosen, no DropBox download, a collapsed list and no pending standby change.
        defaultChosen = -1;
        doDropBox = false;
        mExpanded = false;
        standbyTurnedOff = false;
        oldStandby = false;

        View rootView = inflater.inflate(R.layout.fragment_technical_support, container, false);

        // Order matters here. The option lists and the parameter table must exist, and the
        // presenter must be created, before drawAllValues runs, because drawSelect reads
        // select_menus and hands each button to mServicePresenter.
        initializeSelectMenus(select_menus);
        initializeValidationValues(validation_values);
        initializeParameters();
        mServicePresenter = new ServicePresenter(this, getActivity());

        drawAllValues(tech_menu_values, rootView); //draws all the tech-menu items

        //set the custom scroll view
        CustomScrollView scrollView = (CustomScrollView) rootView.findViewById(R.id.scrollview_all);
        // The scroll view that holds the parameter list is passed to ProgressFragment.
        setCustomScrollView(scrollView);

        ((LoadingActivity) getActivity()).setLoading(true);
        mProgressBarLayout = (RelativeLayout) rootView.findViewById(R.id.relativelayout_progress);
        // The overlay is registered with ProgressFragment before any progress is shown in
        // onResume.
        setProgressBarLayout(mProgressBarLayout);

        //spinner
        mSpinnerCabineDefaults = (Spinner) rootView.findViewById(R.id.spinner_cabine_defaults);
        mSpinnerCabineDefaults.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 after an earlier selection reloads the cabin's own parameters and
                // counts as saved. Position 0 on the first callback, while lastDef is still -1,
                // loads nothing. Any position of 1 or more loads that default file by its spinner
                // text and marks the screen unsaved.
                lastDef = defaultChosen;
                defaultChosen = position;
                if (defaultChosen == 0 && lastDef != -1) {
                    hasAlreadySaved = true;
                    mServicePresenter.loadParameters(); //reload the parameter of the cabine, reset the defaults
                } else if (defaultChosen != 0) {
                    if (defaultChosen >= 1) {
                        hasAlreadySaved = false;
                        // The adapter item at this position is the file name, because updateView
                        // put the placeholder at 0 and the files after it.
                        mServicePresenter.loadSpecificDefault(mDefaultsArrayAdapter.getItem(defaultChosen));
                        Toast.makeText(getActivity(), getResources().getString(R.string.text_params_updated), Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(getActivity(), getResources().getString(R.string.text_bin_files_error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //save
        mButtonSave = (Button) rootView.findViewById(R.id.button_save);
        mButtonSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Runs only when checkFields passes, and checkFields reports any field that does
                // not parse, so every value field parses here as well. The map already holds the
                // select and check values from updateView; this loop adds or overwrites the value
                // rows before the whole map is sent.
                if (checkFields()) {
                    hasAlreadySaved = true;
                    Double tempVal;
                    // Advances for every row, including select and check rows, so the EditText ids
                    // match the blocks drawn in the same order.
                    int counter = 0;
                    for (int i = 0; i < tech_menu_values.length; i++) {
                        if (tech_menu_values[i][3].compareTo("wert") == 0) {
                            EditText editBuffer = (EditText) rootView.findViewById(R_ID + EDITTEXT + counter);
                            if (tech_menu_values[i][2].compareTo("0x") == 0) {
                                // Hex and binary entries are read as long so that eight-digit
                                // values above the int range parse; the int cast keeps their 32
                                // bits, so ff000000 is stored as the int it shows.
                                tempVal = (double) (int) Long.parseLong(editBuffer.getText().toString(), 16);
                            } else if (tech_menu_values[i][2].compareTo("0b") == 0) {
                                tempVal = (double) (int) Long.parseLong(editBuffer.getText().toString(), 2);
                            } else {
                                tempVal = Double.parseDouble(editBuffer.getText().toString());
                            }

                            // Same scaling as in checkFields and the reverse of updateView: "45.5"
                            // on a °C row becomes 4550, and "0.5" on a GAMMA row becomes 50.
                            if (tech_menu_values[i][2].compareTo("°C") == 0 || tech_menu_values[i][2].compareTo("A") == 0 ||
                                    tech_menu_values[i][2].compareTo("V") == 0 || tech_menu_values[i][0].compareTo("KAL_WIRKUNGSGRAD") == 0 ||
                                    tech_menu_values[i][0].compareTo("GAMMA") == 0) {
                                tempVal = tempVal * 100;
                            }
                            // LIGHTSCALE keys are multiplied by 1000: "0.75" becomes 750.
                            if (tech_menu_values[i][0].contains("LIGHTSCALE"))
                                tempVal = tempVal * 1000;
                            // Rounded, so 0.29 (28.999... after scaling) is stored as 29 again.
                            int storedValue = (int) Math.round(tempVal);
                            tech_menu_update.put(tech_menu_values[i][0], storedValue);
                        }
                        counter += COUNTER_INCREMENT;
                    }
                    // When the STANDBY value went from on to off in the last update, service mode
                    // is turned on again before the values are sent, and the flag is cleared so
                    // the next save sends only the values.
                    if (standbyTurnedOff) {
                        mServicePresenter.turnOnServiceMode();
                        mServicePresenter.saveUserOptions(tech_menu_update);
                        standbyTurnedOff = false;
                    } else
                        mServicePresenter.saveUserOptions(tech_menu_update);
                }
            }
        });

        //a second save button at the end of the list
        mButtonSave2 = (Button) rootView.findViewById(R.id.button_save2);
        mButtonSave2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second button at the end of the list runs the first button's handler
                // exactly, including its validation and the standby step.
                mButtonSave.callOnClick();
            }
        });

        //the DropBox
        mButtonDropBox = (Button) rootView.findViewById(R.id.button_dropbox);
        mButtonDropBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // downloadDropBoxFiles shows progress and sets doDropBox before the download
                // starts.
                downloadDropBoxFiles();
            }
        });

        //set listeners for all the values here
        int counter = 0;
        // The header of every row, found through the same id block, gets an ExpandOnClickListener
        // with that row's body view and chevron image. This needs drawAllValues to have run, since
        // the ids come from the views it created.
        for (int i = 0; i < tech_menu_values.length; i++) {
            LinearLayout header = (LinearLayout) rootView.findViewById(R_ID + LINEARLAYOUT_HEADER + counter);
            header.setOnClickListener(new ExpandOnClickListener(rootView.findViewById(R_ID + LINEARLAYOUT_BODY + counter), false, (ImageView) rootView.findViewById(R_ID + IMAGEVIEW_OPEN + counter), true));
            counter += COUNTER_INCREMENT;
        }
        // The list layout to which drawValue and drawSelect appended the rows. It starts hidden,
        // together with the second save button, until the fold-out header is tapped.
        fatherLayout = (LinearLayout) rootView.findViewById(R.id.testtest);
        fatherLayout.setVisibility(View.GONE);
        mButtonSave2.setVisibility(View.GONE);

        final ImageView klappeImage = (ImageView) rootView.findViewById(R.id.imageview_klappe);
        LinearLayout layoutKlappe = (LinearLayout) rootView.findViewById(R.id.layout_klappe);
        final TextView textKlappe = (TextView) rootView.findViewById(R.id.text_klappe);
        layoutKlappe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips mExpanded and then shows or hides the list and the second save
                // button, swapping the chevron and the label. Nothing visible changes if the
                // chevron image was not found, although mExpanded still flips.
                mExpanded = !mExpanded;
                if (klappeImage != null) {
                    if (mExpanded) {
                        klappeImage.setImageResource(R.drawable.ic_chevron_up_orange_18dp);
                        textKlappe.setText(getResources().getString(R.string.name_drop_up));
                        fatherLayout.setVisibility(View.VISIBLE);
                        mButtonSave2.setVisibility(View.VISIBLE);
                    } else {
                        klappeImage.setImageResource(R.drawable.ic_chevron_down_orange_18dp);
                        textKlappe.setText(getResources().getString(R.string.name_drop_down));
                        fatherLayout.setVisibility(View.GONE);
                        mButtonSave2.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Kept so that updateView and checkFields can look views up by id after onCreateView has
        // returned.
        rootBuffer = rootView;
        return rootView;
    }

    /**
     * called when we must download the files from the cabine
     */
    public void downloadDropBoxFiles() {
        // Progress is shown and doDropBox set before the download, so from then on afterResume and
        // CustomTask skip loading parameters, until onCreateView resets the flag.
        onProgress(true);
        doDropBox = true;
        // The handler gets this fragment and the presenter, and a fresh instance is made for each
        // download.
        db = new DropBoxHandler(this, mServicePresenter);
        db.downloadFiles();
    }

    /**
     * sets up the defaults spinner and hides the parameter list
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapter is created here, after onCreateView has found the spinner, and updateView
        // clears and refills it, so updateView depends on this method having run.
        mDefaultsArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.my_spinner);
        mDefaultsArrayAdapter.setDropDownViewResource(R.layout.my_spinner);
        mSpinnerCabineDefaults.setAdapter(mDefaultsArrayAdapter);
        fatherLayout.setVisibility(View.GONE);
        mButtonSave2.setVisibility(View.GONE);
        // The freshly created screen counts as saved.
        hasAlreadySaved = true;
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * A wait still running when the screen goes is cancelled, so it does not reach the gone screen.
     */
    @Override
    public void onDestroy() {
        // mCustomTask stays null unless afterResume started the four-second wait.
        if (mCustomTask != null) {
            mCustomTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * asks the presenter whether the cabin is off, the answer arrives in afterResume
     */
    @Override
    public void onResume() {
        super.onResume();
        onProgress(true);
        // The presenter gets this fragment before it is asked about the cabin; the answer comes
        // back through afterResume.
        mServicePresenter.setTechSup(this);
        mServicePresenter.checkIfCabinOff();
    }

    /**
     * called after onResume
     * it basically, turns on the service mode and may turn of the cabine
     *
     * @param cabinOff
     */
    public void afterResume(boolean cabinOff) {
        // When cabinOff is true, the presenter turns the cabin off, and CustomTask runs the
        // remaining steps after four seconds. Otherwise the same steps run at once.
        if (cabinOff) {
            mServicePresenter.turnOffCabin();
            mCustomTask = new CustomTask().execute((Void[]) null);
        } else {
            mServicePresenter.turnOnServiceMode();

            // While a DropBox download is running, nothing is loaded. Otherwise a chosen default
            // file (position 1 or more) is kept and only the progress is cleared, while no
            // selection (-1) or the placeholder (0) reloads the cabin's parameters and marks the
            // screen saved.
            if (!doDropBox) {
                if (defaultChosen != 0 && defaultChosen != -1) {
                    //a default file is chosen, keep its values
                    onProgress(false);
                } else {
                    hasAlreadySaved = true;
                    mServicePresenter.loadParameters();
                }
            }
        }
    }

    /**
     * validates all value fields and shows a toast listing the invalid ones
     *
     * @return
     */
    private boolean checkFields() {
        // Checks every value row in table order and collects all failures instead of stopping at
        // the first one. A field fails when it is empty, does not parse, or is outside its range
        // after conversion to stored units.
        int counter = 0;
        boolean error = false;
        StringBuilder errorMsg = new StringBuilder();
        for (int i = 0; i < tech_menu_values.length; i++) {
            if (tech_menu_values[i][3].compareTo("wert") == 0) {
                int wert = 0;
                EditText editBuffer = (EditText) rootBuffer.findViewById(R_ID + EDITTEXT + counter);
                String buffername = editBuffer.getText().toString();
                // Stays 0.0 for an empty field; the empty text itself raises the error below.
                Double tempVal = 0.0;
                if (!buffername.isEmpty()) {
                    // Text that is no number, such as a lone minus sign, is reported like an
                    // empty field.
                    try {
                        if (tech_menu_values[i][2].compareTo("0x") == 0)
                            tempVal = (double) (int) Long.parseLong(buffername, 16);
                        else if (tech_menu_values[i][2].compareTo("0b") == 0)
                            tempVal = (double) (int) Long.parseLong(buffername, 2);
                        else
                            tempVal = Double.parseDouble(buffername);
                    } catch (NumberFormatException e) {
                        buffername = "";
                    }
                }
                // Scaled exactly as in the save handler, so the range is compared in stored units:
                // "45.5" on T_HIGH becomes 4550, which lies within 3000 to 6000.
                if (tech_menu_values[i][2].compareTo("°C") == 0 || tech_menu_values[i][2].compareTo("A") == 0 ||
                        tech_menu_values[i][2].compareTo("V") == 0 || tech_menu_values[i][0].compareTo("KAL_WIRKUNGSGRAD") == 0 ||
                        tech_menu_values[i][0].compareTo("GAMMA") == 0) {
                    tempVal = tempVal * 100;
                }

                if (tech_menu_values[i][0].contains("LIGHTSCALE"))
                    tempVal = tempVal * 1000;

                // Rounded like the save handler, so the value checked here is the value that would
                // be stored.
                wert = (int) Math.round(tempVal);

                // compVal is indexed without a check, so every value row in the table needs an
                // entry in validation_values.
                int compVal[] = validation_values.get(tech_menu_values[i][0]);
                if (buffername.isEmpty() || wert < compVal[0] || wert > compVal[1]) {
                    error = true;
                    // The message gives the range back in display units: T_HIGH's 3000 to 6000
                    // reads "30.0 - 60.0 °C", a LIGHTSCALE range of 0 to 1000 reads "0.0 - 1.0",
                    // and other rows show the raw bounds with their unit.
                    if (tech_menu_values[i][2].compareTo("°C") == 0 || tech_menu_values[i][2].compareTo("A") == 0 ||
                            tech_menu_values[i][2].compareTo("V") == 0 || tech_menu_values[i][0].compareTo("KAL_WIRKUNGSGRAD") == 0 ||
                            tech_menu_values[i][0].compareTo("GAMMA") == 0) {
                        errorMsg.append(tech_menu_values[i][1] + "\n" + getContext().getResources().getString(R.string.txt_valid_parameters) + ": " + compVal[0] / 100.0 + " - " + compVal[1] / 100.0 + " " + tech_menu_values[i][2]);
                    } else if (tech_menu_values[i][0].contains("LIGHTSCALE"))
                        errorMsg.append(tech_menu_values[i][1] + "\n" + getContext().getResources().getString(R.string.txt_valid_parameters) + ": " + compVal[0] / 1000.0 + " - " + compVal[1] / 1000.0 + " " + tech_menu_values[i][2]);
                    else
                        errorMsg.append(tech_menu_values[i][1] + "\n" + getContext().getResources().getString(R.string.txt_valid_parameters) + ": " + compVal[0] + " - " + compVal[1] + " " + tech_menu_values[i][2]);

                    errorMsg.append("\n\n");
                }
            }
            // Advances for every row so the EditText ids match the blocks drawn in the same order.
            counter += COUNTER_INCREMENT;
        }
        // All failing rows appear in one long toast, each with its name and allowed range,
        // separated by blank lines.
        if (error) {
            Toast.makeText(getActivity(), errorMsg.toString(), Toast.LENGTH_LONG).show();
        }
        return !error;
    }

    /**
     * creates the views for all the tech-menu items programmatically
     * and stacks them together in the scroll view
     *
     * @param values
     * @param rootView
     */
    private void drawAllValues(String[][] values, View rootView) {
        // Rows are drawn in table order, so the list on screen follows tech_menu_values, and each
        // row gets the id block starting at R_ID + counter.
        int counter = 0;
        EditText editText;
        for (int i = 0; i < values.length; i++) {
            // Only value items return an EditText; the two colour fields are kept so applyLedSpot
            // can disable them.
            if (values[i][3].compareTo("wert") == 0) {
                editText = drawValue(rootView, values[i][1], values[i][2], counter);
                if (values[i][0].equals("FARBE1")) {
                    mEditTextFarbe1 = editText;

                } else if (values[i][0].equals("FARBE2")) {
                    mEditTextFarbe2 = editText;

                }
            }
            // Select and check rows share one layout; the check flag only decides which dialog
            // setup the presenter receives.
            if (values[i][3].compareTo("select") == 0 || values[i][3].compareTo("check") == 0) {
                boolean doDialogCheck = (values[i][3].compareTo("check") == 0);
                drawSelect(rootView, values[i][0], values[i][1], values[i][2], counter, doDialogCheck);
            }
            // Advances for every row, so the id blocks match the counters that updateView,
            // checkFields and the save handler compute.
            counter += COUNTER_INCREMENT;
        }
    }

    /**
     * Builds one value row and appends it, followed by a divider, to the list layout. The row has
     * a header with the bold name, the info line and a chevron, and below it a body with the
     * EditText and a unit label. The header, info line, chevron, inner content layout and EditText
     * get ids from the row's block, and the EditText is returned.
     */
    private EditText drawValue(View rootview, String bufferString, String einheit, int counter) {
        final EditText value;

        //Creating head linear layout, containing an empty spacer layout and the layout with the header and the body
        LinearLayout head_linear_layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams head_linear_layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        head_linear_layout.setLayoutParams(head_linear_layout_params);
        head_linear_layout.setOrientation(LinearLayout.HORIZONTAL);

        //linear text layout
        LinearLayout linearLayout_linear_layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams linearLayout_linear_layout_params = new LinearLayout.LayoutParams(dpToInt(0), LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout_linear_layout_params.weight = 0.16f;
        linearLayout_linear_layout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout_linear_layout.setLayoutParams(linearLayout_linear_layout_params);
        linearLayout_linear_layout.setOrientation(LinearLayout.VERTICAL);


        //icon linear layout
        LinearLayout icon_linear_layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams icon_linear_layout_params = new LinearLayout.LayoutParams(dpToInt(0), LinearLayout.LayoutParams.WRAP_CONTENT);
        icon_linear_layout_params.weight = 0.8f;
        icon_linear_layout.setLayoutParams(icon_linear_layout_params);
        icon_linear_layout.setOrientation(LinearLayout.VERTICAL);

        //head container of the item
        LinearLayout head_container_layout = new LinearLayout(getContext());
        // This id is where onCreateView attaches the expand listener.
        head_container_layout.setId(R_ID + LINEARLAYOUT_HEADER + counter);
        LinearLayout.LayoutParams head_container_layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        head_container_layout.setLayoutParams(head_container_layout_params);
        head_container_layout.setOrientation(LinearLayout.HORIZONTAL);

        //linear text layout
        LinearLayout content_linear_layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams content_linear_layout_params = new LinearLayout.LayoutParams(dpToInt(0), LinearLayout.LayoutParams.WRAP_CONTENT);
        content_linear_layout_params.weight = 0.8f;
        content_linear_layout.setLayoutParams(content_linear_layout_params);
        content_linear_layout.setOrientation(LinearLayout.VERTICAL);

        //define the view
        TextView head = new TextView(getContext());
        head.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        head.setText(bufferString);
        head.setTextColor(ContextCompat.getColor(getContext(), R.color.brown));
        head.setTypeface(null, Typeface.BOLD);
        head.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium_size));

        TextView infotext = new TextView(getContext());
        infotext.setId(R_ID + TEXTVIEW_INFO + counter);
        infotext.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        infotext.setText(R.string.default_empty);
        infotext.setTextColor(ContextCompat.getColor(getContext(), R.color.brown));
        infotext.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_size));
        infotext.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));

        ImageView image = new ImageView(getContext());
        image.setId(R_ID + IMAGEVIEW_OPEN + counter);
        LinearLayout.LayoutParams image_params = new LinearLayout.LayoutParams(dpToInt(0), LinearLayout.LayoutParams.WRAP_CONTENT);
        image_params.gravity = (Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        image_params.weight = 0.2f;
        image.setLayoutParams(image_params);
        image.setImageResource(R.drawable.ic_chevron_down_orange_18dp);

        //body container
        LinearLayout body_container_layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams body_container_layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        body_container_layout_params.topMargin = dpToInt(8);
        body_container_layout.setLayoutParams(body_container_layout_params);
        body_container_layout.setOrientation(LinearLayout.VERTICAL);

        //body container text area
        LinearLayout content_layout = new LinearLayout(getContext());
        // Here the body id goes on the inner content layout, while drawSelect puts it on the outer
        // body container.
        content_layout.setId(R_ID + LINEARLAYOUT_BODY + counter);
        LinearLayout.LayoutParams content_layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        content_layout_params.topMargin = dpToInt(8);
        content_layout_params.leftMargin = dpToInt(0);
        content_layout.setPadding(dpToInt(0), (int) getResources().getDimension(R.dimen.activity_vertical_margin), dpToInt(64), (int) getResources().getDimension(R.dimen.activity_vertical_margin));
        content_layout.setLayoutParams(content_layout_params);
        content_layout.setOrientation(LinearLayout.HORIZONTAL);


        value = new EditText(getContext());
        value.setId(R_ID + EDITTEXT + counter);
        LinearLayout.LayoutParams editTextparams = new LinearLayout.LayoutParams(dpToInt(0), LinearLayout.LayoutParams.WRAP_CONTENT);
        editTextparams.weight = .8f;
        // The later setInputType and setHint calls replace these first ones, so the field takes
        // signed decimal numbers and shows the row name as its hint.
        value.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        value.setHint(R.string.txt_turn_on_time);
        value.setTextColor(ContextCompat.getColor(getContext(), R.color.brown));
        value.setHintTextColor(ContextCompat.getColor(getContext(), R.color.light_brown));
        value.setBackgroundResource(R.drawable.custom_orange_textview);
        value.setLayoutParams(editTextparams);
        value.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_size));
        value.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        value.setHint(bufferString);
        value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        value.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Pressing done marks the screen unsaved; returning false leaves the keyboard's default
        // handling of the action in place.
        value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hasAlreadySaved = false;
                }
                return false;
            }
        });
        value.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Edits by the user mark the screen unsaved, but text written by updateView does
                // not, because isUpdating is true at that time.
                if (!isUpdating)
                    hasAlreadySaved = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the field into the info line: "45.5" on a °C row shows "45.5 °C", "ff"
                // on a hex row shows "0xff ", and an empty field shows "-".
                if (!s.toString().isEmpty())
                    if (einheit.compareTo("0x") != 0 && einheit.compareTo("0b") != 0)
                        infotext.setText(s.toString() + " " + einheit);
                    else
                        infotext.setText(einheit + s.toString() + " ");
                else
                    infotext.setText("-");
            }
        });

        TextView unit = new TextView(getContext());
        LinearLayout.LayoutParams unit_params = new LinearLayout.LayoutParams(dpToInt(0), LinearLayout.LayoutParams.WRAP_CONTENT);
        unit_params.weight = 0.2f;
        unit.setGravity(Gravity.END);
        unit.setLayoutParams(unit_params);
        // Hex and binary rows get a blank unit label, since their prefix already leads the info
        // line.
        if (einheit.compareTo("0x") != 0 && einheit.compareTo("0b") != 0)
            unit.setText(einheit);
        else
            unit.setText(" ");
        unit.setTextColor(ContextCompat.getColor(getContext(), R.color.brown));
        unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_size));
        unit.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));


        //Creating splitter
        View splitter = new View(getContext());
        // A divider one dp high, with 10 dp above it and 16 dp below it, separates this row from
        // the next.
        LinearLayout.LayoutParams splitter_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToInt(1));
        splitter_params.topMargin = dpToInt(10);
        splitter_params.bottomMargin = dpToInt(16);
        splitter.setLayoutParams(splitter_params);
        splitter.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.light_orange));

        //Adding elements to parents
        content_layout.addView(value);
        content_layout.addView(unit);
        body_container_layout.addView(content_layout);
        content_linear_layout.addView(head);
        content_linear_layout.addView(infotext);
        head_container_layout.addView(content_linear_layout);
        head_container_layout.addView(image);
        linearLayout_linear_layout.addView(head_container_layout);
        linearLayout_linear_layout.addView(body_container_layout);
        head_linear_layout.addView(icon_linear_layout);
        head_linear_layout.addView(linearLayout_linear_layout);

        // Rows are appended to the list layout in the order drawAllValues calls this method.
        LinearLayout parameterList = (LinearLayout) rootview.findViewById(R.id.testtest);
        parameterList.addView(head_linear_layout);
        parameterList.addView(splitter);

        return value;
    }

    /**
     * here everything gets drawn again, but now it's a basic select item
     *
     * @param rootview
     * @param values
     * @param bufferString
     * @param einheit
     * @param counter
     * @param check
     */
    private void drawSelect(View rootview, final String values, String bufferString, String einheit, int counter, boolean check) {
        //Creating head linear layout, containing an empty spacer layout and the layout with the header and the body
        LinearLayout head_linear_layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams head_linear_layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        head_linear_layout.setLayoutParams(head_linear_layout_params);
        head_linear_layout.setOrientation(LinearLayout.HORIZONTAL);

        //linear text layout
        LinearLayout linearLayout_linear_layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams linearLayout_linear_layout_params = new LinearLayout.LayoutParams(dpToInt(0), LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout_linear_layout_params.weight = .16f;
        linearLayout_linear_layout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout_linear_layout.setLayoutParams(linearLayout_linear_layout_params);
        linearLayout_linear_layout.setOrientation(LinearLayout.VERTICAL);


        //icon linear layout
        LinearLayout icon_linear_layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams icon_linear_layout_params = new LinearLayout.LayoutParams(dpToInt(0), LinearLayout.LayoutParams.WRAP_CONTENT);
        icon_linear_layout_params.weight = 0.8f;
        icon_linear_layout.setLayoutParams(icon_linear_layout_params);
        icon_linear_layout.setOrientation(LinearLayout.VERTICAL);

        //head container of the item
        LinearLayout head_container_layout = new LinearLayout(getContext());
        // This id is where onCreateView attaches the expand listener.
        head_container_layout.setId(R_ID + LINEARLAYOUT_HEADER + counter);
        LinearLayout.LayoutParams head_container_layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        head_container_layout.setLayoutParams(head_container_layout_params);
        head_container_layout.setOrientation(LinearLayout.HORIZONTAL);

        //linear text layout
        LinearLayout content_linear_layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams content_linear_layout_params = new LinearLayout.LayoutParams(dpToInt(0), LinearLayout.LayoutParams.WRAP_CONTENT);
        content_linear_layout_params.weight = 0.8f;
        content_linear_layout.setLayoutParams(content_linear_layout_params);
        content_linear_layout.setOrientation(LinearLayout.VERTICAL);

        //define the view
        TextView head = new TextView(getContext());
        head.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        head.setText(bufferString);
        head.setTextColor(ContextCompat.getColor(getContext(), R.color.brown));
        head.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium_size));
        head.setTypeface(null, Typeface.BOLD);

        TextView infotext = new TextView(getContext());
        infotext.setId(R_ID + TEXTVIEW_INFO + counter);
        infotext.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        infotext.setText(R.string.default_empty);
        infotext.setTextColor(ContextCompat.getColor(getContext(), R.color.brown));
        infotext.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_size));
        infotext.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));

        ImageView image = new ImageView(getContext());
        image.setId(R_ID + IMAGEVIEW_OPEN + counter);
        LinearLayout.LayoutParams image_params = new LinearLayout.LayoutParams(dpToInt(0), LinearLayout.LayoutParams.WRAP_CONTENT);
        image_params.gravity = (Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        image_params.weight = 0.2f;
        image.setLayoutParams(image_params);
        image.setImageResource(R.drawable.ic_chevron_down_orange_18dp);

        //body container
        final LinearLayout body_container_layout = new LinearLayout(getContext());
        // Unlike drawValue, the body id goes on this outer container, so the expand listener
        // receives the whole body.
        body_container_layout.setId(R_ID + LINEARLAYOUT_BODY + counter);
        LinearLayout.LayoutParams body_container_layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        body_container_layout_params.topMargin = dpToInt(8);
        body_container_layout.setLayoutParams(body_container_layout_params);
        body_container_layout.setOrientation(LinearLayout.VERTICAL);

        //body container text area
        LinearLayout content_layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams content_layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        content_layout.setPadding(dpToInt(0), (int) getResources().getDimension(R.dimen.activity_vertical_margin), (int) getResources().getDimension(R.dimen.activity_horizontal_margin), (int) getResources().getDimension(R.dimen.activity_vertical_margin));
        content_layout.setLayoutParams(content_layout_params);
        content_layout.setOrientation(LinearLayout.HORIZONTAL);

        // The left label shows the row name next to the button.
        TextView currentval = new TextView(getContext());
        currentval.setId(R_ID + SELECT_TEXTVIEW + counter);
        LinearLayout.LayoutParams currentval_params = new LinearLayout.LayoutParams(dpToInt(0), LinearLayout.LayoutParams.WRAP_CONTENT);
        currentval_params.weight = 0.5f;
        currentval.setPadding(dpToInt(0), dpToInt(2), dpToInt(0), dpToInt(0));
        currentval.setText(bufferString);
        currentval.setTextColor(ContextCompat.getColor(getContext(), R.color.brown));
        currentval.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_size));
        currentval.setLayoutParams(currentval_params);
        currentval.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        // The button reads "FAIL" until updateView writes the current option or bit pattern into
        // it through its SELECT_BUTTON id.
        Button newval = new Button(getContext());
        newval.setId(R_ID + SELECT_BUTTON + counter);
        LinearLayout.LayoutParams currentval2_params = new LinearLayout.LayoutParams(dpToInt(0), LinearLayout.LayoutParams.WRAP_CONTENT);
        currentval2_params.weight = 0.5f;
        newval.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        newval.setTextColor(ContextCompat.getColor(getContext(), R.color.brown));
        newval.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        newval.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_size));
        newval.setText("FAIL");
        newval.setLayoutParams(currentval2_params);
        // The options come from select_menus, which onCreateView fills before drawing. The
        // presenter receives the button, key, options, info line and header: check rows through
        // setCheckDialog, select rows through setSelectDialog.
        final String options[] = select_menus.get(values);
        if (check) {
            mServicePresenter.setCheckDialog(newval, values, options, infotext, head_container_layout);
        } else
            mServicePresenter.setSelectDialog(newval, values, options, infotext, head_container_layout);

        //Creating splitter
        View splitter = new View(getContext());
        LinearLayout.LayoutParams splitter_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToInt(1));
        splitter_params.topMargin = dpToInt(10);
        splitter_params.bottomMargin = dpToInt(16);
        splitter.setLayoutParams(splitter_params);
        splitter.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.light_orange));

        content_layout.addView(currentval);
        content_layout.addView(newval);

        body_container_layout.addView(content_layout);

        content_linear_layout.addView(head);
        content_linear_layout.addView(infotext);
        head_container_layout.addView(content_linear_layout);
        head_container_layout.addView(image);

        //Adding elements to parents
        linearLayout_linear_layout.addView(head_container_layout);
        linearLayout_linear_layout.addView(body_container_layout);

        head_linear_layout.addView(icon_linear_layout);
        head_linear_layout.addView(linearLayout_linear_layout);

        // Rows are appended to the same list layout as the value rows, in table order.
        LinearLayout parameterList = (LinearLayout) rootview.findViewById(R.id.testtest);
        parameterList.addView(head_linear_layout);
        parameterList.addView(splitter);

    }

    /**
     * fills the tech-menu array, every item has its key, display name, unit and item type (wert, select or check)
     */
    private void initializeParameters() {
        // Display names come from R.array.param_list by index, not in row order; the highest index
        // read is 97, so the array needs at least 98 entries. Column 2, the unit, drives parsing
        // and scaling in updateView, checkFields and the save handler: "0x" is hex, "0b" is
        // binary, and "°C", "A" and "V" are stored in hundredths. Column 3 is "wert", "select" or
        // "check".
        String paramNames[] = getResources().getStringArray(R.array.param_list);
        // Row order here is both the order on screen and the order of the id blocks. Inserting a
        // row shifts the ids of all later rows, and every lookup recomputes its counter by the
        // same walk over this array.
        tech_menu_values = new String[][]{
                {"EINSCHALTZEIT", paramNames[0], "s", "wert"},
                {"EINSCHALTZEIT_PRG", paramNames[1], "s", "wert"},
                {"EINSCHALTZEIT_FE", paramNames[2], "s", "wert"},
                {"T_MENU", paramNames[3], "s", "wert"},
                {"T_OFF", paramNames[4], "ms", "wert"},
                {"T_REINIGUNG", paramNames[5], "ms", "wert"},
                {"T_REPEAT", paramNames[6], "ms", "wert"},
                {"T_REPEAT_DELAY", paramNames[7], "ms", "wert"},
                {"T_FF_FR_REPEAT", paramNames[8], "ms", "wert"},
                {"T_FF_FR_DELAY", paramNames[9], "ms", "wert"},
                {"T_SHUFFLE", paramNames[10], "ms", "wert"},
                {"T_SITZSENSOR", paramNames[11], "s", "wert"},
                {"T_KILL", paramNames[12], "s", "wert"},
                {"T_CD", paramNames[13], "ms", "wert"},
                {"BT_NAME", paramNames[14], " ", "wert"},
                {"Ferneinschaltung", paramNames[15], " ", "select"},
                {"FE_COLOR", paramNames[16], " ", "select"},
                {"FE_BRIGHTNESS", paramNames[17], "%", "wert"},
                {"FE_MP3INDEX", paramNames[18], " ", "wert"},
                {"FE_VOL", paramNames[19], "%", "wert"},
                {"AUDIO_MUX", paramNames[20], " ", "select"},
                {"STANDBY", paramNames[21], "Bits", "check"},
                {"KAL_LEISTUNG_AWP1", paramNames[22], "W", "wert"},
                {"KAL_LEISTUNG_AWP2", paramNames[23], "W", "wert"},
                {"Notruf", paramNames[24], " ", "check"},
                {"Lüfter", paramNames[25], " ", "select"},
                {"EXTIN1", paramNames[26], " ", "select"},
                {"EXTIN2", paramNames[27], " ", "select"},
                {"EXTIN3", paramNames[28], " ", "select"},
                {"KAL_WIRKUNGSGRAD", paramNames[29], " ", "wert"},
                {"FARBE1", paramNames[30], "0x", "wert"},
                {"FARBE2", paramNames[31], "0x", "wert"},
                {"FARBE3", paramNames[97], " ", "check"},
                {"T_HIGH", paramNames[32], "°C", "wert"},
                {"T_HIGH_HYST", paramNames[33], "°C", "wert"},
                {"T_TNZ_SB", paramNames[34], "°C", "wert"},
                {"T_TNZ", paramNames[35], "°C", "wert"},
                {"T_TNZ_HYST", paramNames[36], "°C", "wert"},
                {"IMIN_TNZ", paramNames[37], "%", "wert"},
                {"IMAX_TNZ", paramNames[38], "%", "wert"},
                {"I_TNZ_SB", paramNames[39], "%", "wert"},
                {"IMAX_TNZUSED", paramNames[92], "%", "wert"},
                {"RLY", paramNames[93], " ", "check"},
                {"SC_FLAGS", paramNames[94], " ", "check"},
                {"SC_DT", paramNames[95], "s", "wert"},
                {"SPRACHE", paramNames[40], " ", "select"},
                {"Zusatzheizung", paramNames[41], "bits", "check"},
                {"DEMO-Modus", paramNames[42], " ", "select"},
                {"HTF1_MSB", paramNames[43], "0x", "wert"},
                {"HTF1_LSB", paramNames[44], "0x", "wert"},
                {"HTF2_MSB", paramNames[45], "0x", "wert"},
                {"HTF2_LSB", paramNames[46], "0x", "wert"},
                {"PG_AWP1", paramNames[47], "0b", "wert"},
                {"PG_AWP2", paramNames[48], "0b", "wert"},
                {"PG_TNZ", paramNames[49], "0b", "wert"},
                {"PG_TNZ_SB", paramNames[50], "0b", "wert"},
                {"SC_T_HIGH", paramNames[51], "°C", "wert"},
                {"SC_T_LOW", paramNames[52], "°C", "wert"},
                {"SC_T_ERROR", paramNames[53], "°C", "wert"},
                {"SC_TIME_ERROR", paramNames[54], "s", "wert"},
                {"SC_TSTART_TM", paramNames[96], "s", "wert"},
                {"BTPOWER", paramNames[55], " ", "wert"},
                {"LIGHTSCALE RED", paramNames[56], " ", "wert"},
                {"LIGHTSCALE ORANGE", paramNames[57], " ", "wert"},
                {"LIGHTSCALE GREEN", paramNames[58], " ", "wert"},
                {"LIGHTSCALE BLUE", paramNames[59], " ", "wert"},
                {"LIGHTSCALE PURPLE", paramNames[60], " ", "wert"},
                {"TSOLLTOL", paramNames[61], "°C", "wert"},
                {"LOGTIME", paramNames[62], "s", "wert"},
                {"LOGFILES", paramNames[63], " ", "wert"},
                {"GAMMA", paramNames[64], " ", "wert"},
                {"WARP", paramNames[65], " ", "wert"},
                {"AC_OK", paramNames[66], "V", "wert"},
                {"Dimmer", paramNames[67], " ", "select"},
                {"TEST_PG1_MIN", paramNames[68], "A", "wert"},
                {"TEST_PG1_MAX", paramNames[69], "A", "wert"},
                {"TEST_PG2_MIN", paramNames[70], "A", "wert"},
                {"TEST_PG2_MAX", paramNames[71], "A", "wert"},
                {"TEST_PG3_MIN", paramNames[72], "A", "wert"},
                {"TEST_PG3_MAX", paramNames[73], "A", "wert"},
                {"TEST_PG4_MIN", paramNames[74], "A", "wert"},
                {"TEST_PG4_MAX", paramNames[75], "A", "wert"},
                {"TEST_PG5_MIN", paramNames[76], "A", "wert"},
                {"TEST_PG5_MAX", paramNames[77], "A", "wert"},
                {"TEST_PG6_MIN", paramNames[78], "A", "wert"},
                {"TEST_PG6_MAX", paramNames[79], "A", "wert"},
                {"TEST_PG7_MIN", paramNames[80], "A", "wert"},
                {"TEST_PG7_MAX", paramNames[81], "A", "wert"},
                {"TEST_PG8_MIN", paramNames[82], "A", "wert"},
                {"TEST_PG8_MAX", paramNames[83], "A", "wert"},
                {"TEST_RLY1_MIN", paramNames[84], "A", "wert"},
                {"TEST_RLY1_MAX", paramNames[85], "A", "wert"},
                {"TEST_RLY2_MIN", paramNames[86], "A", "wert"},
                {"TEST_RLY2_MAX", paramNames[87], "A", "wert"},
                {"TEST_RLY3_MIN", paramNames[88], "A", "wert"},
                {"TEST_RLY3_MAX", paramNames[89], "A", "wert"},
                {"TEST_RLY4_MIN", paramNames[90], "A", "wert"},
                {"TEST_RLY4_MAX", paramNames[91], "A", "wert"},
        };
    }

    /**
     * Maps each select and check key to its option labels from resources. updateView indexes a
     * select row's array with the stored value, and drawSelect passes the array to the presenter.
     * Keys must match column 0 of the table exactly, including "Lüfter" and "DEMO-Modus".
     */
    private void initializeSelectMenus(Map<String, String[]> select_menus) {
        select_menus.put("FE_COLOR", getResources().getStringArray(R.array.FE_COLOR));
        select_menus.put("Dimmer", getResources().getStringArray(R.array.Dimmer));
        select_menus.put("Ferneinschaltung", getResources().getStringArray(R.array.Ferneinschaltung));
        select_menus.put("Lüfter", getResources().getStringArray(R.array.Lufter));
        select_menus.put("EXTIN1", getResources().getStringArray(R.array.EXTIN1));
        select_menus.put("EXTIN2", getResources().getStringArray(R.array.EXTIN2));
        select_menus.put("EXTIN3", getResources().getStringArray(R.array.EXTIN3));
        select_menus.put("Zusatzheizung", getResources().getStringArray(R.array.Zusatzheizung));
        select_menus.put("DEMO-Modus", getResources().getStringArray(R.array.DEMOModus));
        select_menus.put("STANDBY", getResources().getStringArray(R.array.STANDBY));
        select_menus.put("Notruf", getResources().getStringArray(R.array.Notruf));
        select_menus.put("FARBE3", getResources().getStringArray(R.array.FARBE3));
        select_menus.put("AUDIO_MUX", getResources().getStringArray(R.array.AUDIOMUX));
        select_menus.put("SPRACHE", getResources().getStringArray(R.array.SPRACHE));
        select_menus.put("RLY", getResources().getStringArray(R.array.RLY));
        select_menus.put("SC_FLAGS", getResources().getStringArray(R.array.SC_FLAGS));
    }

    /**
     * min and max values of every value item, in the unit in which it is stored
     *
     * @param validation
     */
    private void initializeValidationValues(Map<String, int[]> validation) {
        // Bounds are inclusive and are compared after scaling to stored units. The entries from
        // Integer.MIN_VALUE to Integer.MAX_VALUE accept any 32-bit value, which covers the full
        // range of the hex and binary rows.
        validation.put("EINSCHALTZEIT_PRG", new int[]{0, 6000});

        validation.put("T_MENU", new int[]{1, 30});

        validation.put("T_OFF", new int[]{1000, 5000});

        validation.put("T_REINIGUNG", new int[]{5000, 10000});

        validation.put("T_REPEAT", new int[]{10, 5000});

        validation.put("T_REPEAT_DELAY", new int[]{10, 5000});

        validation.put("T_FF_FR_REPEAT", new int[]{10, 5000});

        validation.put("T_FF_FR_DELAY", new int[]{10, 5000});

        validation.put("T_SHUFFLE", new int[]{10, 5000});

        validation.put("T_SITZSENSOR", new int[]{0, 180});

        validation.put("T_KILL", new int[]{0, 20});

        validation.put("T_CD", new int[]{1000, 10000});

        validation.put("FE_BRIGHTNESS", new int[]{0, 100});

        validation.put("FE_MP3INDEX", new int[]{0, Integer.MAX_VALUE});

        validation.put("FE_VOL", new int[]{0, 100});

        // In hundredths of a degree: 30 to 60 °C on screen.
        validation.put("T_HIGH", new int[]{3000, 6000});

        validation.put("T_HIGH_HYST", new int[]{0, 3000});

        // In hundredths: 0.5 to 3 °C on screen.
        validation.put("T_TNZ_HYST", new int[]{50, 300});

        validation.put("IMIN_TNZ", new int[]{0, 100});

        validation.put("IMAX_TNZ", new int[]{0, 100});

        validation.put("I_TNZ_SB", new int[]{0, 100});

        validation.put("HTF1_MSB", new int[]{Integer.MIN_VALUE, Integer.MAX_VALUE});

        validation.put("HTF1_LSB", new int[]{Integer.MIN_VALUE, Integer.MAX_VALUE});

        validation.put("HTF2_MSB", new int[]{Integer.MIN_VALUE, Integer.MAX_VALUE});

        validation.put("HTF2_LSB", new int[]{Integer.MIN_VALUE, Integer.MAX_VALUE});

        validation.put("PG_AWP1", new int[]{Integer.MIN_VALUE, Integer.MAX_VALUE});

        validation.put("PG_AWP2", new int[]{Integer.MIN_VALUE, Integer.MAX_VALUE});

        validation.put("PG_TNZ", new int[]{Integer.MIN_VALUE, Integer.MAX_VALUE});

        validation.put("PG_TNZ_SB", new int[]{Integer.MIN_VALUE, Integer.MAX_VALUE});

        // In hundredths: 44 to 50 °C on screen.
        validation.put("SC_T_HIGH", new int[]{4400,5000});

        validation.put("SC_T_LOW", new int[]{0, 3000});

        validation.put("SC_T_ERROR", new int[]{0, 1000});

        validation.put("SC_TIME_ERROR", new int[]{0, 1000});

        validation.put("LOGTIME", new int[]{0, Integer.MAX_VALUE});

        validation.put("LOGFILES", new int[]{0, Integer.MAX_VALUE});

        // TEST_PG rows are in amperes, stored in hundredths, so 0 to 1000 means 0 to 10 A on
        // screen.
        validation.put("TEST_PG1_MIN", new int[]{0, 1000});

        validation.put("TEST_PG1_MAX", new int[]{0, 1000});

        validation.put("TEST_PG2_MIN", new int[]{0, 1000});

        validation.put("TEST_PG2_MAX", new int[]{0, 1000});

        validation.put("TEST_PG3_MIN", new int[]{0, 1000});

        validation.put("TEST_PG3_MAX", new int[]{0, 1000});

        validation.put("TEST_PG4_MIN", new int[]{0, 1000});

        validation.put("TEST_PG4_MAX", new int[]{0, 1000});

        validation.put("TEST_PG5_MIN", new int[]{0, 1000});

        validation.put("TEST_PG5_MAX", new int[]{0, 1000});

        validation.put("TEST_PG6_MIN", new int[]{0, 1000});

        validation.put("TEST_PG6_MAX", new int[]{0, 1000});

        validation.put("TEST_PG7_MIN", new int[]{0, 1000});

        validation.put("TEST_PG7_MAX", new int[]{0, 1000});

        validation.put("TEST_PG8_MIN", new int[]{0, 1000});

        validation.put("TEST_PG8_MAX", new int[]{0, 1000});

        // In hundredths: 0 to 4 A on screen for the first two relay tests; the last two allow up
        // to 25 A.
        validation.put("TEST_RLY1_MIN", new int[]{0, 400});

        validation.put("TEST_RLY1_MAX", new int[]{0, 400});

        validation.put("TEST_RLY2_MIN", new int[]{0, 400});

        validation.put("TEST_RLY2_MAX", new int[]{0, 400});

        validation.put("TEST_RLY3_MIN", new int[]{0, 2500});

        validation.put("TEST_RLY3_MAX", new int[]{0, 2500});

        validation.put("TEST_RLY4_MIN", new int[]{0, 2500});

        validation.put("TEST_RLY4_MAX", new int[]{0, 2500});

        validation.put("EINSCHALTZEIT", new int[]{0, 60000});
        validation.put("EINSCHALTZEIT_FE", new int[]{0, 6000});
        validation.put("BT_NAME", new int[]{0, 9999});
        validation.put("KAL_LEISTUNG_AWP1", new int[]{0, 1000});
        validation.put("KAL_LEISTUNG_AWP2", new int[]{0, 1000});
        // Stored in hundredths, so the screen accepts 0 to 1.
        validation.put("KAL_WIRKUNGSGRAD", new int[]{0, 100});
        validation.put("FARBE1", new int[]{Integer.MIN_VALUE, Integer.MAX_VALUE});
        validation.put("FARBE2", new int[]{Integer.MIN_VALUE, Integer.MAX_VALUE});
        validation.put("TSOLLTOL", new int[]{0, 3000});
        validation.put("GAMMA", new int[]{Integer.MIN_VALUE, Integer.MAX_VALUE});
        validation.put("WARP", new int[]{Integer.MIN_VALUE, Integer.MAX_VALUE});
        // In hundredths of a volt: 50 to 200 V on screen.
        validation.put("AC_OK", new int[]{5000, 20000});
        validation.put("T_TNZ_SB", new int[]{0, 4500});
        validation.put("T_TNZ", new int[]{0, 4500});
        // Not scaled, so the entered number is compared directly: -18 to 6.
        validation.put("BTPOWER", new int[]{-18, 6});
        // Stored in thousandths, so each LIGHTSCALE accepts 0.0 to 1.0 on screen.
        validation.put("LIGHTSCALE RED", new int[]{0, 1000});
        validation.put("LIGHTSCALE ORANGE", new int[]{0, 1000});
        validation.put("LIGHTSCALE GREEN", new int[]{0, 1000});
        validation.put("LIGHTSCALE BLUE", new int[]{0, 1000});
        validation.put("LIGHTSCALE PURPLE", new int[]{0, 1000});
        validation.put("IMAX_TNZUSED", new int[]{0,100});

        validation.put("SC_DT", new int[]{0, 1000});

        validation.put("SC_TSTART_TM", new int[]{0, 600});
    }

    /**
     * shows a long toast with the given text
     *
     * @param s
     */
    public void makeToast(String s) {
        // Shows the given text as a long toast on the fragment's context.
        Toast.makeText(getContext(), s, Toast.LENGTH_LONG).show();
    }


    /**
     * disables the colour fields when the led spot mode is active
     *
     * @param disableLedSpot
     */
    public void applyLedSpot(boolean disableLedSpot) {
        // Both fields must have been captured by drawAllValues. Disabled fields are drawn at half
        // opacity and enabled fields at full opacity, so the state is visible.
        mEditTextFarbe1.setEnabled(!disableLedSpot);
        mEditTextFarbe2.setEnabled(!disableLedSpot);
        if (!disableLedSpot) {
            mEditTextFarbe1.setAlpha(1.0f);
            mEditTextFarbe2.setAlpha(1.0f);
        } else{
            mEditTextFarbe1.setAlpha(0.5f);
            mEditTextFarbe2.setAlpha(0.5f);
        }
    }


    /**
     * Shows the result of a download in an info dialog. The codes "dl_ok" and "dl_fail" map to
     * their resource texts, and any other state string is shown as it is.
     */
    public void downloadFinishedDialog(String state) {

        CharSequence textToDisplay = state;
        if (state.compareTo("dl_ok") == 0)
            textToDisplay = getResources().getText(R.string.misc_dl_ok);
        else if (state.compareTo("dl_fail") == 0)
            textToDisplay = getResources().getText(R.string.misc_dl_fail);


        // Wrapping the context applies the alert dialog style to the builder; the OK button only
        // dismisses the dialog.
        ContextThemeWrapper ctx = new ContextThemeWrapper(getContext(), R.style.AlertDialogTheme);
        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx)
                .setTitle(getResources().getText(R.string.misc_info))
                .setMessage(textToDisplay)
                .setPositiveButton(getResources().getText(R.string.misc_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info);
        dialog.show();
    }

    /**
     * waits four seconds after the cabin was turned off, then turns on the service mode
     */
    private class CustomTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs on a background thread, so the four-second wait does not block the screen;
                // onPostExecute then runs on the UI thread.
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                // An interrupt comes from cancel when the screen goes; onPostExecute then does
                // not run.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The same steps as the non-off branch of afterResume: service mode on, then, unless a
            // DropBox download is running, keep a chosen default file or reload the cabin's
            // parameters.
            mServicePresenter.turnOnServiceMode();
            if (!doDropBox) {
                if (defaultChosen != 0 && defaultChosen != -1) {
                    //a default file is chosen, keep its values
                    onProgress(false);
                } else {
                    hasAlreadySaved = true;
                    mServicePresenter.loadParameters();
                }
            }
        }
    }
}
