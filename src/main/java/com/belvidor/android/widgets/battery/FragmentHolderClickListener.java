package com.belvidor.android.widgets.battery;

import android.view.View;

/** Swallows the taps inside the popup, so that they don't reach the outer holder. */
class FragmentHolderClickListener implements View.OnClickListener
{
	FragmentHolderClickListener(PopUpHolderActivity activity)
	{
	}

	@Override
	public void onClick(View v)
	{
	}
}
