/*
 * Plays the audio named in activity.filePickerArgs with the activity's shared MediaPlayer, which
 * is created on first use. Paths starting with res/ are opened from the app assets, and any other
 * value is passed to the player as a path or URL. The argument is cleared once it has been set as
 * the source.
 */
package com.velvirel.mobile;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.widget.Toast;

import java.io.IOException;

final class AudioPlayTask implements Runnable {
	final ActivityMessageHandler handler;
	
	AudioPlayTask(ActivityMessageHandler handler){
		this.handler = handler;
	}
	
	public final void run() {
		 try{
			 if(handler.activity.mediaPlayer == null){
				 handler.activity.mediaPlayer = new MediaPlayer();
			 }
			 // Locking on the player makes play requests that share the same player instance run
			 // this block one at a time.
			 synchronized(handler.activity.mediaPlayer){
				 // reset puts a reused player back into the idle state, so setDataSource will
				 // accept a new source.
				 handler.activity.mediaPlayer.reset();
				 if(handler.activity.filePickerArgs.startsWith("res/")){
					final AssetFileDescriptor afd = handler.activity.getAssets().openFd(handler.activity.filePickerArgs);  
					handler.activity.mediaPlayer.setDataSource(  afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
					// The asset descriptor is closed once setDataSource has taken its offset and
					// length.
					afd.close();        
				}
				else{
					handler.activity.mediaPlayer.setDataSource(handler.activity.filePickerArgs);
				}
				handler.activity.filePickerArgs = "";				
				// prepare is synchronous and blocks until the source is ready to play.
				handler.activity.mediaPlayer.prepare();
				handler.activity.mediaPlayer.setOnCompletionListener(new AudioCompletionListener(this));
				handler.activity.mediaPlayer.start();				
			 }
		 }
		 catch(IOException ioe){
			 // Only an IOException becomes a short toast; other exceptions leave run.
			 Toast.makeText(handler.activity, ioe.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		 }			
	}
}
