/*
 * A SeekBar that implements its own change-listener interface with empty callbacks, so any
 * notification routed to these methods has no effect.
 */
package at.ese.physiotherm.support.widgets;

import android.content.Context;
import android.widget.SeekBar;

public class CustomSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
  public CustomSeekBar(Context context) {
    super(context);
  }
 
  @Override
  public void onProgressChanged(SeekBar seekBar, int progress,
      boolean fromUser) {
  }
 
  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }
 
  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }
}
