package com.fenronix.khbuilib.ui.wm

import com.fenronix.media.Logger
import com.microsoft.cognitiveservices.speech.audio.PullAudioInputStreamCallback
import java.util.concurrent.ArrayBlockingQueue

/**
 * Passes audio chunks from a producer thread to the speech SDK, which pulls them through read().
 */
class SoundDataStream  : PullAudioInputStreamCallback() {
    private var logger = Logger("SoundDataStream")
    /**
     * Capacity 1, so putData blocks until read has taken the previous chunk.
     */
    private var mQueue: ArrayBlockingQueue<ByteArray> = ArrayBlockingQueue(1)

    fun clear(){
        mQueue.clear()
    }

    fun putData(array: ByteArray) {
        logger.debug("putData = ${Thread.currentThread().name}")
        mQueue.put(array)
    }

    /**
     * Dropping a waiting chunk lets a blocked putData go on.
     */
    override fun close() {
        mQueue.clear()
    }

    /**
     * Blocks until a chunk arrives and returns its length; each chunk must fit in the buffer
     * passed in, or arraycopy throws.
     */
    override fun read(byteArray: ByteArray): Int {
        logger.debug("read = ${Thread.currentThread().name} mQueueSize = ${mQueue.size}")
        val srcByteArray = mQueue.take()
        if (srcByteArray != null) {
            System.arraycopy(srcByteArray, 0, byteArray, 0, srcByteArray.size)
            return srcByteArray.size
        }
        return 0
    }


}
