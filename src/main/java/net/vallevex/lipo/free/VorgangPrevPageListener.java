/*
 * Moves the event list back one page of 20 entries, keeps the offset from going below zero, then
 * refreshes. For example, offset 10 becomes 0.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class VorgangPrevPageListener
  implements View.OnClickListener
{
  VorgangPrevPageListener(VorgangActivity paramVorgangActivity){
	  activity = paramVorgangActivity;
  }

  private VorgangActivity activity;

  public final void onClick(View paramView)
  {
    activity.pageOffset -= 20;
    if (activity.pageOffset < 0)
    {
      activity.pageOffset = 0;
    }
    activity.refreshEventList(true);
  }
}
