/*
 * Runnable task contract for receiving activity results, user verification choices and completion.
 */
package com.zennelor.nexsign.client.uaf.asm.handlers;

import android.content.Intent;

public interface TaskListener extends Runnable {

  void onActivityResult(Intent data);

  void onUserVerified(Integer userVerification, String username);

  void onComplete();
}
