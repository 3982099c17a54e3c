/*
 * Runs continuous speech recognition with the Microsoft Speech SDK over audio pulled from a
 * caller-supplied callback, and passes interim text, final text and start/stop results to one
 * listener. Callers first call setMicrophoneStream, then start with a listener and language. start
 * stops any active session, then init builds a fresh recognizer on the stored callback, and the
 * recognizer is started. The recognizer, audio config and listener live in fields of the single
 * shared instance. Waits on SDK futures run on a shared cached pool, so start and stop return
 * without blocking the caller.
 */
package com.fenronix.khbuilib.ui.wm

import com.microsoft.cognitiveservices.speech.SpeechConfig
import com.microsoft.cognitiveservices.speech.SpeechRecognitionEventArgs
import com.microsoft.cognitiveservices.speech.SpeechRecognizer
import com.microsoft.cognitiveservices.speech.audio.AudioConfig
import com.microsoft.cognitiveservices.speech.audio.PullAudioInputStreamCallback
import com.microsoft.cognitiveservices.speech.util.EventHandler
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Singleton wrapping continuous speech recognition fed from a pull audio stream
 */
class SpeechManager private constructor() {

    private val SpeechSubscriptionKey: String = "YOUR_SPEECH_SUBSCRIPTION_KEY"
    private val SpeechRegion: String = "eastasia"

    /**
     * Volatile so a value written by start or stop on one thread is seen by threads that read it
     * later.
     */
    @Volatile
    var isRunning: Boolean = false
        get() = field
        set(value) {
            field = value
        }

    private var reco: SpeechRecognizer? = null
    private var audioInput: AudioConfig? = null
    private var mPullAudioInputStreamCallback: PullAudioInputStreamCallback? = null
    /**
     * The event handlers read this field each time an event fires, so they report to whichever
     * listener the latest start stored.
     */
    private var mOnCompletedListener: OnCompletedListener<Void?>? = null

    var speechRecognitionLanguage: String = ""
        get() = field
        set(value) {
            field = value
        }

    /**
     * If building the config throws, the message is printed and reco is left untouched, so start
     * goes on with any earlier recognizer, or returns if there was none.
     */
    private fun init(language: String) {
        val config: SpeechConfig
        try {
            config = SpeechConfig.fromSubscription(SpeechSubscriptionKey, SpeechRegion)
            speechRecognitionLanguage = language
            config.speechRecognitionLanguage = language
        } catch (ex: Exception) {
            println(ex.message)
            return
        }

        // The stream callback must be set through setMicrophoneStream before start; this reads
        // whatever callback is stored at that moment.
        // The old recognizer may still be stopping (stop() is asynchronous), and close() must
        // wait for that, so it is closed on the pool once its stop has finished.
        val oldReco = reco
        // Captured before the fields are reassigned below, so the pool task closes the old objects
        // and not the new ones.
        val oldAudio = audioInput
        if (oldReco != null) s_executorService.submit {
            try {
                oldReco.stopContinuousRecognitionAsync().get()
                oldReco.close()
                oldAudio?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        audioInput = AudioConfig.fromStreamInput(createMicrophoneStream())
        reco = SpeechRecognizer(config, audioInput)

        // The SDK fires recognizing with partial hypotheses while speech is in progress, and
        // recognized with the final text of each utterance.
        reco?.recognizing?.addEventListener(object : EventHandler<SpeechRecognitionEventArgs> {
            override fun onEvent(o: Any?, speechRecognitionResultEventArgs: SpeechRecognitionEventArgs) {
                val s = speechRecognitionResultEventArgs.result.text
                mOnCompletedListener?.onRecognizing(s)
            }
        })
        reco?.recognized?.addEventListener(object : EventHandler<SpeechRecognitionEventArgs> {
            override fun onEvent(o: Any?, speechRecognitionResultEventArgs: SpeechRecognitionEventArgs) {
                val s = speechRecognitionResultEventArgs.result.text
                mOnCompletedListener?.onRecognized(s)
            }
        })
    }

    /**
     * For example, calling start while a session runs calls stop first, swaps in the new listener,
     * then rebuilds and starts a recognizer for the new language.
     */
    fun start(completedListener: OnCompletedListener<Void?>, language: String) {
        if (isRunning) {
            stop()
        }
        mOnCompletedListener = completedListener
        init(language)

        val task = reco?.startContinuousRecognitionAsync()
        if (null == task) {
            return
        }
        // isRunning turns true as soon as the start is requested, before the start
        // result is known, so callers can see true even if starting fails.
        isRunning = true
        task?.also {
            // get() blocks until the SDK finishes starting, which is why it runs on the pool and
            // not on the caller's thread.
            s_executorService.submit {
                val result = it.get()
                mOnCompletedListener?.onStartCompleted(result)
            }
        }
    }

    fun setMicrophoneStream(pullAudioInputStreamCallback: PullAudioInputStreamCallback) {
        mPullAudioInputStreamCallback = pullAudioInputStreamCallback
    }

    /**
     * With no recognizer or no listener it returns early and leaves isRunning unchanged.
     */
    fun stop() {
        val task = reco?.stopContinuousRecognitionAsync()
        if (null == task || null == mOnCompletedListener) {
            return
        }

        isRunning = false
        task.also {
            s_executorService.submit {
                val result = task.get()
                mOnCompletedListener?.onStopCompleted(result)
            }
        }
    }

    private fun createMicrophoneStream(): PullAudioInputStreamCallback? {
        return mPullAudioInputStreamCallback
    }

    companion object {

        /**
         * Renames the JVM getter of instance, whose default name getInstance would clash with the
         * function below.
         */
        @get:JvmName("instanceSpeechManager")
        val instance: SpeechManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SpeechManager()
        }

        fun getInstance(): SpeechManager = instance

        /**
         * A cached pool makes threads on demand and reuses idle ones for the blocking waits.
         */
        private var s_executorService: ExecutorService = Executors.newCachedThreadPool()
    }
}
