/*
 * Records 8 kHz mono 16-bit microphone audio into a file as 187-byte ADPCM frames in the layout
 * AudioPlayer reads. start resets encoder state and runs a pool task that reads 640-byte blocks,
 * stamps each with the current tick, encodes it and writes it. After stop or release ends the
 * loop, the file is flushed and closed. recordSuccess is posted only if ok is still true, that is,
 * stop did not pass false and no frame failed.
 */
package com.solratia.p2pm.sound;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.solratia.p2pm.misc.RefInteger;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.LibcMisc;
import com.solratia.p2pm.util.ThreadUtil;
import com.solratia.p2pm.util.nsnotification.NSNotificationCenter;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class TalkPlayer {

    private volatile boolean isRun = false;
    private AudioRecord audio_record;
    private byte[] buffer;
    private int talk_seq;
    /**
     * Encoder state carried from one frame to the next. adpcm_encode updates it, and each header
     * records the value it had before encoding.
     */
    private RefInteger adpcm_encode_sample;
    private RefInteger adpcm_encode_index;
    private DataOutputStream out = null;
    private volatile boolean ok = true;    //语音消息是否有效（未被取消）


    public boolean isRecording(){return isRun;}

    public void start(final String path){
        J.e("开始录音: "+path);
        audio_record = null;
        adpcm_encode_sample = new RefInteger(0);
        adpcm_encode_index = new RefInteger(0);
        isRun = true;
        ThreadUtil.cacheService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    out = new DataOutputStream(new BufferedOutputStream(
                            new FileOutputStream(path,false),2048));

                    // 640 bytes hold 320 16-bit samples, 40 ms at 8000 Hz, which encode into the
                    // 160-byte payload of one frame.
                    buffer = new byte[4*160];
                    int frequency = 8000;
                    int audio_encoding = AudioFormat.ENCODING_PCM_16BIT;
                    int channel_configuration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
                    int buffer_size = AudioRecord.getMinBufferSize(frequency,
                            channel_configuration, audio_encoding)* 2;
                    audio_record = new AudioRecord(
                            MediaRecorder.AudioSource.MIC, frequency,
                            channel_configuration, audio_encoding, buffer_size);


                    talk_seq = 0;
                    audio_record.startRecording();
                    while (isRun) {
                        try{
                            int read_len = audio_record.read(buffer, 0, buffer.length);
                            // The tick is taken after the blocking read returns, so it marks the
                            // end of the captured block.
                            int talk_tick = (int) LibcMisc.get_cur_time_tenmillis();
                            write_talk_data( talk_tick, read_len, buffer);
                        }catch (Exception e){
                            J.e("发送录音数据失败:"+e.getMessage());
                            e.printStackTrace();
                            ok = false; // a file missing this frame is not sent
                            isRun = false;
                        }
                    }
                    // 停止
                    audio_record.stop();
                    audio_record.release();
                    audio_record = null;

                    if (out != null) {
                        out.flush();
                        out.close();
                        out = null;
                        if(ok) {
                            // 发出音频完成通知
                            NSNotificationCenter.defaultCenter().postNotification("recordSuccess");
                            J.e("发出音频完成通知");
                        }
                    }

                } catch (Exception e) {
                    // Covers failures outside the per-frame handler, such as opening the file or
                    // creating the recorder. It releases whatever was created, and no notification
                    // is posted.
                    J.e("录音失败:"+e.getMessage());
                    e.printStackTrace();
                    isRun = false;
                    if (audio_record != null) audio_record.release();
                    try { if (out != null) out.close(); } catch (IOException ignored) {}
                    out = null;
                }
                J.e("录音结束");
            }
        });
    }

    /**
     * The header holds a constant 1, the sequence, the capture tick, the packing time and the
     * encoder sample and index, written both at 16 and 18 and again at 23 and 25. The length field
     * holds 164, and the ADPCM payload starts at offset 27.
     */
    private byte[] package_talk_data(int talk_tick, int length, byte[] data) {
        byte[] frame = new byte[187];
        int part_length = 36 + 128;
        talk_seq++;
        if (talk_seq > Integer.MAX_VALUE)
            talk_seq = 0;
        int audio_time = (int) LibcMisc.get_cur_time_tenmillis();
        LibcMisc.memcpy(frame, 0, 1, 4);
        LibcMisc.memcpy(frame, 4, talk_seq, 4);
        LibcMisc.memcpy(frame, 8, talk_tick, 4);
        LibcMisc.memcpy(frame, 12, audio_time, 4);
        // Read before encoding, so the header holds the state at the start of this frame, which
        // the player uses to seed its decoder.
        int sample = adpcm_encode_sample.getValue();
        int index = adpcm_encode_index.getValue();
        LibcMisc.memcpy(frame, 16, sample, 2);
        LibcMisc.memcpy(frame, 18, index, 1);
        LibcMisc.memcpy(frame, 19, part_length, 4);
        LibcMisc.memcpy(frame, 23, sample, 2);
        LibcMisc.memcpy(frame, 25, index, 2);
        LibcMisc.adpcm_encode(data, length, frame, 27, adpcm_encode_sample, adpcm_encode_index);
        return frame;
    }

    public void write_talk_data(int tick,int length,byte[] data) throws IOException {
        byte[] frame = package_talk_data(tick,length,data);	//变为AD-PCM
        if (out != null) {
            out.write(frame);
        }
    }

    /**
     * The flag is set before isRun is cleared, so the worker sees it after leaving the loop.
     * Passing false still writes and closes the file but posts no notification.
     */
    public void stop(boolean ok){
        this.ok = ok;
        isRun = false;
    }



    /**
     * Ends recording without touching ok, so a recording that was not cancelled and did not fail
     * still posts its notification.
     */
    public void release(){
        isRun = false;
    }
}
