/*
 * Dismisses the held dialog when run; RatingDialog posts it with a 500 ms delay from its close and
 * done buttons.
 */
package com.alsabex.selfcare.ui.dialog;

import android.app.Dialog;

final class DismissDialogRunnable implements Runnable {
    final RatingDialog ratingDialog;
    final Dialog dialog;
    
	  DismissDialogRunnable(RatingDialog ratingDialog,  Dialog dialog) {
		  this.ratingDialog = ratingDialog;
	      this.dialog = dialog;
	  }
	  
	  @Override
	  public final void run() {
		  dialog.dismiss();
	  }
	}
