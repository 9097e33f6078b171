/*
 * Converts between little-endian bytes and shorts, ints and dotted strings, and slices and joins
 * byte arrays. It also encodes and decodes 4-bit ADPCM audio and fetches a URL body over HTTP GET.
 * Further helpers copy MINA IoBuffers to and from arrays and UTF-8 strings, and format seconds as
 * mm:ss. The ADPCM pair keeps its predictor state in two RefInteger holders, so a stream must pass
 * the same pair to every call in order. Encoder and decoder both index step_table through
 * index_adjust, and they rebuild each sample with the same formula.
 */
package com.solratia.p2pm.util;

import com.solratia.p2pm.misc.RefInteger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * C语言常用杂项
 */
public class LibcMisc {

    public static final long serialVersionUID = 1693364492586999581L;

    /**
     * Writes src as little-endian bytes (lowest byte first), then copies the first len of them to
     * dst at offset, so len must be 0 to 4. For example, 0x12345678 with len 2 writes 78 56.
     */
    public static void memcpy(byte[] dst, int offset, int src, int len) {
    	byte[] byte_src = new byte[4];
        
        byte_src[3] = (byte)(((src &0x00ff000000) >> 24));
        byte_src[2] = (byte)(((src &0x0000ff0000) >> 16));
        byte_src[1] = (byte)(((src &0x000000ff00) >> 8));  
        byte_src[0] = (byte)(src &0x000000ff);	
        
        System.arraycopy(byte_src, 0, dst, offset, len);
    }
    
    /**
     * Only the two low-order bytes are filled, lowest first; with len 3 or 4 the extra bytes
     * copied are zeros.
     */
    public static void memcpy(byte[] dst, int offset, short src, int len) {
    	byte[] byte_src = new byte[4];
        
        byte_src[0] = (byte)(src &0x00ff);
        byte_src[1] = (byte)((src &0xff00) >> 8);
        
        System.arraycopy(byte_src, 0, dst, offset, len);
    }
    
    /**
     * Copies one byte at a time from low index to high; no bounds are checked beyond Java's own
     * array checks.
     */
    public static void memcpy(byte[] dst, int dstpos, byte[] src, int srcpos, int len) {
    	for(int i = 0; i < len; i++)
    		dst[dstpos + i] = src[srcpos + i];
    }
    
    /**
     * Decodes two bytes little-endian; the first byte is masked so its sign does not spread into
     * the high byte. For example, FF 01 gives 0x01FF.
     */
    public static short get_short(byte[] ary, int offset) {
    	return (short)((ary[offset] & 0x00ff) | ((ary[offset + 1] << 8) & 0xff00));
    }
    
    /**
     * Decodes every byte pair from offset to the end of the array, so 6 bytes after offset yield 3
     * shorts.
     */
    public static short[] get_short_array(byte[] ary, int offset) {
    	short[] value = new short [(ary.length - offset) >> 1];
    	
    	for (int i = 0; i < ary.length-offset; i += 2) {
    		value[i>>1] = (short)((ary[offset+i] & 0x00ff) | ((ary[offset + i + 1] << 8) & 0xff00));
			
		}
    	
    	return value;
    }
    
    /**
     * Decodes four bytes little-endian; bytes 01 02 03 04 give 0x04030201.
     */
    public static int get_int(byte[] ary, int offset) {
    	return (ary[offset] & 0x000000ff)
                | ((ary[offset + 1] << 8) & 0x0000ff00)
                | ((ary[offset + 2] << 16) & 0x00ff0000)
                | ((ary[offset + 3] << 24) & 0xff000000);
    }
    
    /**
     * length is not read; this always decodes two bytes at pos.
     */
    public static short get_short(byte[] ary, int pos, int length) {
    	return (short)((ary[pos]) & (0x00ff) | ((ary[pos + 1] << 8) & (0xff00)));
    }
    
