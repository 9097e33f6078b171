/*
 * Captures microphone audio, compresses it and publishes it as intercom packets for another
 * component to send. start() runs a capture loop on a pooled thread that reads 640-byte blocks of
 * 8 kHz 16-bit mono PCM and stamps each with the current tick. Each block becomes a 191-byte
 * packet: a header laid out as Metainfo parses it, then an ADPCM payload. Each packet is wrapped
 * in a MINA IoBuffer and posted as an uploadRecordData notification. stop() and release() only
 * clear the run flag; the loop ends after its current read, the recorder is released, and
 * isRecording then turns false.
 */
package com.solratia.p2pm.interphone;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.solratia.p2pm.misc.RefInteger;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.LibcMisc;
import com.solratia.p2pm.util.ThreadUtil;
import com.solratia.p2pm.util.nsnotification.NSDictionary;
import com.solratia.p2pm.util.nsnotification.NSNotificationCenter;

import java.io.IOException;

import org.apache.mina.core.buffer.IoBuffer;

public class Recorder {

    /**
     * Written into bytes 4 to 7 of every packet; receivers use it to pick the Player for this
     * audio.
     */
    private int userId;

    public Recorder(int userId) {
        this.userId = userId;
    }

    private AudioRecord audio_record;
    private byte[] buffer;
    private RefInteger adpcm_encode_sample;
    private RefInteger adpcm_encode_index;
    private int talk_seq;

    private volatile boolean isRun = true;

    /**
     * Stays true from start() until the capture task has released the microphone, so it can lag
     * behind stop().
     */
    private volatile boolean isRecording = false;

    public boolean isRecording() {
        return isRecording;
    }

    public void start() {
        isRecording = true;
        isRun = true;

        ThreadUtil.cacheService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    J.e("开始对讲");
                    audio_record = null;

                    adpcm_encode_sample = new RefInteger(0);
                    adpcm_encode_index = new RefInteger(0);
                    int frequency = 8000;
                    int audio_encoding = AudioFormat.ENCODING_PCM_16BIT;
                    // 640 bytes is 320 16-bit samples, i.e. 40 ms at 8000 Hz; this size makes
                    // every packet payload 160 bytes.
                    buffer = new byte[640];
                    int channel_configuration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
                    // Doubles the platform minimum, so the recorder's internal buffer holds more
                    // than one minimal period.
                    int buffer_size = AudioRecord.getMinBufferSize(frequency, channel_configuration, audio_encoding) * 2;
                    audio_record = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, channel_configuration, audio_encoding, buffer_size);

                    talk_seq = 0;
                    audio_record.startRecording();
                    while (isRun){
                        // An error in one pass is logged, and the loop keeps reading until isRun
                        // is cleared.
                        try {
                            int read_len = audio_record.read(buffer, 0, buffer.length);
                            int talk_tick = (int) LibcMisc.get_cur_time_tenmillis();
                            send_talk_data(talk_tick, read_len, buffer);
                        } catch (Exception e) {
                            J.e("对讲录音失败");
                            e.printStackTrace();
                        }
                    }
                }catch (Exception e) {
                    J.e("对讲失败");
                    e.printStackTrace();
                }finally {
                    J.e("结束对讲");
                    if (audio_record != null) {
                        if (audio_record.getState() == AudioRecord.STATE_INITIALIZED) audio_record.stop(); // stop() throws on a recorder left uninitialised (no mic permission), and isRecording stayed set
                        audio_record.release();
                        audio_record = null;
                    }

                    isRecording = false;
                }
            }
        });
    }

    private byte[] package_talk_data(int talk_tick, int length, byte [] data){
        // A 31-byte header plus 160 bytes of ADPCM, which is 320 samples at 4 bits each.
        byte [] packet = new byte[191];
        int audio_time;
        int sample;
        int index;
        int part_length = 160;

        talk_seq ++;
        if(talk_seq > Integer.MAX_VALUE)
            talk_seq = 0;
        packet[0] = 'A';
        packet[1] = 'A';
        packet[2] = 'A';
        packet[3] = 'A';
        audio_time = (int) LibcMisc.get_cur_time_tenmillis();

        LibcMisc.memcpy(packet, 4, userId, 4);
        LibcMisc.memcpy(packet, 8, talk_seq, 4);
        LibcMisc.memcpy(packet, 12, talk_tick, 4);
        LibcMisc.memcpy(packet, 16, audio_time, 4);

        // The encoder state from before this block goes into the header, and the receiving Player
        // seeds its decoder with it.
        sample = adpcm_encode_sample.getValue();
        index = adpcm_encode_index.getValue();

        LibcMisc.memcpy(packet, 20, sample, 2);
        LibcMisc.memcpy(packet, 22, index, 1);
        LibcMisc.memcpy(packet, 23, part_length, 4);
        LibcMisc.memcpy(packet, 27, sample, 2);
        LibcMisc.memcpy(packet, 29, index, 2);

        // Writes the compressed block right after the header at offset 31. The state holders are
        // passed in, so the next packet's header records whatever values they hold afterwards.
        LibcMisc.adpcm_encode(data, length, packet, Metainfo.audio_meta_length, adpcm_encode_sample , adpcm_encode_index);

        return packet;
    }

    public void send_talk_data(int tick, int length, byte[] data) throws IOException {

        byte[] packet = package_talk_data(tick, length, data);

        IoBuffer sendBuf = IoBuffer.allocate(packet.length);
        sendBuf.put(packet);
        // flip() sets the limit to 191 and the position to 0, so readers see the packet bytes;
        // without it the buffer would appear empty.
        sendBuf.flip();

        NSDictionary params = new NSDictionary();
        params.put("sendBuf", sendBuf);

        // Sending is left to whatever observer handles this notification; params carries the
        // buffer under the key sendBuf.
        NSNotificationCenter.defaultCenter().postNotification("uploadRecordData", null, params);
    }

    public void stop() {
        isRun = false;
    }

    public void release() {
        isRun = false;
    }
}
