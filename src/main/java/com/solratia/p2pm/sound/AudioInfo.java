/*
 * Parses the 27-byte header at the start of each recorded audio frame into fields, each read at a
 * fixed byte offset. The player builds one of these per frame and uses its tick and its decoder
 * sample and index. toString logs these fields next to the current tick.
 */
package com.solratia.p2pm.sound;

import com.solratia.p2pm.util.LibcMisc;

public class AudioInfo {
    public int audio_format;
    public int audio_seq;
    public int audio_tick;
    public int audio_time;
    public int audio_sample_in;
    public int audio_index_in;
    public int audio_length;

    public AudioInfo(byte[] data){
        this.audio_format = LibcMisc.get_int(data,0,4);
        this.audio_seq = LibcMisc.get_int(data,4,4);
        this.audio_tick = LibcMisc.get_int(data,8,4);
        this.audio_time = LibcMisc.get_int(data,12,4);
        // The sample takes two bytes at offset 16 and the index one byte at 18, matching the
        // widths TalkPlayer writes there.
        this.audio_sample_in = LibcMisc.get_short(data,16,2);
        this.audio_index_in = LibcMisc.get_int(data,18,1);
        this.audio_length = LibcMisc.get_int(data,19,4);
    }

    @Override
    public String toString() {
        return "audio_seq:"+audio_seq+" audio_tick:"+audio_tick+" audio_time:"+audio_time
                +" audio_length:" + audio_length+" sample_in:"+audio_sample_in
                +" index_in:"+audio_index_in+" now:"+ LibcMisc.get_cur_time_tenmillis();
    }
}