    /**
     * Zero-extends 1, 2 or 4 little-endian bytes; any other length returns 0.
     */
    public static int get_int(byte[] ary, int pos, int length) {
    	int value = 0;
    	
    	if (length == 1 ) {
    		value = (ary[pos] & 0x000000ff);
    	} else if (length == 2) {
    		value = (ary[pos] & 0x000000ff) | ((ary[pos + 1] << 8) & 0x0000ff00);
    	} else if (length == 4) {
    		value = (ary[pos] & 0x000000ff)
                | ((ary[pos + 1] << 8) & 0x0000ff00)
                | ((ary[pos + 2] << 16) & 0x00ff0000)
                | ((ary[pos + 3] << 24) & 0xff000000);
    	}
    	
    	return value;
    }
    
    /**
     * Returns a new array holding length bytes copied from offset.
     */
    public static byte[] get_data(byte[] data_buffer, int offset, int length) {
    	byte[] data = new byte[length];
   	
    	System.arraycopy(data_buffer, offset, data, 0, length);
    	
    	return data;
    }
    
    /**
     * Returns a new array without the first length bytes; length equal to the array size gives an
     * empty array.
     */
    public static  byte[] delete_data(byte[] data_buffer, int length) {
    	byte[] data = new byte[data_buffer.length-length];
    	
    	System.arraycopy(data_buffer, length, data, 0, data.length);
    	
    	return data;
    }
    
    /**
     * Returns a new array with data1 followed by data2; neither input is changed.
     */
    public static byte[] add_data(byte[] data1, byte[] data2)
	{
		byte[] joined = new byte[data1.length + data2.length];
		System.arraycopy(data1, 0, joined, 0, data1.length);
		System.arraycopy(data2, 0, joined, data1.length, data2.length);
		return joined;
	}
    
    /**
     * Formats four bytes as unsigned decimals joined by dots; byte -64 prints as 192.
     */
    public static String get_string(byte[] array, int offset) {
    	return (array[offset] & 0x000000ff)+ "." + (array[offset+1] & 0x000000ff)+ "." 
    			+ (array[offset+2] & 0x000000ff) + "." + (array[offset+3] & 0x000000ff);
    }
    
    /*
     * 获取当前时间，单位：秒
     */
    public static long get_cur_time_second() {
    	return (System.currentTimeMillis() / 1000);
    }
    
    /*
     * 获取当前时间，单位：10*ms
     */
    public static long get_cur_time_tenmillis() {
    	return (System.currentTimeMillis() / 10);
    }
    
    /**
     * Step-index change for each 3-bit magnitude code: codes 0 to 3 step down by 1, and codes 4 to
     * 7 step up by 2, 4, 6 or 8.
     */
    public static int[] index_adjust = {-1,-1,-1,-1,2,4,6,8}; 
    
    /**
     * Holds 89 entries, so indices 0 to 88 are valid; the codec clamps its index to that range.
     */
    public static int[] step_table = { 
    				7,     8,      9,     10,     11,     12,     13,     14, 
    			   16,    17,     19,     21,     23,     25,     28,     31, 
                   34,    37,     41,     45,     50,     55,     60,     66, 
                   73,    80,     88,     97,    107,    118,    130,    143, 
                  157,   173,    190,    209,    230,    253,    279,    307, 
                  337,   371,    408,    449,    494,    544,    598,    658, 
                  724,   796,    876,    963,   1060,   1166,   1282,   1411, 
                 1552,  1707,   1878,   2066,   2272,   2499,   2749,   3024, 
                 3327,  3660,   4026,   4428,   4871,   5358,   5894,   6484, 
                 7132,  7845,   8630,   9493,  10442,  11487,  12635,  13899, 
                15289, 16818,  18500,  20350,  22385,  24623,  27086,  29794, 
                32767 }; 
    
    public static int[][] width_heigth_talble_reecam = {
    		{128, 96}, {160, 112}, {160, 120}, {176, 114}, {320, 240},
    		{352, 288}, {640, 480}, {704, 576}, {720, 576}, {800, 600},
    		{1024, 768}, {1280, 720}, {256, 144}, {384, 216}, {512, 288},
    		{640, 360}, {768, 432}, {896, 504}, {1024, 576} };
    
