/*
 * Records microphone audio into a sliding two-second window, hands each window to Mit2JNI for
 * decoding and checks the result with decData; send goes the other way, encoding with encData and
 * looping the Mit2JNI wave on an AudioTrack. The recorder, track, decoder, the last created
 * instance and interrecv are static, so all instances share them. Construction is serialized by
 * available and interrupts the previous instance first. A receive holds interrecv for its whole
 * run, and interruptReceive raises the flag and then waits on that semaphore, so it returns once
 * no receive holds it.
 */
package com.priberio.masaka;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;
import android.util.Log;

import com.priberio.mit2jni.Mit2JNI;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

public class Masaka {
	public static final int inputChannelConfig=AudioFormat.CHANNEL_IN_MONO;
	public static final int outputChannelConfig=AudioFormat.CHANNEL_OUT_MONO;
	
	private static int BITS_PER_SECOND=500;
	private static int SAMPLE_RATE=48000;	

	/**
	 * At 48000 Hz and 500 bits per second this is 96 samples per bit, and Flip is an eighth of
	 * that, 12 samples.
	 */
	private static int DATA_SIZE=SAMPLE_RATE/BITS_PER_SECOND;
	public static boolean USE_FLIPPING=true;	
	private static int SHIFT_PHASES=8;
	private static int Flip=DATA_SIZE/8;
	/**
	 * In samples, the window is 96000, each read adds 12000 and 84000 are kept from the last pass.
	 * The buffer has 96 extra slots, so a window starting at offset 84 still ends at 96084 of
	 * 96096.
	 */
	private static int valid_data_size=2*SAMPLE_RATE;
	private static int read_buffer_size=2*SAMPLE_RATE/SHIFT_PHASES;
	private static int buffer_size=2*SAMPLE_RATE+SHIFT_PHASES*Flip;
	private static int ramain_buffer_size=valid_data_size-read_buffer_size;
	
	public static final int audioFormat=AudioFormat.ENCODING_PCM_16BIT;
	public static Semaphore interrecv;	
	private String KEY_MASAKA = "YOUR_MASAKA_LICENCE_KEY";
	static Mit2JNI dper=null;
	static AudioRecord recordUnit=null;
	static Masaka preInstance=null;
	static AudioTrack playback=null;
	private static final Semaphore available = new Semaphore(1, true);	
	public double lastJobTime;
	public short[] sr;
	public double timeout=0;
	static int recordUnitBufferSize=0;
	
	/**
	 * Volatile because interruptReceive sets it from another thread while the receive loop polls
	 * it; interruptFlagS does the same for send.
	 */
	private volatile boolean interruptFlag;
	private volatile boolean interruptFlagS;
	
