/*
 * Cancels whichever dialog was clicked, ignoring which button, for use as a button listener.
 */
package com.renvevex.ssamplusapp.common;

import android.content.DialogInterface;

public class DialogCancelAction implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
