/*
 * Wraps a CustomerSupportFragment so a dialog can call its shareToWhatsApp when run, as the
 * WhatsApp add-contact prompt does.
 */
package com.alsabex.selfcare.ui.fragment;

final class ShareWhatsAppRunnable implements Runnable {

  final CustomerSupportFragment fragment;
  final String number;

  ShareWhatsAppRunnable(final CustomerSupportFragment f, final String number){
      this.fragment = f;
      this.number = number;
  }

    @Override
    public void run() {
        fragment.shareToWhatsApp();
    }

}
