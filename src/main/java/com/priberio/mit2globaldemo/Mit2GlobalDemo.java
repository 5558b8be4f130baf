/*
 * Listens on the microphone at 44100 Hz through a sliding two-second window and asks Mit2JNI to
 * decode an ID, which it returns with the decoder's group and type as JSON text. The recorder, the
 * decoder and the last created instance are static and shared, while each instance has its own
 * interrecv. A constructor, serialized by available, interrupts the previous instance's receive
 * and waits for it before claiming the recorder. receive holds interrecv while it records, and
 * interruptReceive raises the flag and waits on that semaphore. receivedata posts an ID with
 * device and location fields to a server and returns the reply fields.
 */
package com.priberio.mit2globaldemo;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;

import com.priberio.mit2jni.Mit2JNI;
import com.priberio.settings.Static_Var;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class Mit2GlobalDemo {
	public static int BUAD_RATE=25;
	public static int SAMPLE_RATE = 44100;
	public static int BUFFED_SECONDS = 2;
	
	static Mit2JNI dper = null;

	public static final int inputChannelConfig = AudioFormat.CHANNEL_IN_MONO;
	public static final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	public static boolean USE_FLIPPING = true;
	public static Context mContext = null;
	public static String mode_name = "";
	
	/**
	 * These are computed once when the class loads, so later changes to BUAD_RATE, SAMPLE_RATE or
	 * BUFFED_SECONDS do not resize them. With the defaults, DATA_SIZE is 1764 samples per bit,
	 * Flip is 220, the window is 88200, each read is 11025, the kept part is 77175 and the buffer
	 * is 89960.
	 */
	private static int BITS_PER_SECOND = BUAD_RATE;
	private static int DATA_SIZE = SAMPLE_RATE / BITS_PER_SECOND;
	private static int SHIFT_PHASES = 8;
	private static int Flip = DATA_SIZE / SHIFT_PHASES;
	private static int valid_data_size = BUFFED_SECONDS * SAMPLE_RATE;
	private static int read_buffer_size = (BUFFED_SECONDS * SAMPLE_RATE) / SHIFT_PHASES;
	private static int buffer_size = (BUFFED_SECONDS * SAMPLE_RATE) + (SHIFT_PHASES * Flip);
	private static int ramain_buffer_size = (BUFFED_SECONDS * SAMPLE_RATE) - read_buffer_size;

	private String KEY_GLOBALDEMO = "YOUR_GLOBALDEMO_LICENCE_KEY";

	/**
	 * Volatile because interruptReceive sets it from another thread while the receive loop polls
	 * it.
	 */
	private volatile boolean interruptFlag;

	public Semaphore interrecv;
	public double lastJobTime;
	public short[] sr;
	public double timeout = 0;

	static AudioRecord recordUnit = null;
	static Mit2GlobalDemo preInstance = null;
	static AudioTrack playback = null;
	private static final Semaphore available = new Semaphore(1, true);
	static int recordUnitBufferSize = 0;

	public Mit2GlobalDemo() {
		try {
			available.acquire();
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
		if (preInstance != null) {
			// close previous one
			preInstance.interruptReceive();
		}
		// assign new semaphore
		if (interrecv == null) {
			// interrecv is an instance field, so each new instance gets its own semaphore here.
			interrecv = new Semaphore(1, true);
		}
		// block old thread with flag set true
		try {
			interrecv.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (dper == null) {
			dper = new Mit2JNI();
			dper.setLicence(KEY_GLOBALDEMO);
		}
		preInstance = this;
		arrangeRecordUnit();
		available.release();
		interrecv.release();
	}

	public String receive_ID() {
		return receive(0);
	}

	private ArrayList<String> receivedata(String str) {
		Static_Var.getLocationInfo();
		URL WebURL = null;
		HttpURLConnection conn = null;
		// Posts JSON to the current base URL. A 404 switches RealUrl between the two known servers
		// for the next call and returns null, as do other status codes and any exception.
		String url = Static_Var.RealUrl + "swipygo/getData.php";
		String result = null;
		try {
			WebURL = new URL(url);
			conn = (HttpURLConnection) WebURL.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");
			conn.setRequestProperty("Accept", "application/json");
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(10 * 1000);

			JSONObject json = new JSONObject();
			json.put("ID", str);
			json.put("appID", Static_Var.appID);
			json.put("merID", Static_Var.merID);
			json.put("lang", Static_Var.LANGUAGE);
			json.put("phoneManufacturer", Static_Var.MANUFACTURER);
			json.put("phoneModel", Static_Var.MODEL);
			json.put("OS", "android");
			json.put("OS_ver", Static_Var.VERSIONRELEASE);
			json.put("longitude", Static_Var.dLng);
			json.put("latitude", Static_Var.dLat);
			json.put("groupID", dper.getHead());
			json.put("mode", dper.getRtype());
			byte[] outputBytes = json.toString().getBytes("UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(outputBytes);
			os.flush();
			os.close();
			StringBuilder response = new StringBuilder();
			
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream(), "UTF-8"));
				String responseLine = null;
				while ((responseLine = reader.readLine()) != null) {
					response.append(responseLine);
				}
				reader.close();
				result = response.toString();
				JSONObject json1 = new JSONObject(result);
				
				conn.disconnect();
				// On HTTP 200 the list holds errorMessage, title, action, value1 and value2, in
				// that order.
				if (json1.getString("errorMessage").length() != 0) {
					ArrayList<String> re = new ArrayList<String>();
					re.add(json1.getString("errorMessage"));
					re.add(json1.getString("title"));
					re.add(json1.getString("action"));
					re.add(json1.getString("value1"));
					re.add(json1.getString("value2"));
					return re;
				} else {
					ArrayList<String> re = new ArrayList<String>();
					re.add(json1.getString("errorMessage"));
					re.add(json1.getString("title"));
					re.add(json1.getString("action"));
					re.add(json1.getString("value1"));
					re.add(json1.getString("value2"));
					return re;
				}

			} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				// switch to the other server
				if (Static_Var.RealUrl.equals(Static_Var.PribeRioUrlTW)) {
					Static_Var.RealUrl = Static_Var.PribeRioUrlCN;
				} else if (Static_Var.RealUrl.equals(Static_Var.PribeRioUrlCN)) {
					Static_Var.RealUrl = Static_Var.PribeRioUrlTW;
				}
			}
		} catch (Exception e) {
			result = null;
		}
		return null;
	}

	/**
	 * Records until an ID is decoded.
	 * 
	 * @return JSON text with group, type and id, or null
	 */
	private String receive(int index) {
		String type = null;
		interruptFlag = false;
		if (interruptFlag)
			return null;
		// wait until a running receive has finished
		try {
			interrecv.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
			return null;
		}

		// A fresh decoder replaces the shared one on each call; getHead and getRtype below read
		// from it.
		dper = new Mit2JNI();
		dper.setLicence(KEY_GLOBALDEMO);

		short[] wave = new short[buffer_size];
		short[] add_wave = new short[read_buffer_size];

		int phaseCount = 0;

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
			arrangeRecordUnit(true);
			recordUnit.startRecording();
		}

		lastJobTime = System.currentTimeMillis();
		// Each pass keeps 77175 samples, appends 11025 new ones and moves the window start by 220.
		// For example, going from phase 0 to 1 copies wave[11025..88200) to wave[220..77395) and
		// writes the new samples at 77395..88420. After eight passes the start returns to 0, so
		// the ID is tried at eight offsets spread over one bit.
		while (!interruptFlag) {
			int old_index = 0;
			int padding_index = 0;
			if (USE_FLIPPING) {
				old_index = phaseCount * Flip;
				phaseCount++;
				phaseCount = phaseCount % SHIFT_PHASES;
				padding_index = phaseCount * Flip; // flipped reading start point
			}
			System.arraycopy(wave, old_index + read_buffer_size, wave,
					padding_index,
					ramain_buffer_size);

			recordUnit.read(add_wave, 0, read_buffer_size);
			System.arraycopy(add_wave, 0, wave, padding_index + ramain_buffer_size, read_buffer_size);
			
			if (interruptFlag) {

				break;
			}
			// pad the tail again
			if (padding_index + valid_data_size != buffer_size)
				Arrays.fill(wave, padding_index + valid_data_size, buffer_size,
						(short) 0);
			// Slots outside the window are zeroed, so samples left over from another offset never
			// reach the decoder.
			if (padding_index > 0)
				Arrays.fill(wave, 0, padding_index, (short) 0);

			// The rate is passed as a literal equal to SAMPLE_RATE's default; a null result means
			// there is no ID in this window.
			String pv = dper.waveToData(wave, 44100);

			if (interruptFlag)
				break;
			if (pv != null) {
				String group = dper.getHead();//group number
				String mode = dper.getRtype();
				JSONObject json = null;
				try {
					json = new JSONObject();
					json.put("group", group);
					json.put("type", mode);
					json.put("id", pv);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				type = json.toString();

				recordUnit.stop();
				lastJobTime = System.currentTimeMillis() - lastJobTime;
				interrecv.release();

				return type;

			} else {
				// timeout is in seconds and 0 waits until interrupted; for example, 3 ends the
				// loop after more than 3000 ms without an ID.
				if (timeout > 0 && (timeout * 1000) < (System.currentTimeMillis() - lastJobTime))
					break;
			}
		}

		recordUnit.stop();
		lastJobTime = System.currentTimeMillis() - lastJobTime;
		interrecv.release();
		interruptFlag = true;
		return null;
	}

	/**
	 * Returns once this instance's interrecv is free, that is, after any running receive has
	 * released it.
	 */
	public void interruptReceive() {
		interruptFlag = true;
		// block until a running receive has finished
		try {
			interrecv.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		interrecv.release();
	}

	/**
	 * Ends this instance's receive and the previous instance's, then frees the shared recorder;
	 * the next constructor or receive builds a new one.
	 */
	public void closeAndRelease() {
		interruptReceive();
		if (preInstance != null) {
			// close previous one
			preInstance.interruptReceive();
			preInstance = null;
		}
		if (recordUnit != null) {
			recordUnit.stop();
			recordUnit.release();
			recordUnit = null;
		}
	}

	private void arrangeRecordUnit() {
		arrangeRecordUnit(false);
	}

	private void arrangeRecordUnit(boolean f) {
		// renew the recorder when forced or when its buffer size no longer
		// matches
		if (f
				|| (recordUnit != null
						&& recordUnitBufferSize != (read_buffer_size << 1))) {
			recordUnit.stop();
			recordUnit.release();
			recordUnit = null;
		}

		if (recordUnit == null) {
			// The buffer is 22050 bytes, which is one read of 11025 16-bit mono samples.
			recordUnit = new AudioRecord(AudioSource.MIC,
					Mit2GlobalDemo.SAMPLE_RATE,
					inputChannelConfig, audioFormat, read_buffer_size << 1);
			recordUnitBufferSize = (read_buffer_size) << 1;
		}
	}

	private void setPowerModeNormal() {

	}

	private void setPowerModeFull() {

	}

	private void setPowerModeSlow() {

	}

}