    public static int[][] width_heigth_talble_hankvision = {
    		{0, 0}, {0, 0}, {176, 144}, {176, 144}, {352, 288},
    		{352, 288}, {320, 192}, {320, 240}, {640, 480}, {720, 480},
    		{720, 576}, {960, 480}, {960, 576}, {800, 600}, {1280, 720},
    		{1280, 960}, {1280, 1024}, {1600, 1200}, {1920, 1080}, {2048, 1536} };
    
    /**
     * len counts input bytes; the loop walks len/2 samples, and each sample becomes one nibble.
     * Even samples set the low nibble and odd samples OR in the high nibble, so each output byte
     * must be written even-first. Example: with index 0 (step 7), a previous sample of 0 and a
     * sample of 20, delta is 20 and code is 80/7 = 11, clamped to 7. The rebuilt delta is 49/4 +
     * 7/8 = 12, the predictor moves to 12 and the index rises to 8.
     */
    public static byte[] adpcm_encode(byte[] raw, int len, byte[] encoded, int encoded_offset, RefInteger refsample, RefInteger refindex)                  
    {
    	// Converts the whole raw array, not only len bytes, into 16-bit samples.
    	short[] pcm = get_short_array(raw, 0);
    	len = len >> 1; 
    	
        int n, cur_sample, delta, sb, code;
        int pre_sample = refsample.getValue();
        int index = refindex.getValue();
        
        for(n = 0; n < len; n++)
        {
            cur_sample = pcm[n];
            delta = cur_sample - pre_sample;
            if(delta < 0)
            {
                delta = -delta;
                sb = 8;
            }
            else
            {
                sb = 0;
            }
            code = 4*delta/step_table[index]; 
            if(code > 7)
            {
                code = 7;
            }
            // Rebuilds delta the way the decoder will, so the encoder's predictor stays in step
            // with the decoder's.
            delta = (step_table[index]*code)/4 + step_table[index]/8;
            if(sb > 0)
            {
                delta = -delta;
            }
            pre_sample += delta;
            
            if(pre_sample > 32767)
            {
                pre_sample = 32767;
            }
            else if(pre_sample < -32768)
            {
                pre_sample = -32768;
            }  
            
            index += index_adjust[code];
            if(index < 0)
            {
                index = 0;
            }
            else if(index > 88)
            {
                index = 88;
            }
            if((n&0x1) == 0x1)
            {
                // The high nibble is ORed onto the byte that the previous even sample assigned.
                encoded[(n>>1)+encoded_offset] |= (code|sb)<<4;
            }
            else
            {
                encoded[(n>>1)+encoded_offset] = (byte)(code|sb);
            }
        }
        // Stores the predictor and index so the next chunk continues where this one ended.
        refsample.setValue(pre_sample);
        refindex.setValue(index);
        return encoded;
    }   
    
    /**
     * len counts input bytes; each byte gives two samples, low nibble first, so decoded needs
     * len*4 bytes from index 0. Example: byte 0x7A gives nibble A first (sign set, magnitude 2)
     * and then nibble 7.
     */
    public static byte[] adpcm_decode(byte[] raw, int rawpos, int len, byte[] decoded, RefInteger refsample, RefInteger refindex)                  
    {   
        int n, sb, code;
        int delta;
        
        len = len << 1;
          
        int pre_sample = refsample.getValue();
        int index = refindex.getValue();
        
        for(n = 0; n < len; n++)
        {
            if(1 == (n&0x1))
            {
                // raw is a signed byte, so >>4 sign-extends; only the low four bits are used
                // below, and they match the unsigned high nibble.
                code = raw[(n>>1)+rawpos]>>4;
            }
            else
            {
                code = raw[(n>>1)+rawpos]&0xf;
            }
            if ((code&8) != 0)
            {
                sb = 1; 
            }
            else
            {
                sb = 0;
            }   
            code = code & 7;

            // Same rebuild formula as the encoder, so decoding follows the encoder's predictor.
            delta = (step_table[index]*code)/4+step_table[index]/8;
            if(sb > 0)
            {
                delta = -delta;
            }
            pre_sample += delta;

            if(pre_sample > 32767)
            {
                pre_sample = 32767;
            }
            else if(pre_sample < -32768)
            {
                pre_sample = -32768;
            }
            
            short sample = (short) pre_sample;
            
            // Each sample is written as two little-endian bytes.
            decoded[n*2] = (byte)((sample)&0x00ff);
            decoded[n*2+1] = (byte)(((sample)&0xff00) >> 8);

            index += index_adjust[code];
            if(index < 0)
            {
                index = 0;
            }
            if(index > 88)
            {
                index = 88;
            }
        }
        refsample.setValue(pre_sample);
        refindex.setValue(index);
        return decoded;
    } 
    
