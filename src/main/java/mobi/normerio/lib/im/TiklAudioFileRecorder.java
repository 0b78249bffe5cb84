/*
 * Records audio from a codec on its own thread, writing each encoded frame to one file and, when a
 * second path is given, a resampled PCM copy to another. startRecording rejects a second start,
 * stops all playback and launches run. run pulls frames until stopRecording clears
 * recordingInProgress or the static keepRunning is cleared. The optional handler hears about
 * start, rejection and failure.
 */
package mobi.normerio.lib.im;

import android.util.Log;

import com.zenviro.arcvoice.ArcAudioRecorderHandler;
import com.zenviro.arcvoice.ArcError;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import mobi.normerio.lib.audio.AudioFrame;
import mobi.normerio.lib.audio.Resampler;
import mobi.normerio.lib.audio.TiklCodec;

public class TiklAudioFileRecorder implements Runnable
{
	private volatile boolean recordingInProgress = false;
	private String writeFilePath;
	private File writeFile;
	private File writePCMFile;
	private int totalPackets=0;
	private static final String TAG = "TiklAudioFileRecorder";
	/**
	 * Static, so it is shared by every recorder. Clearing it ends every running recording loop,
	 * and each run clears it on exit.
	 */
	public static volatile boolean keepRunning = false;
	private ArcAudioRecorderHandler audioRecorderHandler;
	
	public TiklAudioFileRecorder(String path, String pcmFilePath, ArcAudioRecorderHandler audioRecorderHandler) 
	{
		writeFilePath = path;
		writeFile = new File(writeFilePath);
		
		if(pcmFilePath != null)
			this.writePCMFile = new File(pcmFilePath);
		else
			this.writePCMFile = null;
		
		this.audioRecorderHandler = audioRecorderHandler;
	}

	
	public void startRecording()
	{
		if (recordingInProgress)
		{
			Log.v(TAG, "Already Recording..");
			if(audioRecorderHandler != null)
				audioRecorderHandler.onAudioRecordingFailed(writeFilePath, ArcError.AUDIO_MESSAGE_ALREADY_RECORDING);
				
			return;
		}

		// Make sure we are not playing back currently.
		TiklAudioFilePlayer.forceStopAll();

		// Set before the thread starts, so a second startRecording call made while the thread is
		// still starting is already rejected.
		recordingInProgress = true;
		keepRunning=true;

		new Thread(this).start();
		
	}

	public int getDuration()
	{
		// Each packet is counted once per loop pass; for example, 150 packets give 3000 ms.
		return totalPackets * 20;  //20ms per packet
	}

	public double getRealTimeVolume() 
	{
		return TiklCodec.getLastFramePower();
	}
	
	/**
	 * Waits 200 ms before clearing the flag so frames arriving in that window are still written,
	 * then waits 100 ms more before returning. An interrupt during the first sleep returns with
	 * the flag still set.
	 */
	public void stopRecording()
	{
		try
		{
			Thread.sleep(200);
			recordingInProgress = false;
			Thread.sleep(100);
		}
		catch (Exception x) {}

	}
	
	public void run()
	{
		totalPackets=0;
		TiklCodec codec = new TiklCodec();
		Resampler resampler=new Resampler();
		BufferedOutputStream oStream = null;
		BufferedOutputStream oStreamPCM = null;
		
		try 
		{
			oStream = new BufferedOutputStream(new FileOutputStream(writeFile));
            
            if(writePCMFile != null)
            	oStreamPCM = new BufferedOutputStream(new FileOutputStream(writePCMFile));
            
			codec.startRecorder();	
			Log.e(TAG, "recorder started");
			
			if(audioRecorderHandler != null)
				audioRecorderHandler.onAudioRecordingStartSuccess(writeFilePath);
				
			while (recordingInProgress && keepRunning)
			{
				AudioFrame frame = codec.getRecordedFrame();
				oStream.write(frame.ilbcFrame);
				
				if(oStreamPCM != null)
				{
					resampler.Write8kTo16kFile(frame.pcmFrame,oStreamPCM);
				}
				
				totalPackets++;
			}
			
			oStream.flush();
			oStream.close();
	
			if(oStreamPCM != null)
			{
				oStreamPCM.flush();
				oStreamPCM.close();
			}
			Log.d(TAG, "ended recorder loop");
			
		}
		catch (Exception x) 
		{
			// On an error the streams are closed without flushing and the handler gets
			// INVALID_FILE. The finally block still stops the codec.
			Log.e(TAG, "recorder busted", x);
			
			recordingInProgress = false;
			try {
				if (oStream != null) oStream.close();
				if (oStreamPCM != null) oStreamPCM.close();
			} catch (Exception e) {}
			
			if(audioRecorderHandler != null)
				audioRecorderHandler.onAudioRecordingFailed(writeFilePath,ArcError.INVALID_FILE);
		}
		
		finally
		{
			codec.stopRecorder();
			recordingInProgress=false;
			Log.d(TAG,"Speex File Recorder Stopped");
		}
		keepRunning = false;
	}
	
}
