/*
 * A Switch that lets several checked-change listeners observe it at once. Each constructor
 * registers the switch as its own platform listener. onCheckedChanged then forwards every change
 * to the listeners added through addOnCheckedChangeListener, in the order they were added.
 */
package at.ese.physiotherm.support.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

public class CustomSwitch extends Switch implements CompoundButton.OnCheckedChangeListener {
  private boolean mIgnoreListenerAction;
  /**
   * A listener added twice is called twice, and nothing removes entries from this list.
   */
  private final List<OnCheckedChangeListener> mListener = new ArrayList<>();
  
  public CustomSwitch(Context pContext) {
    super(pContext); // before this call no reference to variables is allowed
    setOnCheckedChangeListener(this);
  }
  
  public CustomSwitch(Context pContext, AttributeSet pAttr) {
    super(pContext, pAttr); // before this call no reference to variables is allowed
    setOnCheckedChangeListener(this);
  }
  
  public CustomSwitch(Context pContext, AttributeSet pAttr, int pDefStyle) {
    super(pContext, pAttr, pDefStyle); // before this call no reference to variables is allowed
    setOnCheckedChangeListener(this);
  }
  
  public void setIgnoreListenerAction(boolean pIgnoreListenerAction) {
    mIgnoreListenerAction = pIgnoreListenerAction;
  }
  
  public boolean isIgnoreListenerAction() {
    return mIgnoreListenerAction;
  }
  
  @Override
  public void onCheckedChanged(CompoundButton v, boolean pChecked)  {
    for (OnCheckedChangeListener l : mListener) {
      l.onCheckedChanged(v, pChecked);
    }
  }
  
  /**
   * Calling setOnCheckedChangeListener from outside would replace the switch's self-registration
   * and stop this forwarding, so extra observers go through this method.
   */
  public void addOnCheckedChangeListener(OnCheckedChangeListener pListener) {
    mListener.add(pListener);
  }
}
