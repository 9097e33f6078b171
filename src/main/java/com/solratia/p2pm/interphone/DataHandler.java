/*
 * Reassembles the intercom audio packets arriving over a MINA session and hands each one to a
 * Player for its user. messageReceived only copies each buffer into a queue and wakes a single
 * parse thread. That thread appends queued chunks to a carry-over buffer, cuts complete packets
 * off its front, and routes their audio by the user id in the header, creating and starting a
 * Player for each new id. Both sides share the queue and use the thread object itself as the
 * wait/notify monitor. release() stops every Player and makes the thread leave its loop.
 */
package com.solratia.p2pm.interphone;

import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.LibcMisc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

public class DataHandler extends IoHandlerAdapter {
    private Thread parseThread;
    private volatile boolean isRun = true;
    /**
     * Keyed by the user id parsed from each packet header; written only by the parse thread and
     * read by release().
     */
    private Map<Integer, Player> players = new ConcurrentHashMap();
    /**
     * Holds raw byte[] chunks in arrival order; one chunk may hold part of a packet, one packet or
     * several.
     */
    private ConcurrentLinkedQueue dataBufferQueue = new ConcurrentLinkedQueue();

    public DataHandler() {
        // The parse thread runs from construction, so data that arrives before any other call is
        // still processed.
        startParseData();
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        byte[] data = LibcMisc.ioBuffer2ByteArray((IoBuffer) message);
        ConcurrentLinkedQueue queue = dataBufferQueue; // null once the parse thread has ended after release()
        if (queue == null) {
            return;
        }
        queue.add(data);
        if (parseThread != null) {
            synchronized (parseThread) {
                // Wakes the parse thread if it is blocked in wait() on the same monitor; notify()
                // requires holding that lock.
                parseThread.notify();
            }
        }
    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
        super.messageSent(session, message);
    }

    public void startParseData() {
        isRun = true;

        parseThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    J.e("对讲数据处理线程开始");

                    // Carry-over buffer: the bytes of an incomplete packet stay here until later
                    // chunks complete it, and null means nothing is pending.
                    byte[] dataBuffer = null;

                    while (isRun) {
                        if (isRun && !dataBufferQueue.isEmpty()) {
                            byte[] data = (byte[]) dataBufferQueue.poll();

                            if (dataBuffer == null) {
                                dataBuffer = data;
                            } else {
                                dataBuffer = LibcMisc.add_data(dataBuffer, data);
                            }

                            // Nothing can be parsed until there is more than the 31-byte header; a
                            // shorter remainder waits for the next chunk.
                            while (isRun && dataBuffer.length > Metainfo.audio_meta_length) { // meta info
                                dataBuffer = Metainfo.dropBadData(dataBuffer);
                                // No marker was found, so the whole buffer was dropped; the next
                                // chunk then starts a fresh buffer.
                                if (dataBuffer == null) {
                                    break;
                                }

                                // 剥离完垃圾数据后 再次判断长度是否符合
                                if (!isRun || dataBuffer.length <= Metainfo.audio_meta_length) {
                                    break;
                                }

                                Metainfo info = new Metainfo(dataBuffer);

                                if (info.audio_length < 0) {
                                    // 长度字段无效, 丢弃当前AAAA标记, 重新寻找下一个数据包
                                    dataBuffer = LibcMisc.delete_data(dataBuffer, Metainfo.symbol_length);
                                    continue;
                                }

                                // The payload has not fully arrived. For example, a 100-byte
                                // buffer with audio_length 160 is kept whole and waits, since 100
                                // - 31 = 69 < 160.
                                if (dataBuffer.length - Metainfo.audio_meta_length < info.audio_length) {
                                    break;
                                }

                                J.e(info.toString());

                                byte[] audio_data = LibcMisc.get_data(dataBuffer, Metainfo.audio_meta_length, info.audio_length);

                                Player player = players.get(info.userId);
                                if (player == null) {
                                    player = new Player();
                                    players.put(info.userId, player);
                                    // Started at once, because receive_audio_data uses queues that
                                    // start() creates.
                                    player.start();
                                }

                                player.receive_audio_data(info, audio_data);

                                // Removes the header plus the payload, e.g. 191 bytes for a
                                // 160-byte payload, so any following packet is left at the front.
                                dataBuffer = LibcMisc.delete_data(dataBuffer, info.audio_length + Metainfo.audio_meta_length);
                            }
                        } else {
                            synchronized (parseThread) {
                                if (isRun && dataBufferQueue.isEmpty()) parseThread.wait(); // checked under the lock: data queued meanwhile is not slept on
                            }
                        }
                    }

                    dataBufferQueue.clear();
                    dataBufferQueue = null;

                    J.e("对讲数据处理线程结束");
                } catch (Exception e) {
                    J.e("对讲数据处理线程出错");
                    e.printStackTrace();
                }
            }
        });

        parseThread.start();
    }

    public void release() {
        // The flag is set before notifying, so the woken parse thread sees it and leaves its loop;
        // a thread in the middle of a packet stops at its next isRun check.
        isRun = false;
        for (Player player : players.values()) {
            player.stop();
        }

        if (parseThread != null) {
            synchronized (parseThread) {
                parseThread.notify();
            }
        }
    }
}
