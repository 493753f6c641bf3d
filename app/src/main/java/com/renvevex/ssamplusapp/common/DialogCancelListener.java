/*
 * A dialog button listener that cancels the dialog on any button, whichever was pressed.
 */
package com.renvevex.ssamplusapp.common;

import android.content.DialogInterface;

public class DialogCancelListener implements DialogInterface.OnClickListener {
	
	 
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }



}
