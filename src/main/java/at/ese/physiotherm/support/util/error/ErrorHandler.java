/*
 * Checks a Bluetooth app-data packet for error conditions and reacts with the matching dialog.
 * checkError reads the packet's byte array through BluetoothDeserializer and tests cases in a
 * fixed order: the cabin-wide error value, then the per-place flags via checkErrorPlace, then the
 * emergency, power-off and cleaning cabin states. Only the first matching case shows a dialog.
 * Every branch except the emergency one cancels pending requests on the shared BluetoothUtil
 * instance. The power-off branch builds its own prompt, and its confirm button stops the Bluetooth
 * service and calls restart.
 */
package at.ese.physiotherm.support.util.error;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import at.ese.physiotherm.support.R;
import at.ese.physiotherm.support.communication.BluetoothDeserializer;
import at.ese.physiotherm.support.communication.BluetoothUtil;
import at.ese.physiotherm.support.communication.LoadedDataObject;
import at.ese.physiotherm.support.data.CabineState;
import at.ese.physiotherm.support.data.PlaceFlags;
import at.ese.physiotherm.support.start.StartActivity;
import at.ese.physiotherm.support.widgets.DialogFactory;

/**
 * Error handling for the incoming BT data.
 */
public class ErrorHandler {
  /**
   * Scans only the first users entries and tests each place's bits in the order ATEMP,
   * PAIR_FAILURE, REGULATION, SENSOR. The first hit ends the whole scan. Example: with users 3,
   * index 1 holding the sensor flag and index 2 holding ATEMP, the result is SENSOR at place 2. If
   * nothing is found, the result keeps code 0 and place 0. userPlace must hold at least users
   * entries, or the indexing throws.
   */
  public static ErrorCode checkErrorPlace(int[] userPlace, int users) {
    ErrorCode errorCode = new ErrorCode(0);
    
    for (int i = 0; i < users; i++) {
      if ((userPlace[i] & PlaceFlags.FLAG_ERROR_ATEMP) > 0) {
        errorCode.setCode(PlaceFlags.FLAG_ERROR_ATEMP);
        // Array index i becomes the 1-based place number that the error texts show.
        errorCode.setUserPlace(i + 1);
        break;
      }
      
      if ((userPlace[i] & PlaceFlags.FLAG_ERROR_PAIR_FAILURE) > 0) {
        errorCode.setCode(PlaceFlags.FLAG_ERROR_PAIR_FAILURE);
        errorCode.setUserPlace(i + 1);
        break;
      }
        
      if ((userPlace[i] & PlaceFlags.FLAG_ERROR_REGULATION) > 0) {
        errorCode.setCode(PlaceFlags.FLAG_ERROR_REGULATION);
        errorCode.setUserPlace(i + 1);
        break;
      }
      
      if ((userPlace[i] & PlaceFlags.FLAG_ERROR_SENSOR) > 0) {
        errorCode.setCode(PlaceFlags.FLAG_ERROR_SENSOR);
        errorCode.setUserPlace(i + 1);
        break;
      }
    }
    
    return errorCode;
  }
  
