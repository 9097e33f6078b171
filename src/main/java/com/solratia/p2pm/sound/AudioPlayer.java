/*
 * Plays a recorded ADPCM file through an 8 kHz mono 16-bit AudioTrack. play runs a pool task that
 * reads the file, cuts it into 187-byte frames, decodes each one and queues the PCM with the tick
 * when it should sound. A thread started by the constructor takes each pair, drops the backlog if
 * timing drifts, sleeps until the tick and writes to the track. The audioThread monitor guards the
 * paired adds and carries wait and notify; release ends both loops.
 */
package com.solratia.p2pm.sound;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.solratia.p2pm.misc.RefInteger;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.LibcMisc;
import com.solratia.p2pm.util.ThreadUtil;

import java.io.RandomAccessFile;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public class AudioPlayer {

    private AudioTrack track;
    private volatile boolean isRun = true;
    private volatile boolean isPlaying = true;
    private RandomAccessFile raf = null;
    int bufferSize = 1024;
    private byte[] dataBuffer = null;

    /**
     * The decoder state is reseeded from each frame header before decoding, so a frame does not
     * depend on the one before it.
     */
    private RefInteger adpcm_decode_sample = new RefInteger(0);
    private RefInteger adpcm_decode_index = new RefInteger(0);

    /**
     * These hold the local tick at which the first frame was scheduled and that frame's recorded
     * tick. Zero in audio_local_start_time makes the next parsed frame re-anchor both.
     */
    private long audio_local_start_time;
    private long audio_start_time;

    private ConcurrentLinkedQueue queue_audio_data = new ConcurrentLinkedQueue();
    private ConcurrentLinkedQueue queue_audio_tick = new ConcurrentLinkedQueue();

    private Thread audioThread = new Thread(){
        public void run(){
            try{
                int bufferSize = AudioTrack.getMinBufferSize(8000,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                track = new AudioTrack(AudioManager.STREAM_MUSIC,
                        8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                        AudioTrack.MODE_STREAM);
                track.play();

                while(isRun){
                    if(isRun && queue_audio_data.size()>0&& queue_audio_tick.size()>0){
                        // The tick is polled before the data. Each pair is added together under
                        // the lock, so the two queues stay matched.
                        long tick = (long) queue_audio_tick.poll();
                        byte[] data = (byte[]) queue_audio_data.poll();
                        long cur_time = LibcMisc.get_cur_time_tenmillis();
                        if(fixDelayFrame(tick,cur_time))continue;
                        // Ticks are tens of milliseconds, so a frame 3 ticks ahead sleeps 30 ms.
                        if(cur_time<tick){
                            J.e("sleep:"+(tick-cur_time)*10L);
                            TimeUnit.MILLISECONDS.sleep((tick-cur_time)*10L);
                        }
                        track.write(data,0,data.length);
                    }else{
                        synchronized (audioThread){
                            if(isRun && (queue_audio_data.isEmpty() || queue_audio_tick.isEmpty())) audioThread.wait(); // checked under the lock: a frame queued meanwhile is not slept on
                        }
                    }
                }
                track.stop();
                track.release();
            }catch (Exception e){
                e.printStackTrace();
                J.e("audio player audio error:"+e.getMessage());
            }
        }
    };

    public AudioPlayer(){
        audioThread.start();
    }

    /**
     * Flags a frame that is more than 100 ticks (one second) early or late, then discards
     * everything queued and clears the anchor so the schedule restarts from the next frame.
     * Example: frame tick 200150 at current tick 200000 is 150 ahead, so it is dropped.
     */
    public boolean fixDelayFrame(long frameTick, long currTick) {
        if (currTick - frameTick > 100 || frameTick - currTick > 100) {
            J.e("fixDelayFrame frameTick:" + frameTick + " currTick:" + currTick+" (frameTick - currTick):"+(frameTick - currTick));
            synchronized (audioThread){ // the reader adds each data and tick pair under this lock
                queue_audio_data.clear();
                queue_audio_tick.clear();
            }
            audio_local_start_time = 0;
            return true;
        }
        return false;
    }
    public void play(final String path){
        J.e("播放录音文件："+path);
        // Resets decoder state, both queues, the anchor and any leftover bytes. Setting isPlaying
        // false lets a reader from an earlier call leave its loop during the 100 ms pause below.
        adpcm_decode_sample.setValue(0);
        adpcm_decode_index.setValue(0);
        queue_audio_data.clear();
        queue_audio_tick.clear();
        audio_local_start_time=0;
        dataBuffer = null;
        isPlaying = false;
        ThreadUtil.cacheService.submit(new Runnable(){@Override
        public void run(){try{
            Thread.sleep(100);
            isPlaying = true;
            raf = new RandomAccessFile(path,"r");
            byte[] b = new byte[bufferSize];
            while(isPlaying){
                if(isPlaying){
                    int len = raf.read(b,0,bufferSize);
                    if(len != -1){
                        // Each read is appended to the leftover partial frame. Example: a
                        // 1024-byte read gives five 187-byte frames (935 bytes) and carries 89
                        // bytes into the next read.
                        byte[] data = LibcMisc.get_data(b,0,len);
                        if(dataBuffer == null){
                            dataBuffer = data;
                        }else{
                            dataBuffer = LibcMisc.add_data(dataBuffer, data);
                        }
                        while(isPlaying && dataBuffer!=null&&dataBuffer.length >= 27+160){
                            AudioInfo info = new AudioInfo(dataBuffer);
                            J.e(info.toString());
                            // Each frame is 27 header bytes plus 160 ADPCM bytes; the header's
                            // audio_length field is not used to size it.
                            byte[] audio_data = LibcMisc.get_data(dataBuffer, 27, 160);
                            parse_audio_stream(audio_data, info);
                            dataBuffer = LibcMisc.delete_data(dataBuffer, 27+160);
                        }
                    }else{
                        break; // 文件读完
                    }
                }
            }
            raf.close();
            raf = null;
        }catch(Exception e){e.printStackTrace();J.e("播放录音失败:"+e.getMessage());}}});
    }

    // 处理音频流
    private void parse_audio_stream(byte[] audio_data, AudioInfo info) {
        // The first frame anchors the schedule: it plays now, and later frames are offset by their
        // recorded tick difference. Example: first tick 5000 at local 200000, so a frame recorded
        // at 5004 plays at 200004.
        if(audio_local_start_time ==0){
            audio_local_start_time = LibcMisc.get_cur_time_tenmillis();
            audio_start_time = info.audio_tick;
        }
        Long playTick = audio_local_start_time+info.audio_tick-audio_start_time;
        adpcm_decode_sample.setValue(info.audio_sample_in);
        adpcm_decode_index.setValue(info.audio_index_in);
        // The output buffer is four times the input, so 160 ADPCM bytes decode into 640 bytes of
        // 16-bit PCM.
        byte[] decodeData = new byte[audio_data.length*4];
        LibcMisc.adpcm_decode(audio_data, 0, audio_data.length, decodeData,
                adpcm_decode_sample, adpcm_decode_index);
        synchronized (audioThread){
            queue_audio_data.add(decodeData);
            queue_audio_tick.add(playTick);
            audioThread.notify();
        }
    }

    public void release(){
        // Clearing both flags and then notifying under the monitor wakes a waiting playback
        // thread. It then sees isRun false, stops the track and releases it.
        isRun = false;
        isPlaying = false;
        synchronized (audioThread){
            audioThread.notify();
        }
    }
}
