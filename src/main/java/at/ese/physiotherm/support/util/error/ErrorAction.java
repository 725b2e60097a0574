/*
 * Two error follow-up choices; ErrorHandler.checkError takes one as a parameter.
 */
package at.ese.physiotherm.support.util.error;

public enum ErrorAction {
  DASHBOARD,
  END;
}
