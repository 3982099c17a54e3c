/*
 * Records captured WebRTC microphone audio to a file and also forwards a reduced-rate copy to a
 * listener. The audio device module hands 16-bit PCM batches to onWebRtcAudioRecordSamplesReady.
 * It first passes a 16000 Hz copy to the registered SamplesReadyCallback on the calling thread,
 * then queues a task on the executor. Between start() and stop(), the first task opens the output
 * file, and each task either appends 8000 Hz PCM or feeds a MediaCodec AMR-NB encoder whose frames
 * follow an AMR header. start() must come before stop(); stop() shares a lock with the executor
 * tasks, closes the codec and stream between writes, and then deletes the file or reports it to
 * the KHBAudioRecordCallback.
 */
package com.fenronix.media.handlers.webRtc

import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Environment
import android.util.Log
import com.fenronix.media.app.listener.KHBAudioRecordCallback
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ExecutorService
import org.webrtc.audio.JavaAudioDeviceModule

/**
 * File writing and encoding run on the given executor, so the audio callback thread only
 * downsamples, forwards and queues work.
 */
class RecordedAudioToFileController(private val executor: ExecutorService) : JavaAudioDeviceModule.SamplesReadyCallback {
    private var khbAudioRecordCallback: KHBAudioRecordCallback? = null
    private var rawAudioFileOutputStream: OutputStream? = null
    private val lock = Any()
    /**
     * Set by start(); cleared by stop(), by a failed file open, or by an end-of-stream flag from
     * the encoder. Executor tasks read it under lock and do nothing while it is false, so batches
     * queued after stop() are skipped.
     */
    private var isRunning = false
    private var savePath: String? = null
    private var mAudioFileExtension: AudioFileExtension? = null
    private var fileSizeInBytes: Long = 0
    /**
     * Holds the wall-clock start time in milliseconds while recording. stop() turns it into the
     * elapsed time: a start at 1000 and a stop at 6000 give 5000.
     */
    private var mMediaDuration: Long = 0
    private var mediaEncode: MediaCodec? = null
    /**
     * Indexed by the buffer indices that the codec's dequeue calls return; the output array is
     * refetched when the codec reports that its output buffers changed.
     */
    private var audioInputBuffers: Array<ByteBuffer>? = null
    private var audioOutputBuffers: Array<ByteBuffer>? = null
    private var audioBufferInfo: MediaCodec.BufferInfo? = null
    /**
     * Presentation time in microseconds passed to queueInputBuffer; it grows with each queued
     * batch.
     */
    private var presTime: Long = 0

    private var mSamplesReadyCallback: JavaAudioDeviceModule.SamplesReadyCallback? = null

    companion object {
        private val TAG = "RecordedAudioToFile"
        private val MAX_FILE_SIZE_IN_BYTES = 58348800L
    }

    init {
        Log.d(TAG, "RecordedAudioToFileController")
    }

    /**
     * Returns true only for the MEDIA_MOUNTED state, so a read-only mount counts as not writable.
     */
    private fun isExternalStorageWritable(): Boolean {
        val state = Environment.getExternalStorageState()
        return Environment.MEDIA_MOUNTED == state
    }

    /**
     * Returns true only when the path is non-empty and external storage is mounted. No file is
     * created here; the first captured batch opens it. The path, format and callback are stored
     * before the storage check.
     */
    fun start(path: String, extension: AudioFileExtension, khbAudioRecordCallback: KHBAudioRecordCallback): Boolean {
        Log.d(TAG, "start")
        if (path.isEmpty()) {
            return false
        }
        this.savePath = path
        this.mAudioFileExtension = extension
        this.khbAudioRecordCallback = khbAudioRecordCallback
        savePath = path
        // 判断外存是否可用
        if (!isExternalStorageWritable()) {
            Log.e(TAG, "Writing to external media is not possible")
            return false
        }
        synchronized(lock) {
            isRunning = true
            mMediaDuration = System.currentTimeMillis()
        }
        return true
    }

    fun stop(isSave: Boolean) {
        Log.d(TAG, "stop")
        // Taking the lock waits for any running executor task, so the codec and stream are never
        // closed in the middle of a write.
        synchronized(lock) {
            isRunning = false
            mMediaDuration = System.currentTimeMillis() - mMediaDuration
            if (mediaEncode != null) {
                try {
                    mediaEncode!!.stop()
                    mediaEncode!!.release()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    mediaEncode = null
                }
            }
            if (rawAudioFileOutputStream != null) {
                try {
                    rawAudioFileOutputStream!!.close()
                } catch (e: IOException) {
                    Log.e(TAG, "Failed to close file with saved input audio: $e")
                }
                rawAudioFileOutputStream = null
            }
            fileSizeInBytes = 0
            // A discarded recording is deleted from disk. Otherwise the caller is told the path,
            // format and duration, if the file could be written. The !! calls require start() to
            // have succeeded first.
            if (!isSave) {
                val newFile = File(savePath)
                if (newFile.exists() && newFile.isFile) {
                    newFile.delete()
                }
            } else if (File(savePath).isFile) {
                khbAudioRecordCallback?.recordComplete(savePath!!, mAudioFileExtension!!, mMediaDuration)
            }
            savePath = null
            mAudioFileExtension = null
            mMediaDuration = 0
            khbAudioRecordCallback = null
        }
    }

