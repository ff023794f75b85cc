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
    activity.offset -= 20;
    if (activity.offset < 0)
    {
      activity.offset = 0;
    }
    activity.refreshList(true);
  }
}
