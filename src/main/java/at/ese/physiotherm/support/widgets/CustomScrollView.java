/*
 * A ScrollView whose scrolling can be switched off at runtime through setScrollable. While
 * disabled, it does not intercept touches from its children and rejects the initial ACTION_DOWN,
 * so it never claims a gesture and the content does not move. While enabled, every event goes to
 * the normal ScrollView handling.
 */
package at.ese.physiotherm.support.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
  private boolean mScrollable = true;
  
  public CustomScrollView(Context context) {
    super(context);
  }
  
  public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
     super(context, attrs, defStyle);
  }
  
  public CustomScrollView(Context context, AttributeSet attrs) {
     super(context, attrs);
  }
  
  public void setScrollable(boolean pScrollable) {
    mScrollable = pScrollable;
  }
  
  public boolean isScrollable() {
    return mScrollable;
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent pEv) {
    switch (pEv.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (mScrollable) {      
          return super.onTouchEvent(pEv);
        }
        // Returning false on ACTION_DOWN tells the framework this view does not want the gesture,
        // so the rest of that gesture's events are not delivered here.
        return mScrollable;
        
      default:
        return super.onTouchEvent(pEv);
    }
  }
  
  @Override
  public boolean onInterceptTouchEvent(MotionEvent pEv) {
    if (!mScrollable)
      return false;
    else 
      return super.onInterceptTouchEvent(pEv);
  }
}
