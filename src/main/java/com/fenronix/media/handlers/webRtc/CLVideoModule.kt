package com.fenronix.media.handlers.webRtc

import android.content.Context
import android.content.Intent
import com.fenronix.media.Logger
import com.fenronix.media.app.listener.KHBAudioRecordCallback
import com.fenronix.media.handlers.KHBLib
import com.fenronix.media.handlers.RxBus
import com.fenronix.media.utils.VideoConfig
import com.fenronix.media.v3.EventEncodingsChange
import io.reactivex.Observable
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors
import org.webrtc.CLDefaultVideoEncoderFactory
import org.webrtc.Camera1Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource
import org.webrtc.audio.JavaAudioDeviceModule

/**
 * The process's WebRTC media: the peer connection factory (microphone through the audio device
 * module, whose samples also feed the recorder), the local camera, screen and microphone tracks.
 * getUserMedia takes W3C-style constraints: audio, video.mandatory.{minWidth,minHeight,minFrameRate}
 * as strings, video.facingMode "user" or "environment".
 */
class CLVideoModule private constructor(private val context: Context) {
    companion object {
        private var instance: CLVideoModule? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context?): CLVideoModule {
            return instance ?: CLVideoModule(context!!.applicationContext ?: context).also { instance = it }
        }
    }

    private val logger = Logger("CLVideoModule")
    private val recordedAudioToFileController = RecordedAudioToFileController(Executors.newSingleThreadExecutor())
    private val factory: PeerConnectionFactory = PeerConnectionFactory.builder()
        .setAudioDeviceModule(
            JavaAudioDeviceModule.builder(context).setSamplesReadyCallback(recordedAudioToFileController).createAudioDeviceModule()
        )
        .setVideoEncoderFactory(
            CLDefaultVideoEncoderFactory(EglUtil.getRootEglBaseContext()!!, true, true, KHBLib.instance.priorityHardwareEncoder)
        )
        .createPeerConnectionFactory()
    private val tracks = HashMap<String, MediaStreamTrack>()
    private val cameraCapturers = HashMap<String, CameraVideoCapturer>()
    private val textureHelpers = HashMap<String, SurfaceTextureHelper>()
    private val videoSources = HashMap<String, VideoSource>()
    private val screenCaptures = HashMap<String, ScreenCaptureController>()

    fun createPeerConnection(config: PeerConnection.RTCConfiguration, observer: PeerConnection.Observer): PeerConnection? =
        factory.createPeerConnection(config, observer)

    fun getUserMedia(constraints: MutableMap<String, Any>): Observable<MediaStream> {
        return Observable.create { emitter ->
            val stream = factory.createLocalMediaStream(UUID.randomUUID().toString())
            val video = constraints["video"] as? Map<*, *>
            if (video != null) {
                val enumerator = Camera1Enumerator(false)
                val names = enumerator.deviceNames
                val front = video["facingMode"] != "environment"
                val name = names.firstOrNull { if (front) enumerator.isFrontFacing(it) else enumerator.isBackFacing(it) }
                    ?: names.firstOrNull() ?: throw Exception("NotFoundError: no camera")
                val capturer = enumerator.createCapturer(name, CameraEventsHandler())
                val source = factory.createVideoSource(false)
                val helper = SurfaceTextureHelper.create("CaptureThread", EglUtil.getRootEglBaseContext())
                capturer.initialize(helper, context, source.capturerObserver)
                val size = captureSize(video)
                capturer.startCapture(size[0], size[1], size[2])
                val track = factory.createVideoTrack(UUID.randomUUID().toString(), source)
                stream.addTrack(track)
                tracks[track.id()] = track
                cameraCapturers[track.id()] = capturer
                textureHelpers[track.id()] = helper
                videoSources[track.id()] = source
            }
            addAudio(constraints, stream)
            emitter.onNext(stream)
            emitter.onComplete()
        }
    }

    fun getUserScreenMedia(mediaProjectionPermissionResultData: Intent, constraints: MutableMap<String, Any>): Observable<MediaStream> {
        return Observable.create { emitter ->
            val stream = factory.createLocalMediaStream(UUID.randomUUID().toString())
            val controller = ScreenCaptureController(mediaProjectionPermissionResultData, constraints["video"] as? HashMap<*, *> ?: HashMap<String, Any>())
            val source = factory.createVideoSource(true)
            controller.startCapture(source)
            val track = factory.createVideoTrack(UUID.randomUUID().toString(), source)
            stream.addTrack(track)
            tracks[track.id()] = track
            screenCaptures[track.id()] = controller
            videoSources[track.id()] = source
            addAudio(constraints, stream)
            emitter.onNext(stream)
            emitter.onComplete()
        }
    }

    private fun addAudio(constraints: Map<String, Any>, stream: MediaStream) {
        if (constraints["audio"] == null || constraints["audio"] == false) return
        val track = factory.createAudioTrack(UUID.randomUUID().toString(), factory.createAudioSource(MediaConstraints()))
        stream.addTrack(track)
        tracks[track.id()] = track
    }

    /** width, height, fps from video.mandatory; 1280x720 at 30 fps where not given */
    private fun captureSize(video: Map<*, *>): IntArray {
        val mandatory = video["mandatory"] as? Map<*, *>
        return intArrayOf(
            (mandatory?.get("minWidth") as? String)?.toIntOrNull() ?: 1280,
            (mandatory?.get("minHeight") as? String)?.toIntOrNull() ?: 720,
            (mandatory?.get("minFrameRate") as? String)?.toIntOrNull() ?: 30
        )
    }

    /** Ends the track and stops its capturer. */
    fun mediaStreamTrackStop(trackId: String) {
        logger.debug("mediaStreamTrackStop() $trackId")
        cameraCapturers.remove(trackId)?.let { stopCapturer(it) }
        textureHelpers.remove(trackId)?.dispose()
        screenCaptures.remove(trackId)?.let {
            it.stopCapture()
            it.dispose()
        }
        tracks.remove(trackId)?.let {
            it.setEnabled(false)
            it.dispose()
        }
        videoSources.remove(trackId)?.dispose()
    }

    private fun stopCapturer(capturer: VideoCapturer) {
        try {
            capturer.stopCapture()
        } catch (e: InterruptedException) {
            logger.error("stopCapture() interrupted")
        }
        capturer.dispose()
    }

    fun mediaStreamTrackEnabled(trackId: String, enabled: Boolean) {
        tracks[trackId]?.setEnabled(enabled)
    }

    fun mediaStreamTrackSwitchCamera(trackId: String) {
        cameraCapturers[trackId]?.switchCamera(null)
    }

    /** New camera size; the simulcast bitrates of the sending handlers follow. */
    fun changeResolution(videoConfig: VideoConfig?) {
        if (videoConfig == null) return
        cameraCapturers.values.forEach { it.changeCaptureFormat(videoConfig.width, videoConfig.height, videoConfig.fps) }
        RxBus.send(EventEncodingsChange(videoConfig))
    }

    fun changeScreenResolution(videoConfig: VideoConfig?) {
        if (videoConfig == null) return
        screenCaptures.values.forEach { it.videoCapturer?.changeCaptureFormat(videoConfig.width, videoConfig.height, videoConfig.fps) }
    }

    fun changeZoom(zoom: Int) {
        cameraCapturers.values.forEach { it.setZoom(zoom) }
    }

    fun setSamplesReadyCallback(callback: JavaAudioDeviceModule.SamplesReadyCallback) {
        recordedAudioToFileController.setSamplesReadyCallback(callback)
    }

    fun startSaveRecordAudio(filePath: String, fileName: String, extension: AudioFileExtension, callback: KHBAudioRecordCallback): Boolean {
        return recordedAudioToFileController.start(File(filePath, fileName).path, extension, callback)
    }

    fun stopSaveRecordAudio(isSave: Boolean) {
        recordedAudioToFileController.stop(isSave)
    }
}
