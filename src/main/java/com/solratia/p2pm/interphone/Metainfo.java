/*
 * Describes the fixed 31-byte header that precedes each intercom audio payload, and finds packet
 * starts in a byte stream. The constructor reads fields at fixed offsets from a buffer that begins
 * with four 'A' marker bytes, and dropBadData trims everything before the first such marker.
 */
package com.solratia.p2pm.interphone;

import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.LibcMisc;

public class Metainfo
{
    public static final int audio_meta_length = 31;
    public static final int symbol_length = 4;

    public int userId;
    //数据包序列号
    public int audio_seq;
    //时间戳
    public int audio_tick;
    public int audio_time;
    //数据包之前的语音包的最后一个采样点保存的采样位
    public int audio_sample_in;
    //数据包之前的语音包的最后一个采样点保存的编码位
    public int audio_index_in;
    //语音的长度
    public int audio_length;
    public int audio_net_flag;

    @Override
    public String toString() {
        return "userId:" + userId + " audio_tick:" + audio_tick + " audio_time:" + audio_time + " sample_in:" + audio_sample_in + " index_in:" + audio_index_in + " now:" + LibcMisc.get_cur_time_tenmillis();
    }

    /**
     * Expects the marker at data[0] and at least 27 bytes; DataHandler calls it only with more
     * than 31. Bytes 8 to 11 are not read here.
     */
    public Metainfo(byte[] data) {

        // 下面的索引参照音频数据包格式,除去4个字节的AAAA
        userId = LibcMisc.get_int(data, 4, 4);

        audio_tick = LibcMisc.get_int(data, 12, 4);
        audio_time = LibcMisc.get_int(data, 16, 4);
        audio_sample_in = LibcMisc.get_short(data, 20, 2);
        audio_index_in = LibcMisc.get_int(data, 22, 1);
        audio_length = LibcMisc.get_int(data, 23, 4);
    }

    public static boolean isGoodData(byte[] data, int index) {
        return data[index] == 'A' && data[index+1] == 'A' && data[index+2] == 'A' && data[index+3] == 'A';
    }

    // 剥离掉 不完整的坏数据
    public static byte[] dropBadData(byte[] data) {
        // 如果开头不是AAAA,就剥离到下一个AAAA
        if (!isGoodData(data, 0)) {

            // This is the last offset where four marker bytes still fit; a 40-byte buffer is
            // scanned from 1 to 36.
            int len = data.length-symbol_length;
            for (int i = 1; i <= len; i++) {
                if (isGoodData(data, i)) {
                    J.e("存在坏数据 , 直到位置:"+i);
                    // Drops the i leading bytes, so the returned array starts at the marker.
                    return LibcMisc.delete_data(data, i);
                }
            }
            J.e("全部都是坏数据:"+data.length);
            // There is no complete marker, so the caller gets null and discards all these bytes.
            return null;
        }
        return data;
    }
}