	public Masaka(){		
		try {
			available.acquire();
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
		if(preInstance!=null){
			//close previous one
			preInstance.interruptReceive();
			preInstance.interruptSend();
		}
		//assign new semaphore
		if(interrecv==null){
			interrecv=new Semaphore(1, true);
		}
		//block old thread with flag set true
		try {
			interrecv.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}			
		if(dper==null){
			dper=new Mit2JNI();						
			dper.setLicence(KEY_MASAKA);
		}
		if(playback==null){
			playback=new AudioTrack(AudioManager.STREAM_RING, SAMPLE_RATE, outputChannelConfig, audioFormat, valid_data_size, AudioTrack.MODE_STREAM);
		}
		preInstance=this;
		arrangeRecordUnit();
		available.release();
		interrecv.release();			
	}
	/**
	 * Returns the checked text, or null when interrupted, when timeout seconds pass without a
	 * decode, or when decoded text fails decData's check; lastJobTime ends as the elapsed
	 * milliseconds.
	 */
	public String receive() {
		interruptFlag=false;
		if (interruptFlag)
			return null;
		//wait until a running receive has finished
		try {
			interrecv.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
			return null;
		}
		
		dper=new Mit2JNI();
		dper.setLicence(KEY_MASAKA);
		
		short[] wave= new short[buffer_size];
		short[] add_wave=new short[read_buffer_size];
		
		int phaseCount=0;
		
		if (interruptFlag) {
			// while blocking, interruptFlag set to true
			// so it shall be released
			interrecv.release();
			return null;
		}
		
		arrangeRecordUnit();
		
		recordUnit.startRecording();
		if (interruptFlag) {
			recordUnit.stop();
			interrecv.release();
			return null;
		}
		
		// a recorder that delivers no samples is renewed
		if (recordUnit.read(wave, 0, 10) == 0) {
			// The ten probe samples land at the head of wave, where the first pass overwrites or
			// zeroes them.
			Log.e("_", String.format("got 0"));
			arrangeRecordUnit(true);
			recordUnit.startRecording();
		}

		lastJobTime = System.currentTimeMillis();
		// Each pass drops the oldest 12000 samples, appends 12000 new ones and moves the window
		// start by Flip. For example, going from phase 0 to 1 copies wave[12000..96000) to
		// wave[12..84012) and writes the new samples at 84012..96012. After eight passes the start
		// wraps back to 0, so the decoder sees the signal at eight alignments within one bit.
		while (!interruptFlag) {
			int old_index = 0;
			int padding_index = 0;
			if (USE_FLIPPING) {
				old_index = phaseCount * Flip;
				phaseCount++;
				phaseCount = phaseCount % SHIFT_PHASES;
				padding_index = phaseCount * Flip; // flipped reading start point
			}
			System.arraycopy(wave, old_index + read_buffer_size, wave, padding_index, ramain_buffer_size);
			
			this.recordUnit.read(add_wave, 0, read_buffer_size);
			System.arraycopy(add_wave, 0, wave, padding_index + ramain_buffer_size, read_buffer_size);
			if (interruptFlag) {

				break;
			}
			// pad the tail again
			if (padding_index + valid_data_size != buffer_size)
				Arrays.fill(wave, padding_index + valid_data_size, buffer_size, (short) 0);
			// Zeroing the slots before and after the window keeps samples left over from another
			// offset out of the decoder input.
			if (padding_index > 0)
				Arrays.fill(wave, 0, padding_index, (short) 0);

			byte[] byte_data = dper.MasakaWaveToData(wave);
			if (interruptFlag)
				break;
			if (byte_data != null) {
				String data = null;
				try {
					data = new String(byte_data, "UTF8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					break;
				}
				
				data=decData.DataDec(data);
				if (data != null) {
					this.recordUnit.stop();
					lastJobTime = System.currentTimeMillis() - lastJobTime;
					interrecv.release();
					
					return data;
				} else {
					break;
				}
				
			} else {
				// timeout is in seconds and 0 waits until interrupted; for example, 5 ends the
				// loop once more than 5000 ms pass without a decode.
				if(this.timeout>0&&(this.timeout*1000)<(System.currentTimeMillis()-lastJobTime))
					break;
			}
		}		
		
		this.recordUnit.stop();
		lastJobTime = System.currentTimeMillis() - lastJobTime;
		interrecv.release();
		interruptFlag=true;
		return null;
	}	

	/**
	 * Blocks its caller, repeating the encoded wave until interruptSend is called from another
	 * thread; null from encoding or from the decoder means nothing is played.
	 */
	public void send(String datastring) {
		interruptFlagS=false;
		
		datastring=encData.DataEnc(datastring);
		byte[] data=null;
		if(datastring!=null){
			try {
				data=datastring.getBytes("UTF8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}
		}else{
			return;
		}
		
			short[] wave= dper.MasakaDataToWave(data);
			if(wave!=null){
				playback.play();
				// keep playing the wave until interrupted
				while(!interruptFlagS){
					playback.write(wave, 0, wave.length);
					playback.flush();
			    }

					playback.stop();
			}
	}
	public void interruptReceive(){
		interruptFlag=true;
		//block until a running receive has finished
		try {
			interrecv.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		interrecv.release();
	}
	public void interruptSend(){
		interruptFlagS=true;
		playback.stop();
	}
	/**
	 * After this the shared recorder is gone; the next constructor or receive builds a new one
	 * through arrangeRecordUnit.
	 */
	public void closeAndRelease(){
		interruptReceive();
		if(preInstance!=null){
			//close previous one
			preInstance.interruptReceive();
			preInstance=null;
		}		
		if(recordUnit!=null){
			recordUnit.stop();	
			recordUnit.release();			
			recordUnit=null;
		}
	}
	
	private void arrangeRecordUnit(){
		arrangeRecordUnit(false);
	}
	
	/**
	 * The buffer is read_buffer_size << 1 = 24000 bytes, which is one read of 12000 16-bit mono
	 * samples.
	 */
	private void arrangeRecordUnit(Boolean f){
		//renew the recorder when forced or when its buffer size no longer matches
		if (f || (recordUnit!=null && recordUnitBufferSize != (read_buffer_size << 1))) {
			recordUnit.stop();
			recordUnit.release();
			recordUnit=null;
		}
		
		if(recordUnit==null){
			recordUnit=new AudioRecord(AudioSource.MIC, SAMPLE_RATE, inputChannelConfig, audioFormat, read_buffer_size << 1);
			recordUnitBufferSize = (read_buffer_size) << 1;
		}
	}
	
	private void setPowerModeNormal(){
		
	}
	
	private void setPowerModeFull(){
		
	}
	
	private void setPowerModeSlow(){

	}

}
