/*
 * Tells the page, through application.onAudioPlayCompletion, when the player it is attached to
 * finishes; AudioPlayTask attaches a new one each time it starts playback.
 */
package com.velvirel.mobile;

import android.media.MediaPlayer;

final class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
	final AudioPlayTask task;
	
	AudioCompletionListener(AudioPlayTask task){
		this.task = task;
	}
	
	@Override
	public final void onCompletion(MediaPlayer mp) {
		task.handler.activity.runJavascript("javascript:application.onAudioPlayCompletion();");
	}
	
}
