/*
 * Runs a guided start-up test of the heater temperature sensors, first for user 1 and then, if a
 * second user is configured, for user 2. The presenter delivers readings to updateView, which
 * decodes the sensor codes, orders the sensors by code and shows up to six temperatures. The
 * operator presses the numbered buttons in order to freeze each sensor, and each freeze is checked
 * against a maximum and against sensor 1; heat-up then runs the program for 30 seconds. endCheck
 * tests the frozen sensors' new readings, and button 0 stops the program and moves to the next
 * user or enables finishing.
 */
package at.ese.physiotherm.support.service;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.ese.physiotherm.support.LoadingActivity;
import at.ese.physiotherm.support.MainActivity;
import at.ese.physiotherm.support.ProgressFragment;
import at.ese.physiotherm.support.R;
import at.ese.physiotherm.support.communication.ResponseView;
import at.ese.physiotherm.support.data.ServiceData;
import at.ese.physiotherm.support.start.StartPresenter;
import at.ese.physiotherm.support.util.error.ErrorHandler;
import at.ese.physiotherm.support.widgets.CustomScrollView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartUpTestFragment extends ProgressFragment<ServiceData> {

	private ServicePresenter mServicePresenter;
	private DecimalFormat mFormatter;
	/**
	 * Maps each sensor code byte of the current user to its position among that user's nonzero
	 * code bytes; rebuilt on every reading.
	 */
	private Map<Integer, Integer> sensorCodeMap;
	/**
	 * Current readings of the frozen sensors, in slot order; cleared and refilled on every update
	 * and examined by endCheck after heat-up.
	 */
	private List<Double> doubleList = new ArrayList<Double>();
	/**
	 * One flag per display slot; a frozen slot stops refreshing its text and temp_list entry, so
	 * the value at freeze time is kept.
	 */
	private boolean[] freezeList = {false,false,false,false,false,false};
	/**
	 * 0 while testing the first user, 1 after lastClick switches to the second; it selects which
	 * code block fills sensorCodeMap.
	 */
	private int user = 0;
	/**
	 * Last displayed temperature per slot, which checkIfError compares against MAX_TEMP and
	 * against slot 0.
	 */
	private double[] temp_list = {0,0,0,0,0,0};

	private LinearLayout layoutUser1;
	private LinearLayout layoutUser2;
	private TextView mTextViewTemp1;
	private TextView mTextViewTemp2;
	private TextView mTextViewTemp3;
	private TextView mTextViewTemp4;
	private TextView mTextViewTemp5;
	private TextView mTextViewTemp6;
	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private Button button5;
	private Button button6;
	private Button button0;
	private Button buttonHeatUp;
	private Button buttonFinish;
	private TextView loadingView;

	public int savedTNZ;
	/**
	 * Sensor count of the current user, taken from the latest reading; the button handlers compare
	 * button_count with it to decide when heat-up becomes available.
	 */
	private int sensorNow;
	public int sensorCount1;
	public int sensorCount2;
	public boolean destroyEverything;
	public boolean isStartUP;

	/**
	 * Starts true in onCreateView and is cleared for good once a reading shows no second user.
	 */
	private boolean hasUser2;
	/**
	 * Set when the heat-up delay ends so the next reading is passed to endCheck exactly once.
	 */
	private boolean heatedUp;

	/**
	 * Allowed deviation in °C of each frozen sensor from sensor 1.
	 */
	private static final double SCHWELL_WERT = 1;
	/**
	 * Temperature in °C above which a frozen sensor fails, both before and after heat-up.
	 */
	private static final double MAX_TEMP = 90;
	/**
	 * Number of sensor buttons pressed for the current user; because buttons are enabled one after
	 * another, it equals the number of the button just pressed.
	 */
	private int button_count;
	/**
	 * Slot-to-index table: entry k holds the sensor index whose code is the k-th smallest, so
	 * display slots follow ascending sensor code.
	 */
	private int[] trans = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };


	/**
	 * Receives each reading from the presenter; once endFragment has set destroyEverything it only
	 * leaves the screen instead of drawing.
	 */
	public void updateView(ServiceData pData) {
		if (destroyEverything) {
			// Activity leeren
			((LoadingActivity) getActivity()).setLoading(true);
			((MainActivity) getActivity()).forceBackPress();
		} else {
			// Hides the progress view, since a reading has arrived.
			onProgress(false);
			// Werte anzeigen & speichern
			this.updateTemperatures(pData);
			// The first readings after the heat-up are the ones endCheck examines. Button 0 (stop
			// and confirm) is only offered when no frozen sensor exceeded MAX_TEMP.
			if (heatedUp) {
				heatedUp = false;
				if (!endCheck()) {
					button0.setClickable(true);
					button0.setAlpha(1.0f);
				}
			}
		}
	}


	/**
	 * Sorts the codes ascending and looks up each one's sensor index. Example: codes 5 at index 0
	 * and 3 at index 1 give keys [3, 5], so trans[0] = 1 and trans[1] = 0. At most eight entries
	 * are written, and entries past the number of codes keep their earlier values.
	 */
	private void initTranslationList() {
		List<Integer> keyList = new ArrayList<>(sensorCodeMap.keySet());
		Collections.sort(keyList);
		int i = 0;
		for (int key : keyList) {
			if (i >= 8)
				break;
			trans[i++] = sensorCodeMap.get(key);
		}
	}

	/**
	 * Decodes both users' code fields, refreshes sensorNow and the six slots for the current user,
	 * and hides user 2's panel if that user has no sensors.
	 */
	private void updateTemperatures(ServiceData pData) {

		// Cleared first so only codes from this reading count when duplicates are checked.
		sensorCodeMap.clear();

		int mask;
		int j = 0;

		// Werte des ersten Users anzeigen und zwischenspeichern

		int msb = pData.getHTF1_MSB();
		int lsb = pData.getHTF1_LSB();

		// Each of the four bytes in the word is one sensor code; zero bytes are skipped. For lsb =
		// 0x0503, byte 0 gives code 3 at index 0 and byte 1 gives code 5 at index 1.
		for (int i = 0; i < 4; i++) {
			mask = 0xFF << (i * 8);
			mask = mask & lsb;
			if (mask > 0) {
				if (user == 0) {
					// A code seen twice means two sensors report the same code; the dialog is
					// raised but the later index still overwrites the earlier one.
					if (sensorCodeMap.containsKey(mask >> (i * 8))) {
						triggerSensorDoublesMessage();
					}
					sensorCodeMap.put(mask >> (i * 8), j);
				}
				// Counted for both users, because user 1's total is needed as the offset into the
				// temperature array for user 2.
				j++;
			}
		}
		for (int i = 0; i < 4; i++) {
			mask = 0xFF << (i * 8);
			mask = mask & msb;
			if (mask > 0) {
				if (user == 0) {
					if (sensorCodeMap.containsKey(mask >> (i * 8))) {
						triggerSensorDoublesMessage();
					}
					sensorCodeMap.put(mask >> (i * 8), j);
				}
				j++;
			}
		}

		// Anzahl der Sensoren des ersten Users (Offset für die Werte des zweiten Users)
		int sensorsUser1 = j;

		// 1. Prüfen, ob weitere Temperatursensoren angeschlossen sind
		msb = pData.getHTF2_MSB();
		lsb = pData.getHTF2_LSB();
		// j now counts user 2's codes only.
		j = 0;
		for (int i = 0; i < 4; i++) {
			mask = 0xFF << (i * 8);
			mask = mask & lsb;
			if (mask > 0) {
				if (user == 1) {
					if (sensorCodeMap.containsKey(mask >> (i * 8))) {
						triggerSensorDoublesMessage();
					}
					sensorCodeMap.put(mask >> (i * 8), j);
				}
				j++;
			}
		}

		for (int i = 0; i < 4; i++) {
			mask = 0xFF << (i * 8);
			mask = mask & msb;
			if (mask > 0) {
				if (user == 1) {
					if (sensorCodeMap.containsKey(mask >> (i * 8))) {
						triggerSensorDoublesMessage();
					}
					sensorCodeMap.put(mask >> (i * 8), j);
				}
				j++;
			}
		}


		// With no user-2 codes, or with getPG_AWP2() returning 0, the second panel is hidden and
		// lastClick later finishes after user 1.
		if (hasUser2) {
			// "j" ist hier die Sensoranzahl des zweiten Users

			if (j <= 0 || pData.getPG_AWP2() == 0) {
				layoutUser2.setVisibility(View.INVISIBLE);
				hasUser2 = false;
			}
		}

		// Must follow the decoding loops, because it reads the map they just filled.
		initTranslationList();

		// Slots past the user's sensor count show "-". The others show their reading, or, when
		// frozen, add it to doubleList.
		if (user == 0) {
			sensorNow = sensorsUser1;
			doubleList.clear();
			List<TextView> listTemp = new ArrayList<TextView>();
			listTemp.add(mTextViewTemp1);
			listTemp.add(mTextViewTemp2);
			listTemp.add(mTextViewTemp3);
			listTemp.add(mTextViewTemp4);
			listTemp.add(mTextViewTemp5);
			listTemp.add(mTextViewTemp6);
			for (int i = 0; i < 6; i++) {
				if (i >= sensorsUser1) {
					listTemp.get(i).setText("-");
				} else {
					// Frozen slots keep their text and temp_list value so the checks see the value
					// at freeze time.
					if (!freezeList[i]) {
						listTemp.get(i).setText(mFormatter.format(pData.getTemperatures()[trans[i]])+ " °C");
						temp_list[i] = pData.getTemperatures()[trans[i]];
					} else {
						doubleList.add(pData.getTemperatures()[trans[i]]);
					}
				}
			}
		} else if (user == 1) {
			// For user 2 the slot count comes from the second code block.
			sensorNow = j;
			doubleList.clear();
			List<TextView> listTemp = new ArrayList<TextView>();
			listTemp.add(mTextViewTemp1);
			listTemp.add(mTextViewTemp2);
			listTemp.add(mTextViewTemp3);
			listTemp.add(mTextViewTemp4);
			listTemp.add(mTextViewTemp5);
			listTemp.add(mTextViewTemp6);
			for (int i = 0; i < 6; i++) {
				if (i >= j) {
					listTemp.get(i).setText("-");
				} else {
					if (!freezeList[i]) {
						// User 2's temperatures follow user 1's in the array, so the index is
						// shifted by user 1's sensor count; with 3 sensors for user 1, user 2's
						// slot 0 reads index trans[0] + 3.
						listTemp.get(i).setText(mFormatter.format(pData.getTemperatures()[trans[i] + sensorsUser1]) + " °C");
						temp_list[i] = pData.getTemperatures()[trans[i] + sensorsUser1];
					} else {
						doubleList.add(pData.getTemperatures()[trans[i] + sensorsUser1]);
					}
				}
			}
		}
	}

	/**
	 * Shows a single blocking error for duplicate codes: the first call clears doTemp, so later
	 * calls while readings are paused show nothing. Its OK button leaves the screen.
	 */
	private void triggerSensorDoublesMessage() {
		if (mServicePresenter.doTemp) {
			//Stoppe den temperaturauslesenden Thread
			mServicePresenter.doTemp = false;

			ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), R.style.AlertDialogTheme);
			new AlertDialog.Builder(ctw)
					.setTitle(getResources().getText(R.string.misc_error))
					.setMessage(getResources().getString(R.string.error_doubles))
					.setPositiveButton(getResources().getText(R.string.misc_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							getActivity().onBackPressed();

						}
					})
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setCancelable(false)
					.show();
		}
	}

	/**
	 * Reacts only to a message that exactly equals the connection-failure text: it shows it with a
	 * restart note and restarts the app one second later. Other messages are ignored.
	 */
	public void showError(String pMessage) {
		if (pMessage.compareTo(getResources().getString(R.string.info_connection_failure)) == 0) {
			Toast.makeText(getContext(), pMessage + "\n\n" + getResources().getString(R.string.misc_force_restart), Toast.LENGTH_LONG).show();

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					ErrorHandler.restart(getContext());
				}
			}, 1000);
		}
	}

	/**
	 * Sets the activity loading state to the opposite of the progress flag before passing the flag
	 * on.
	 */
	public void onProgress(boolean pProgress) {
		((LoadingActivity) getActivity()).setLoading(!pProgress);
		super.onProgress(pProgress);
	}

	/**
	 * Inflates the layout, finds all views and wires the button chain, then resets the test to its
	 * start state through initialize.
	 */
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		super.onCreateView(pInflater, pContainer, pSavedInstanceState);

		View rootView = pInflater.inflate(R.layout.fragment_start_up_test, pContainer, false);
		((LoadingActivity) getActivity()).setLoading(true);
		((MainActivity) getActivity()).fragState=3;
		isStartUP=true;
		savedTNZ=5;
		destroyEverything = false;

		sensorCodeMap = new HashMap<>();

		// Assumes a second user until the first reading shows otherwise.
		hasUser2 = true;

		setProgressBarLayout(rootView.findViewById(R.id.relativelayout_progress));

		layoutUser1 = (LinearLayout) rootView.findViewById(R.id.linearlayout_user_1);
		layoutUser2 = (LinearLayout) rootView.findViewById(R.id.linearlayout_user_2);
		loadingView = (TextView) rootView.findViewById(R.id.loading_thing);

		mTextViewTemp1 = (TextView) rootView.findViewById(R.id.textview_temperature_1);
		mTextViewTemp2 = (TextView) rootView.findViewById(R.id.textview_temperature_2);
		mTextViewTemp3 = (TextView) rootView.findViewById(R.id.textview_temperature_3);
		mTextViewTemp4 = (TextView) rootView.findViewById(R.id.textview_temperature_4);
		mTextViewTemp5 = (TextView) rootView.findViewById(R.id.textview_temperature_5);
		mTextViewTemp6 = (TextView) rootView.findViewById(R.id.textview_temperature_6);

		button1 = (Button) rootView.findViewById(R.id.button_ok_nr_1);
		button2 = (Button) rootView.findViewById(R.id.button_ok_nr_2);
		button3 = (Button) rootView.findViewById(R.id.button_ok_nr_3);
		button4 = (Button) rootView.findViewById(R.id.button_ok_nr_4);
		button5 = (Button) rootView.findViewById(R.id.button_ok_nr_5);
		button6 = (Button) rootView.findViewById(R.id.button_ok_nr_6);
		button0 = (Button) rootView.findViewById(R.id.button_ok_nr_0);
		buttonHeatUp = (Button) rootView.findViewById(R.id.button_heatup);
		buttonFinish = (Button) rootView.findViewById(R.id.button_confirm_test);

		buttonFinish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		// Buttons 1 to 6 follow one pattern: freeze their slot, disable themselves, and if
		// checkIfError passes, enable either heat-up (when all sensorNow sensors are frozen) or
		// the next button.
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				freezeList[0] = true;
				button1.setClickable(false);
				button1.setAlpha(0.5f);
				button_count++;
				if (!checkIfError(button_count, false)) {
					// Example: with sensorNow = 2, button 1 enables button 2, and button 2 then
					// enables heat-up.
					if (button_count == sensorNow) {
						buttonHeatUp.setClickable(true);
						buttonHeatUp.setAlpha(1.0f);
					} else {
						button2.setClickable(true);
						button2.setAlpha(1.0f);
					}
				}
			}
		});

		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				freezeList[1] = true;
				button2.setClickable(false);
				button2.setAlpha(0.5f);
				button_count++;
				if (!checkIfError(button_count, false)) {
					if (button_count == sensorNow) {
						buttonHeatUp.setClickable(true);
						buttonHeatUp.setAlpha(1.0f);
					} else {
						button3.setClickable(true);
						button3.setAlpha(1.0f);
					}
				}
			}
		});

		button3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				freezeList[2] = true;
				button3.setClickable(false);
				button3.setAlpha(0.5f);
				button_count++;
				if (!checkIfError(button_count, false)) {
					if (button_count == sensorNow) {
						buttonHeatUp.setClickable(true);
						buttonHeatUp.setAlpha(1.0f);
					} else {
						button4.setClickable(true);
						button4.setAlpha(1.0f);
					}
				}
			}
		});

		button4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				freezeList[3] = true;
				button4.setClickable(false);
				button4.setAlpha(0.5f);
				button_count++;
				if (!checkIfError(button_count, false)) {
					if (button_count == sensorNow) {
						buttonHeatUp.setClickable(true);
						buttonHeatUp.setAlpha(1.0f);
					} else {
						button5.setClickable(true);
						button5.setAlpha(1.0f);
					}
				}
			}
		});
		button5.setOnClickListener(new View.OnClickListener() {
					   public void onClick(View v) {
						   freezeList[4] = true;
						   button5.setClickable(false);
						   button5.setAlpha(0.5f);
						   button_count++;
						   if (!checkIfError(button_count, false)) {
							   if (button_count == sensorNow) {
								   buttonHeatUp.setClickable(true);
								   buttonHeatUp.setAlpha(1.0f);
							   } else {
								   button6.setClickable(true);
								   button6.setAlpha(1.0f);
							   }
						   }
					   }
				   }
		);

		button6.setOnClickListener(new View.OnClickListener() {
					   public void onClick(View v) {
						   freezeList[5] = true;
						   button6.setClickable(false);
						   button6.setAlpha(0.5f);
						   button_count++;
						   if (!checkIfError(button_count, false)) {
							   if (button_count == sensorNow) {
								   buttonHeatUp.setClickable(true);
								   buttonHeatUp.setAlpha(1.0f);
							   } else {
								   buttonHeatUp.setClickable(true);
								   buttonHeatUp.setAlpha(1.0f);
								   // If six presses still do not reach sensorNow, heat-up is
								   // enabled anyway and a notice is printed to standard output.
								   System.out.println("error falsch konfiguriert - zu viele sensoren");
							   }
						   }
					   }
				   }
		);

		// Starts the current user's program, pauses reading for 30 seconds, then reads once more
		// so endCheck sees the heated values.
		buttonHeatUp.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												startUp();
												buttonHeatUp.setClickable(false);
												buttonHeatUp.setAlpha(0.5f);
												// Shows the progress view and the wait text until
												// the delay ends.
												onProgress(true);
												mServicePresenter.doTemp = false;
												loadingView.setText(getResources().getString(R.string.text_wait));

												Handler handler = new Handler();
												// Runs on the main thread after 30000 ms.
												handler.postDelayed(new Runnable() {
													public void run() {
														// Nothing resumes once the test was left.
														if (destroyEverything) {
															return;
														}
														// Must be set before loadTemperatures so the reading
														// it triggers runs endCheck.
														heatedUp = true;
														mServicePresenter.loadTemperatures();
														onProgress(false);
														mServicePresenter.doTemp = true;
														loadingView.setText(R.string.info_loading_data);
													}
												}, 30000);
											}
										}
		);

		// Enabled only after a heat-up passes endCheck; it stops the program and moves the test
		// on.
		button0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				button0.setClickable(false);
				button0.setAlpha(0.5f);
				mServicePresenter.stopProgram();
				lastClick();
			}
		});


		// Must run after all views are assigned, since it sets their clickable state and alpha.
		initialize();

		setCustomScrollView((CustomScrollView) rootView.findViewById(R.id.scrollview_all));

		return rootView;
	}

	/**
	 * Returns true and shows a retry/cancel dialog at the first frozen reading above MAX_TEMP.
	 * Later readings are not examined, so the message names one failure.
	 */
	private boolean endCheck() {

		StringBuilder errorMsg = new StringBuilder(getResources().getString(R.string.name_error_msg));
		errorMsg.append(":\n\n");
		for (int i = 0; i < doubleList.size(); i++) {
			if (doubleList.get(i) > MAX_TEMP) {
				String text = getResources().getString(R.string.text_max_temp) + (int) MAX_TEMP
						+ getResources().getString(R.string.text_too_high) + "\n";
				errorMsg.append(text);

				ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), R.style.AlertDialogTheme);
				new AlertDialog.Builder(ctw)
						.setTitle(getResources().getText(R.string.misc_error))
						.setMessage(errorMsg.toString())
						.setPositiveButton(getResources().getText(R.string.misc_retry), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Retry resets the buttons for the same user and unfreezes and
								// zeroes all slots, so the user starts again from button 1.
								initialize();
								for (int i = 0; i < 6; i++) {
									freezeList[i] = false;
									temp_list[i] = 0;
								}

							}
						})
						.setNegativeButton(getResources().getText(R.string.misc_cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								getActivity().onBackPressed();
							}
						}).setIcon(android.R.drawable.ic_dialog_alert)
						.setCancelable(false)
						.show();
				// The dialog is shown once, so the loop ends here.
				return true;
			}
		}
		return false;
	}

	/**
	 * Resets counters and buttons so only button 1 is clickable, and dims the panel of the user
	 * not under test. sensorNow stays 0 until the next reading.
	 */
	private void initialize() {
		if (user == 0) {
			layoutUser2.setAlpha(0.5f);
			layoutUser1.setAlpha(1.0f);
		} else {
			layoutUser1.setAlpha(0.5f);
			layoutUser2.setAlpha(1.0f);
		}

		sensorCount1 = 0;
		sensorCount2 = 0;
		sensorNow = 0;
		button_count = 0;

		buttonHeatUp.setClickable(false);
		buttonHeatUp.setAlpha(0.5f);
		button1.setClickable(true);
		button1.setAlpha(1.0f);
		button2.setClickable(false);
		button2.setAlpha(0.5f);
		button3.setClickable(false);
		button3.setAlpha(0.5f);
		button4.setClickable(false);
		button4.setAlpha(0.5f);
		button5.setClickable(false);
		button5.setAlpha(0.5f);
		button6.setClickable(false);
		button6.setAlpha(0.5f);
		button0.setClickable(false);
		button0.setAlpha(0.5f);
		buttonFinish.setAlpha(0.5f);
		buttonFinish.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey));
		buttonFinish.setClickable(false);
	}

	/**
	 * Button 0's follow-up: with no second user, or after user 2, finishing is enabled; after user
	 * 1 with a second user present, the test restarts for user 2.
	 */
	private void lastClick() {
		if (!hasUser2) {
			Toast.makeText(getActivity(), getResources().getString(R.string.text_user1_ok_only), Toast.LENGTH_LONG).show();
			buttonFinish.setAlpha(1.0f);
			buttonFinish.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.orange));
			buttonFinish.setClickable(true);
		} else {
			if (user == 0) {
				Toast.makeText(getActivity(), getResources().getString(R.string.text_user1_ok), Toast.LENGTH_LONG).show();
				user = 1;
				// Counting restarts at button 1 for user 2; buttons 2 to 6 stay disabled from
				// their earlier presses until the chain re-enables them.
				button_count = 0;
				layoutUser2.setAlpha(1.0f);
				layoutUser1.setAlpha(0.5f);

				button1.setClickable(true);
				button1.setAlpha(1.0f);
				buttonHeatUp.setClickable(false);
				buttonHeatUp.setAlpha(0.5f);

				// Unfrozen so user 2's readings show again; sensorNow switches to user 2's count
				// on the next reading.
				for (int i = 0; i < 6; i++) {
					freezeList[i] = false;
				}

			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.text_user2_ok), Toast.LENGTH_LONG).show();
				buttonFinish.setAlpha(1.0f);
				buttonFinish.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.orange));
				buttonFinish.setClickable(true);
			}
		}
	}

	/**
	 * Checks the slot just frozen (mCount - 1) against MAX_TEMP and, unless ignoreThreshold is
	 * set, against slot 0. Both messages are gathered into one dialog.
	 */
	private boolean checkIfError(int mCount, boolean ignoreThreshold) {
		int i = mCount - 1;
		boolean error = false;
		StringBuilder errorMsg = new StringBuilder(getResources().getString(R.string.name_error_msg));
		errorMsg.append(":\n\n");
		if (temp_list[i] > MAX_TEMP) {
			String text = getResources().getString(R.string.text_max_temp) + (int) MAX_TEMP
					+ getResources().getString(R.string.text_too_high) + "\n";
			errorMsg.append(text);
			error = true;
		}
		// The check is strict: with slot 0 at 40.0, slot 2 at 41.5 fails (41.5 > 41.0), but 41.0
		// passes. Slot 0 compared with itself never fails.
		if ((temp_list[i] > temp_list[0] + SCHWELL_WERT || temp_list[i] < temp_list[0] - SCHWELL_WERT) && !ignoreThreshold) {
			String text = getResources().getString(R.string.text_threshold) + (int) SCHWELL_WERT
					+ getResources().getString(R.string.text_too_high) + "\n";
			errorMsg.append(text);
			error = true;
		}
		// Retry resets the current user's chain; cancel leaves the screen.
		if (error) {
			ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), R.style.AlertDialogTheme);
			new AlertDialog.Builder(ctw)
					.setTitle(getResources().getText(R.string.misc_error))
					.setMessage(errorMsg.toString())
					.setPositiveButton(getResources().getText(R.string.misc_retry), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							initialize();
							for (int i = 0; i < 6; i++) {
								freezeList[i] = false;
								temp_list[i] = 0;
							}
						}
					})
					.setNegativeButton(getResources().getText(R.string.misc_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							getActivity().onBackPressed();
						}
					}).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).show();
		}
		return error;
	}

	/**
	 * Chooses the program matching the user under test.
	 */
	public void startUp() {
		if (user == 0) {
			mServicePresenter.startProgram1();
		} else {
			mServicePresenter.startProgram2();
		}
	}

	/**
	 * Creates the presenter before super, so it exists when onResume runs.
	 */
	public void onActivityCreated(Bundle pSavedInstanceState) {

		mServicePresenter = new ServicePresenter(this, getContext());
		mServicePresenter.setStartUp(true);
		// Two decimal places with an optional integer digit: 23.456 shows as 23.46 and 0.5 as .50.
		mFormatter = new DecimalFormat("#.00");

		super.onActivityCreated(pSavedInstanceState);
	}

	/**
	 * Shows progress and requests service mode, then lets StartPresenter check the module before
	 * reading starts.
	 */
	public void onResume() {
		onProgress(true);

		mServicePresenter.turnOnServiceMode();

		// When the module check succeeds, service mode is requested again, parameters load and the
		// temperature reading loop starts.
		StartPresenter startPresenter = new StartPresenter(getContext(), new ResponseView<Short>() {
			public void updateView(Short pData) {
				// Anfangen!
				mServicePresenter.turnOnServiceMode();
				mServicePresenter.loadParametersLight();
				// Werte vom Modul empfangen
				mServicePresenter.doTemp = true;
				mServicePresenter.loadTemperatures();
			}

			public void showError(String pMessage) {
			}

			public void onProgress(boolean pProgress) {
				((LoadingActivity)getActivity()).setLoading(!pProgress);
				// Calls the base onProgress directly, after the same loading toggle the fragment's
				// own override applies.
				StartUpTestFragment.super.onProgress(pProgress);
			}
		}
				, true);
		// Dismissing the module-check dialog hides progress and leaves the screen.
		startPresenter.setOnClickListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				onProgress(false);
				getActivity().onBackPressed();
			}
		});
		startPresenter.checkModuleState(100);
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Tears the test down: the flag makes the pending heat-up task return early and makes the next
	 * updateView leave the screen.
	 */
	public void endFragment() {
		//Stoppe den temperaturauslesenden Thread
		destroyEverything = true;
		// Stops the reading loop before the program is stopped.
		mServicePresenter.doTemp = false;
		//Programm stoppen
		mServicePresenter.stopProgramAndRead();
	}
}