    /**
     * 发送GET请求，返回的内容为String
     */
    public static String getHtml(String path) {
    	// Returns the body only on HTTP 200. Any other status, or any exception, gives null, and
    	// exceptions are printed.
    	try {
    		URL url = new URL(path);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setRequestMethod("GET");
			if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
				InputStream inputStream = connection.getInputStream();
				byte[] data = read(inputStream);
				return new String(data, "UTF-8");
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * Reads to end of stream in 1 KB chunks; the stream is closed in finally even when a read
     * throws.
     */
    public static byte[] read(InputStream inStream) throws IOException{  
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();  
        byte[] buffer = new byte[1024];  
        int len = 0;  
        try {
            while((len=inStream.read(buffer)) != -1){  
                outputStream.write(buffer, 0, len);  
            }  
        } finally {
            inStream.close();  		
        }
        return outputStream.toByteArray();
    } 
    
    /**
     * Copies from index 0 to limit, whatever the current position, then puts the position back.
     */
    public static byte[] ioBuffer2ByteArray(IoBuffer ioBuffer) {
    	byte[] byteBuf = new byte[ioBuffer.limit()];
    	
    	int pos = ioBuffer.position();
    	ioBuffer.rewind();
    	ioBuffer.get(byteBuf);
    	ioBuffer.position(pos);
    	
    	return byteBuf;
    }

    public static String ioBuffer2String(IoBuffer ioBuffer) {
        // Only the bytes from position to limit; the buffer's position is left as it was.
        byte[] byteBuf = new byte[ioBuffer.remaining()];
        ioBuffer.duplicate().get(byteBuf);

    	return byte2String(byteBuf);
    }
    
    
    /**
     * Returns null for null input. A decoding failure leaves the result as an empty string.
     * Leading and trailing whitespace and control characters are trimmed.
     */
    public static String byte2String(byte[] data)
	{
		if (data == null)
		{
			return null;
		}
		
		String text = "";
		try
		{
			text = new String(data,"utf-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return text.trim();
	} 
    
    public static IoBuffer string2IoBuffer(String str) {
    	byte[] byteArray = string2Byte(str);
    	IoBuffer ioBuffer = IoBuffer.allocate(byteArray.length);
    	
    	ioBuffer.put(byteArray);
    	// Flip sets position 0 and limit to the byte count, so the buffer is ready for reading.
    	ioBuffer.flip();
    	return ioBuffer;
    }
    
    public static byte[] string2Byte(String data)
	{
		if (data == null)
		{
			return null;
		}
		
		byte[] bs  = null;
		try
		{
			bs = data.getBytes("utf-8");//转码
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bs;
	} 
    
    /**
     * 将秒数转换为时间 (12:52)
     */
    public static String generateTime(int second) {
        int ss;
        int mm;
        String ssStr;
        String mmStr;
        ss = second % 60;
        if (ss < 10) {
            ssStr = "0" + ss;
        } else {
            ssStr = "" + ss;
        }
        mm = second / 60;
        if (mm < 10) {
            mmStr = "0" + mm;
        } else {
            mmStr = "" + mm;
        }
        return mmStr + ":" + ssStr;
    }
}
