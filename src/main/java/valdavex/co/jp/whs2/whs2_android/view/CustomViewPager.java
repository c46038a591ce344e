/*
 * ViewPager whose paging can be switched off with setCanSwipe, and paging starts enabled. While it
 * is off, the pager neither intercepts nor handles touches, so its child views still receive taps.
 */
package valdavex.co.jp.whs2.whs2_android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager
{
  private boolean canSwipe = true;

  public CustomViewPager(Context context)
  {
    super(context);
  }

  public CustomViewPager(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev)
  {
    if (!canSwipe)
    {
      return false;
    }

    return super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev)
  {
    // performClick runs once per gesture, when the finger lifts, before the canSwipe check.
    if (ev.getActionMasked() == MotionEvent.ACTION_UP)
    {
      super.performClick();
    }

    if (!canSwipe)
    {
      return false;
    }

    return super.onTouchEvent(ev);
  }

  /**
   * Reports every click as handled; onTouchEvent calls the superclass version directly, so this
   * override does not run on finger lift.
   */
  @Override
  public boolean performClick()
  {
    super.performClick();

    return true;
  }

  public void setCanSwipe(boolean value)
  {
    canSwipe = value;
  }
}