  /**
   * Checks the incoming data for errors and shows the matching dialog.
   * 
   * @param pAppData the incoming data
   * @return the found error code, code 0 if there is none
   */
  public static ErrorCode checkError(final Context pContext, LoadedDataObject pAppData, int pUsers, ErrorAction pProgramDialog, boolean pStopRecovery, boolean pStopSterilisation, DialogInterface.OnClickListener action) {
    // Stays at code 0 unless a branch replaces it; the cleaning-mode branch shows a dialog but
    // leaves it at 0.
    ErrorCode errorCode = new ErrorCode(0);
    
    try {
      // KTY is read first so that each error dialog can put it into the heating-circuit text. A
      // packet that fails to deserialize here goes straight to the catch.
      int kty = BluetoothDeserializer.deserializeAppData((byte[])pAppData.getData()).getKTY();
      
      // The cabin-wide error value takes precedence over all per-place flags and cabin states
      // tested below.
      if (BluetoothDeserializer.getError((byte[])pAppData.getData()) != 0) {
        BluetoothUtil.getInstance().cancelPendingRequests();
        errorCode = new ErrorCode(BluetoothDeserializer.getError((byte[])pAppData.getData()));
        DialogFactory.getInstance().showErrorDialog(
            pContext, errorCode,  "\n\n(Error Code: " + errorCode.getCode() + ")", action, null, kty).show();
      }
      
      else if (ErrorHandler.checkErrorPlace(
          BluetoothDeserializer.getUserPlaceState((byte[])pAppData.getData()), pUsers).getCode() != 0) {
        BluetoothUtil.getInstance().cancelPendingRequests();
        // checkErrorPlace runs a second time on the same bytes to get the code and place that the
        // condition above only tested.
        errorCode = ErrorHandler.checkErrorPlace(
                   BluetoothDeserializer.getUserPlaceState((byte[])pAppData.getData()), pUsers);
        DialogFactory.getInstance().showErrorDialog(
            pContext, errorCode, "\n\n(Error Code: " + errorCode.getCode() + ")", action, null, kty).show();
      }
      
      else if (BluetoothDeserializer.getCabineState((byte[])pAppData.getData()) == CabineState.EMERGENCY_MODE) {
        // The cabin-state constant itself becomes the error code. Unlike the neighbouring
        // branches, this one does not cancel pending requests.
        errorCode = new ErrorCode(CabineState.EMERGENCY_MODE);
        DialogFactory.getInstance().showErrorDialog(
                pContext, errorCode, "\n\n(Error Code: " + errorCode.getCode() + ")", action, null, kty).show();
      }

      else if (BluetoothDeserializer.getCabineState((byte[])pAppData.getData()) == CabineState.POWER_OFF && pStopRecovery) {
          BluetoothUtil.getInstance().cancelPendingRequests();
          // Callers receive 99 for this case; the dialog below asks about a restart instead of
          // showing an error text.
          errorCode = new ErrorCode(99);
          
          new AlertDialog.Builder(pContext)
          .setMessage(pContext.getResources().getString(R.string.info_about_restart))
          .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface pDialog, int pWhich) {
                // The Bluetooth service is stopped first because restart ends the process.
                BluetoothUtil.getInstance().stopBluetoothService();
                restart(pContext);
              }
          })
          .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface pDialog, int pWhich) {
                pDialog.dismiss();
              }
          })
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setCancelable(false)
          .show();
      }
      
      else if (BluetoothDeserializer.getCabineState((byte[])pAppData.getData()) == CabineState.CLEANING_MODE && pStopSterilisation) {
          BluetoothUtil.getInstance().cancelPendingRequests();
          
          // The caller's action becomes the only button's handler. The dialog cannot be cancelled,
          // so that button is the only way to close it.
          new AlertDialog.Builder(pContext)
          .setMessage(pContext.getResources().getString(R.string.info_cabine_in_cleaning_mode))
          .setPositiveButton(android.R.string.yes, action)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setCancelable(false)
          .show();
      }
    }
    catch (Exception pEx) {
      // Any exception, whether from deserialization or from building a dialog, ends up here. The
      // method then returns whatever errorCode held at that moment, which is code 0 if no branch
      // had assigned one yet.
      Toast.makeText(pContext, "Failure reading AppData", Toast.LENGTH_LONG).show();
    }
    
    return errorCode;
  }
  
  /**
   * Schedules StartActivity through AlarmManager about 100 ms ahead, then ends the process with
   * System.exit so the app starts again. The alarm has to be set before exiting.
   * FLAG_CANCEL_CURRENT replaces any pending intent already held under the same request code.
   */
  public static void restart(Context c){
    Intent mStartActivity = new Intent(c, StartActivity.class);
    int mPendingIntentId = 123456;
    PendingIntent mPendingIntent = PendingIntent.getActivity(c, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
    AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
    System.exit(0);
  }
}
