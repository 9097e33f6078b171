/*
 * Plays one user's intercom audio: it decodes ADPCM payloads to 16-bit PCM and writes them to an
 * AudioTrack at times derived from the sender's ticks. receive_audio_data runs on the parser's
 * thread; it decodes a payload, computes its local play tick and queues the PCM together with that
 * tick. A thread started by start() pops these pairs, drops everything when a frame is more than
 * 100 ticks off the local clock, sleeps until the frame is due and writes it. start() must run
 * before receive_audio_data, because it creates the queues and decoder state. stop() ends the
 * thread, which then releases the track.
 */
package com.solratia.p2pm.interphone;

import android.media.AudioTrack;

import com.solratia.p2pm.misc.RefInteger;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.LibcMisc;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public class Player {
    private RefInteger adpcm_decode_sample;
    private RefInteger adpcm_decode_index;
    private ConcurrentLinkedQueue queue_audio_data;
    private ConcurrentLinkedQueue queue_audio_tick;
    /**
     * Together with audio_start_time, this maps sender ticks onto the local clock; a value of 0
     * marks the mapping as unset.
     */
    private long audio_local_start_time;
    private long audio_start_time;

    private volatile boolean isRun = true;

    public void start() {
        J.e("对讲播放开始");
        isRun = true;
        track = null;
        queue_audio_data = new ConcurrentLinkedQueue();
        queue_audio_tick = new ConcurrentLinkedQueue();

        adpcm_decode_sample = new RefInteger(0);
        adpcm_decode_index = new RefInteger(0);

        decodeAudioThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The track plays 8000 Hz mono 16-bit PCM and is built on this thread, so track is
                // set only once the thread runs.
                int bufferSize = android.media.AudioTrack.getMinBufferSize(8000, android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT);
                track = new android.media.AudioTrack(android.media.AudioManager.STREAM_MUSIC, 8000, android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT, bufferSize, android.media.AudioTrack.MODE_STREAM);

                try{
                    track.play();
                    while (isRun) {
                        // Data and tick are always added as a pair, so when both queues are
                        // non-empty the polled tick belongs to the polled frame.
                        if (isRun && queue_audio_data.size() > 0 && queue_audio_tick.size() > 0) {
                            long tick = (Long) queue_audio_tick.poll();
                            byte [] data = (byte[]) queue_audio_data.poll();

                            long cur_time = LibcMisc.get_cur_time_tenmillis();
                            boolean fixed = fixDelayFrame(tick, cur_time); // 修正frame

                            if (fixed) {
                                continue;
                            }

                            if (cur_time < tick){
                                // Ticks are 10 ms units, so a frame due 3 ticks ahead sleeps 30
                                // ms.
                                TimeUnit.MILLISECONDS.sleep((tick - cur_time)*10);
                            }

                            // In MODE_STREAM this call blocks until the track accepts the bytes,
                            // which paces the loop to playback.
                            track.write(data, 0, data.length);
                        } else {
                            synchronized (decodeAudioThread) {
                                if (isRun && queue_audio_data.isEmpty()) decodeAudioThread.wait(); // checked under the lock: a frame queued meanwhile is not slept on
                            }
                        }
                    }

                    track.stop();
                    queue_audio_data.clear();
                    queue_audio_tick.clear();
                    audio_local_start_time = 0;
                    audio_start_time = 0;
                    J.e("对讲播放结束");
                } catch (Exception e) {
                    J.e("对讲播放出错");
                    e.printStackTrace();
                } finally {
                    track.release();
                }
            }
        });
        decodeAudioThread.start();
    }

    /**
     * Returns true and empties both queues when the frame is more than 100 ticks from now in
     * either direction. For example, frameTick 1000 at currTick 1150 is 150 ticks late and is
     * dropped with everything queued behind it. Resetting audio_local_start_time makes the next
     * received frame re-anchor the clock.
     */
    public boolean fixDelayFrame(long frameTick, long currTick) {
        boolean needFix = false;
        // 如果偏差超过一秒, 清空丢弃所有数据帧
        if (currTick - frameTick > 100 || frameTick - currTick > 100) {
            needFix = true;
            J.e("fixDelayFrame frameTick:" + frameTick + " currTick:" + currTick + " (frameTick - currTick):" + (frameTick - currTick));
            synchronized (queue_audio_tick) { // receive_audio_data adds a frame and its tick under this lock
                queue_audio_data.clear();
                queue_audio_tick.clear();
            }
            audio_local_start_time = 0;

        }
        return needFix;
    }

    private AudioTrack track;
    private Thread decodeAudioThread;

    public void stop() {
        // The thread can leave its loop only once this flag is seen, so the notify that follows
        // must come after it.
        isRun = false;
        if (decodeAudioThread != null) {
            synchronized (decodeAudioThread) {
                decodeAudioThread.notify();
            }
        }
    }

    public void receive_audio_data(Metainfo metainfo, byte[] audio_data){
        if (!isRun) {
            return;
        }

        Long playTick;
        // This is the first frame since start or the last resync, so the sender tick is anchored
        // to the local clock here.
        if (audio_local_start_time == 0){
            audio_local_start_time = LibcMisc.get_cur_time_tenmillis();
            audio_start_time = metainfo.audio_tick;
        }

        // Keeps the sender's spacing. With a local anchor of 20000 and a sender anchor of 5000, a
        // frame with tick 5004 gets playTick 20004, i.e. 40 ms after the first.
        playTick = audio_local_start_time + metainfo.audio_tick - audio_start_time;
        // Each payload is decoded from the sample and index the sender recorded in its header, not
        // from the state the previous payload left behind.
        adpcm_decode_sample.setValue(metainfo.audio_sample_in);
        adpcm_decode_index.setValue(metainfo.audio_index_in);
        // Four output bytes per input byte: each 4-bit ADPCM byte holds two samples, which become
        // two 16-bit PCM samples, so 160 bytes decode into 640.
        byte [] decodeData = new byte[audio_data.length* 4];
        LibcMisc.adpcm_decode(audio_data, 0, audio_data.length, decodeData, adpcm_decode_sample, adpcm_decode_index);
        synchronized (queue_audio_tick) {
            queue_audio_data.add(decodeData);
            queue_audio_tick.add(playTick);
        }

        if (decodeAudioThread != null) {
            synchronized (decodeAudioThread) {
                decodeAudioThread.notify();
            }
        }
    }
}
