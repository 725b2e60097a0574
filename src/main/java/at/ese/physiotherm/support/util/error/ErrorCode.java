/*
 * A mutable error result that pairs a numeric code with a user place number. Code 0 means no
 * error, and place 0 means no specific place was assigned.
 */
package at.ese.physiotherm.support.util.error;

public class ErrorCode {
  private int mCode;
  private int mUserPlace;
  
  public ErrorCode(int code) {
    mCode = code;
    mUserPlace = 0;
  }
  
  /**
   * Callers pass a 1-based place number, as checkErrorPlace does.
   */
  public ErrorCode(int code, int userPlace) {
    mCode = code;
    mUserPlace = userPlace;
  }
  
  public int getCode() {
    return mCode;
  }
  
  public void setCode(int mCode) {
    this.mCode = mCode;
  }

  public int getUserPlace() {
    return mUserPlace;
  }

  public void setUserPlace(int mUserPlace) {
    this.mUserPlace = mUserPlace;
  }
}
