/*
 * Builds alert dialogs for errors and for password entry from one shared, lazily created instance.
 * showErrorDialog turns an ErrorCode into a localized message by testing it against a fixed
 * sequence of bit masks. It returns the dialog without showing it, leaving show() to the caller.
 * showPasswordDialog shows its input dialog right away and keeps it open until the typed text
 * matches the expected password or the user cancels.
 */
package at.ese.physiotherm.support.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import at.ese.physiotherm.support.R;
import at.ese.physiotherm.support.util.error.ErrorCode;

public class DialogFactory {
	private static DialogFactory INSTANCE;
	
	/**
	 * Created on the first call and returned unchanged afterwards.
	 */
	public static DialogFactory getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DialogFactory();
		}
		
		return INSTANCE;
	}
	
	public AlertDialog showErrorDialog(Context pContext, ErrorCode pErrorId, String pErrorDetails, DialogInterface.OnClickListener pPositiveClickListener, DialogInterface.OnClickListener pNegativeClickListener, int pKty) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(pContext);
		System.out.println(pErrorId.getCode());
		// The first matching test picks the text, so the order sets priority. The exact value 91
		// is tested first because 91 (binary 1011011) also has bit 0x1 set and would otherwise get
		// the communication text. Example: code 12 (0x8 | 0x4) shows the STB text, not the
		// temperature text. Codes with none of the listed bits, including 0, fall through to the
		// generic cabin error text.
		String errorText = (pErrorId.getCode() == 91) ? pContext.getResources().getString(R.string.ERROR_EMERGENCY_SHUTDOWN) :
		                  ((pErrorId.getCode() & 0x1) > 0) ? pContext.getResources().getString(R.string.ERROR_COMMUNICATION) :
                       ((pErrorId.getCode() & 0x8) > 0) ? pContext.getResources().getString(R.string.ERROR_STB) :
                       ((pErrorId.getCode() & 0x4) > 0) ? pContext.getResources().getString(R.string.ERROR_TEMPERATURE) :
                       ((pErrorId.getCode() & 0x10) > 0) ? pContext.getResources().getString(R.string.ERROR_HEATING_CURCUIT_X).replace("X", "0*" + Integer.toBinaryString(pKty)) :
                       ((pErrorId.getCode() & 0x20) > 0) ? pContext.getResources().getString(R.string.ERROR_SC_IBN) :
                       ((pErrorId.getCode() & 0x40) > 0) ? pContext.getResources().getString(R.string.ERROR_PARAMETER) :
                       ((pErrorId.getCode() & 0x80) > 0) ? pContext.getResources().getString(R.string.ERROR_SYSTEM_SD) :
                       ((pErrorId.getCode() & 0x1000) > 0) ? pContext.getResources().getString(R.string.ERROR_SC_Atemp).replace("X", "" + pErrorId.getUserPlace()) :
                       ((pErrorId.getCode() & 0x400) > 0) ? pContext.getResources().getString(R.string.ERROR_PAIR_FAILURE).replace("X", "" + pErrorId.getUserPlace()) :
                       ((pErrorId.getCode() & 0x100) > 0) ? pContext.getResources().getString(R.string.ERROR_SC_Sensor).replace("X", "" + pErrorId.getUserPlace()) :
                       ((pErrorId.getCode() & 0x200) > 0) ? pContext.getResources().getString(R.string.ERROR_CONTROL).replace("X", "" + pErrorId.getUserPlace()) :
  											pContext.getResources().getString(R.string.info_cabine_error);

		// The heating-circuit text has every X replaced by 0* plus the binary form of pKty, so kty
		// 5 gives 0*101. The place texts put the user place in for X, which is 0 for an ErrorCode
		// built without a place. String.replace swaps every X in the translated string, not just
		// one placeholder.
		dialogBuilder.setMessage(errorText +  pErrorDetails);
    // Each button appears only when its listener is given. With neither listener and cancelling
    // disabled, the dialog offers no way to close it.
    if (pPositiveClickListener != null) {
      dialogBuilder.setPositiveButton(android.R.string.yes, pPositiveClickListener);
    } 
    if (pNegativeClickListener != null) {
      dialogBuilder.setNegativeButton(android.R.string.no, pNegativeClickListener);
    }
    dialogBuilder.setTitle(R.string.txt_error);
    dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
    dialogBuilder.setCancelable(false);
		// Returned without being shown, unlike showPasswordDialog.
		return dialogBuilder.create();
	}
	
  public AlertDialog showPasswordDialog(final Context pContext, DialogInterface.OnClickListener pCancelClickListener, String pTitle, final String pUserPassword) {
    AlertDialog.Builder pBuilderSingle = new AlertDialog.Builder(pContext);
    pBuilderSingle.setTitle(pTitle);
    pBuilderSingle.setMessage(R.string.info_about_profile_password);
    
    // Converts 24 dp to pixels with rounding; for example, density 2.0 gives 48.5, which is
    // truncated to 48.
    int padding = (int) (24 * pContext.getResources().getDisplayMetrics().density + 0.5f);
    final EditText input = new EditText(pContext);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    input.setLayoutParams(lp);
    // The password variation masks the characters as they are typed.
    input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

    LinearLayout pInputLayout = new LinearLayout(pContext);
    LinearLayout.LayoutParams lpInput = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT);
    
    pInputLayout.setPadding(padding, padding, padding, padding);
    pInputLayout.setLayoutParams(lpInput);
    pInputLayout.setOrientation(LinearLayout.HORIZONTAL);
    pInputLayout.addView(input);
    pBuilderSingle.setView(pInputLayout);
    pBuilderSingle.setCancelable(false);
    
    // This no-op listener only makes the positive button exist; its real handler is attached after
    // show().
    pBuilderSingle.setPositiveButton(android.R.string.yes,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface pDialog, int pWhich) {
              }
            });
    pBuilderSingle.setNegativeButton(android.R.string.cancel, pCancelClickListener);
    pBuilderSingle.setIcon(android.R.drawable.ic_dialog_info);
    final AlertDialog pPasswordDialog = pBuilderSingle.create();
    pPasswordDialog.show();
    // getButton returns the button only once the dialog has been shown. Setting a View listener
    // replaces the built-in handler that would dismiss the dialog on every click, so a wrong entry
    // leaves it open.
    pPasswordDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The comparison is exact and case-sensitive, and a null expected password never matches.
        boolean dismiss = false;
        
        // Only the user's own password is accepted.
        if (input.getText().toString().equals(pUserPassword)) {
          dismiss = true;
          Toast.makeText(pContext, pContext.getResources().getString(R.string.info_password_accepted), Toast.LENGTH_LONG).show();            
        }
        else {
          Toast.makeText(pContext, pContext.getResources().getString(R.string.info_wrong_password), Toast.LENGTH_LONG).show();
          input.setText("");
        }
        
        if (dismiss) {
          pPasswordDialog.dismiss();
        }
      }
    });
    
    // The dialog is already showing when it is returned.
    return pPasswordDialog;
  }
}
