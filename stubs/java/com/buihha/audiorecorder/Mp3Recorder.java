// Stand-in for the buihha Mp3Recorder (a microphone): this device has no microphone to record from, so
// it hears silence. stopRecording returns an MP3 file of silent MPEG-1 Layer III frames (44.1 kHz mono,
// 32 kbit/s) as long as the recording lasted.
package com.buihha.audiorecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Mp3Recorder {
    // 1152 samples at 44100 Hz per frame; 144 * 32000 / 44100 = 104 bytes per frame without padding
    private static final double FRAME_MILLIS = 1152 * 1000.0 / 44100;
    private static final int FRAME_BYTES = 104;

    private File file;
    private long startTime;
    private boolean recording;

    public void startRecording() throws IOException {
        if (recording) {
            return;
        }
        file = File.createTempFile("record_", ".mp3");
        startTime = System.currentTimeMillis();
        recording = true;
    }

    public File stopRecording() throws IOException {
        if (file == null) {
            file = File.createTempFile("record_", ".mp3");
            startTime = System.currentTimeMillis();
        }
        long duration = recording ? System.currentTimeMillis() - startTime : 0;
        recording = false;
        int frames = (int) Math.ceil(duration / FRAME_MILLIS);
        byte[] frame = new byte[FRAME_BYTES];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
        frame[2] = (byte) 0x10; // 32 kbit/s, 44100 Hz, no padding
        frame[3] = (byte) 0xC4; // mono, original
        OutputStream out = new FileOutputStream(file);
        try {
            for (int i = 0; i < frames; i++) {
                out.write(frame);
            }
        } finally {
            out.close();
        }
        return file;
    }
}