    /**
     * Called under lock from an executor task. On failure the stream stays null and recording
     * stops, which makes stop() find no file to report.
     */
    private fun openRawAudioOutputFile(sampleRate: Int, channelCount: Int) {
        Log.d(TAG, "file path = $savePath sampleRate = $sampleRate channelCount = $channelCount")
        val outputFile = File(savePath)
        try {
            rawAudioFileOutputStream = FileOutputStream(outputFile)
        } catch (e: FileNotFoundException) {
            Log.e(TAG, "Failed to open audio output file: " + e.message)
            // Nothing can be recorded to this path, so later batches do not try again.
            isRunning = false
        }
        Log.d(TAG, "Opened file for recording: " + savePath)
    }

    /**
     * Runs on the capture thread. The 16000 Hz forward happens for every batch before the format
     * check, even when no recording is active.
     */
    override fun onWebRtcAudioRecordSamplesReady(samples: JavaAudioDeviceModule.AudioSamples) {
        onWebRtcAudioRecordSamplesReady16000Hz(samples)
        if (samples.audioFormat != AudioFormat.ENCODING_PCM_16BIT) {
            Log.e(TAG, "Invalid audio format")
            return
        }
        executor.execute {
            synchronized(lock) {
                if (isRunning) {
                    // Opening the file lazily means that the sample rate and channel count of the
                    // first real batch are known when it is opened.
                    if (rawAudioFileOutputStream == null) {
                        openRawAudioOutputFile(samples.sampleRate, samples.channelCount)
                        fileSizeInBytes = 0
                    }
                    // A null extension writes nothing to the stream that was just opened.
                    when (mAudioFileExtension) {
                        AudioFileExtension.PCM -> savePCM(samples)
                        AudioFileExtension.AMR -> saveAMR(samples)
                        else -> {
                        }
                    }
                }
            }
        }
    }

    private fun saveAMR(samples: JavaAudioDeviceModule.AudioSamples) {
        if (rawAudioFileOutputStream != null) {
            try {
                // The encoder is built on the first AMR batch: 8000 Hz, the batch's channel count,
                // and a bit rate of 64 * 1024 = 65536. The six-byte "#!AMR\n" header is written
                // only after the codec starts, so it comes before every encoded frame. If setup
                // fails, the codec is released and set to null, and the next batch tries again.
                if (null == mediaEncode) {
                    try {
                        mediaEncode = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_NB)
                        val encodeFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB,
                                8000,
                                samples.channelCount)
                        encodeFormat.setInteger(MediaFormat.KEY_BIT_RATE, 64 * 1024)
                        mediaEncode!!.configure(encodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                        mediaEncode!!.start()
                        audioInputBuffers = mediaEncode!!.inputBuffers
                        audioOutputBuffers = mediaEncode!!.outputBuffers
                        val titleArray = byteArrayOf('#'.toByte(), '!'.toByte(), 'A'.toByte(), 'M'.toByte(), 'R'.toByte(), '\n'.toByte())
                        rawAudioFileOutputStream!!.write(titleArray)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mediaEncode?.release()
                        mediaEncode = null
                    }
                }
                // A zero timeout makes this non-blocking. When no input buffer is free, the index
                // is negative, the batch is not queued, and only pending output is drained.
                val inputIndex = mediaEncode?.dequeueInputBuffer(0)
                if (inputIndex != null && inputIndex >= 0) {
                    val buffer = if (audioInputBuffers != null) audioInputBuffers!![inputIndex] else null
                    buffer?.clear()
                    val inputBytes = samples.data
                    val inputData = bytesToShort(inputBytes)
                    val data = downSampleTo8000(inputData)
                    val pcmBytes = shortToBytes(data)
                    Log.d(TAG, "samples.sampleRate = " + samples.sampleRate)
                    buffer?.put(pcmBytes) //数据进行media编码
                    mediaEncode?.queueInputBuffer(inputIndex, 0, pcmBytes.size, presTime, 0)
                    // A 960-byte batch advances the time by 125 * 960 / 12 = 10000.
                    presTime += (125 * samples.data.size / 12).toLong()
                }
                drainAudio()
            } catch (e: IOException) {
                Log.e(TAG, "Failed to write audio to file: " + e.message)
            }
        }
    }

    /**
     * Writes raw 8000 Hz little-endian 16-bit samples with no header. A 960-byte batch becomes 480
     * shorts, then 80 shorts, then 160 bytes.
     */
    private fun savePCM(samples: JavaAudioDeviceModule.AudioSamples) {
        val inputBytes = samples.data
        val inputData = bytesToShort(inputBytes)
        val data = downSampleTo8000(inputData)
        val pcmBytes = shortToBytes(data)
        Log.d(TAG, "savePCM pcmBytes.size = " + pcmBytes.size + " channel = " + samples.channelCount + "  size = " + samples.data.size)
        try {
            rawAudioFileOutputStream?.write(pcmBytes)
        } catch (e: IOException) {
            Log.e(TAG, "Failed to write audio to file: " + e.message)
        }
    }

    // 降采样到16000Hz后转交给外部回调
    private fun onWebRtcAudioRecordSamplesReady16000Hz(samples: JavaAudioDeviceModule.AudioSamples) {
        val inputBytes = samples.data
        val inputData = bytesToShort(inputBytes)
        val data = downSampleTo16000(inputData)
        // A 960-byte batch gives 480 shorts, then 160 shorts, then 320 bytes.
        val pcmBytes16000Hz = shortToBytes(data)
        // Holds the original format and channel count fields with the 16000 Hz rate and the
        // reduced sample data.
        val tSamples = JavaAudioDeviceModule.AudioSamples(samples.audioFormat, samples.channelCount, 16000, pcmBytes16000Hz)
        // If no callback has been set, the reduced copy is dropped.
        mSamplesReadyCallback?.onWebRtcAudioRecordSamplesReady(tSamples)
    }

    private fun drainAudio() {
        // One BufferInfo is created once and reused for every dequeue call.
        if (audioBufferInfo == null) {
            audioBufferInfo = MediaCodec.BufferInfo()
        }
        // Loops until the encoder has nothing ready within 10000 microseconds, reports end of
        // stream, or fails. Each ready buffer is copied out and returned to the codec.
        while (true) {
            val encoderStatus: Int? = mediaEncode?.dequeueOutputBuffer(audioBufferInfo!!, 10000.toLong())
            if (encoderStatus != null && encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                break
            } else if (encoderStatus != null && encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                audioOutputBuffers = mediaEncode?.outputBuffers
                Log.w(TAG, "encoder output buffers changed")
            } else if (encoderStatus != null && encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Log.w(TAG, "encoder output format changed: " + mediaEncode?.outputFormat)
            } else if (encoderStatus == null) {
                throw NullPointerException()
            } else if (encoderStatus < 0) {
                Log.e(TAG, "unexpected result fr om encoder.dequeueOutputBuffer: " + encoderStatus)
            } else try {
                val encoderOutputBuffer = audioOutputBuffers!![encoderStatus]
                if (encoderOutputBuffer == null) {
                    Log.e(TAG, "encoderOutputBuffer $encoderStatus was null")
                    break
                }
                // The valid bytes are offset until offset + size, so position and limit restrict
                // get() to exactly that frame.
                encoderOutputBuffer.position(audioBufferInfo!!.offset)
                encoderOutputBuffer.limit(audioBufferInfo!!.offset + audioBufferInfo!!.size)
                val pcmb = ByteArray(audioBufferInfo!!.size)
                encoderOutputBuffer.get(pcmb) //此处写文件

                rawAudioFileOutputStream?.write(pcmb)
                if (isRunning) {
                    isRunning = audioBufferInfo!!.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0
                }
                // The buffer must be released back to the codec, or the codec runs out of output
                // buffers.
                mediaEncode!!.releaseOutputBuffer(encoderStatus, false)
                if (audioBufferInfo!!.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                    break // out of while
                }
            } catch (e: Exception) {
                Log.wtf(TAG, e)
                break
            }
        }
    }

    /**
     * pcm降采样48000Hz到8000Hz
     */
    private fun downSampleTo8000(input: ShortArray): ShortArray {
        // (n + 5) / 6 is n / 6 rounded up, which matches the number of loop steps at indices 0, 6,
        // 12 and onward. For example, 481 samples give 81 entries, the last taken from index 480.
        val down = ShortArray((input.size + 5) / 6)
        var i = 0
        var j = 0
        while (i < input.size) {
            down[j] = input[i]
            i += 6
            j++
        }
        return down
    }

    /**
     * pcm降采样48000Hz到16000Hz
     */
    private fun downSampleTo16000(input: ShortArray): ShortArray {
        // (n + 2) / 3 rounds n / 3 up. For example, 481 samples give 161 entries, the last taken
        // from index 480.
        val down = ShortArray((input.size + 2) / 3)
        var i = 0
        var j = 0
        while (i < input.size) {
            down[j] = input[i]
            i += 3
            j++
        }
        return down
    }

    /**
     * byte数组转short数组
     */
    private fun bytesToShort(input: ByteArray): ShortArray {
        // An odd trailing byte is dropped because size / 2 rounds down. The bytes are read
        // little-endian, low byte first.
        val shorts = ShortArray(input.size / 2)
        ByteBuffer.wrap(input).order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer().get(shorts)
        return shorts
    }

    /**
     * short数组转byte数组
     */
    private fun shortToBytes(shorts: ShortArray): ByteArray {
        val bytes = ByteArray(shorts.size * 2)
        // Writes each short low byte first, the same order that bytesToShort reads.
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer().put(shorts)
        return bytes
    }

    /**
     * The field is written here without the lock and read on the capture thread for every batch.
     */
    fun setSamplesReadyCallback(callback: JavaAudioDeviceModule.SamplesReadyCallback) {
        mSamplesReadyCallback = callback
    }
}
