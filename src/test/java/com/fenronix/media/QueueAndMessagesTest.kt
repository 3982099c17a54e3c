package com.fenronix.media

import com.fenronix.media.handlers.RxBus
import com.fenronix.media.handlers.dcenter.MsgReceiveTransferStation
import com.fenronix.media.handlers.dcenter.bean.ChatEventData
import com.fenronix.media.handlers.dcenter.bean.PeerDataChangeEventData
import com.fenronix.media.handlers.dcenter.bean.ProducerChangeData
import com.fenronix.media.handlers.dcenter.bean.PubMsgEventData
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QueueAndMessagesTest {

    @Test
    fun commandQueueRunsOneCommandAtATimeInOrder() {
        val queue = CommandQueue()
        val log = Collections.synchronizedList(ArrayList<String>())
        queue.on("exec") {
            val command = it[0] as CommandQueue.Command
            log.add("start ${command.method}")
            // the first command takes longest; the next must still wait for it
            (it[1] as CommandQueue.PromiseHolder).promise = Observable.timer(command.data as Long, TimeUnit.MILLISECONDS, Schedulers.io())
                .map { log.add("end ${command.method}"); command.method as Any }
        }
        val observers = listOf(queue.push("a", 200L).test(), queue.push("b", 10L).test(), queue.push("c", 1L).test())
        observers.forEach { it.awaitTerminalEvent(5, TimeUnit.SECONDS) }

        assertEquals(listOf("a", "b", "c"), observers.map { it.values().single() })
        assertEquals(listOf("start a", "end a", "start b", "end b", "start c", "end c"), log)
    }

    @Test
    fun serverMessagesBecomeBusEvents() {
        val events = RxBus.rxBus.replay()
        events.connect()
        val station = MsgReceiveTransferStation.instance
        station.pushMsg("""{"id":"chat:1","save":0,"to":"_all_","from":"peer-2","name":"chat","ts":1700000000000,
            "body":{"type":"message","text":"hello","name":"Li","sender":"peer-2","time":1700000000000}}""", "pub-msg")
        station.pushMsg("""{"target":"peer-2","data":{"host":"user"}}""", "peer-data-changed")
        station.pushMsg("""{"target":"peer-2","producerId":"p1","deviceId":"cam1","data":{"mainDevice":true}}""", "producer-data-changed")
        station.pushMsg("""{"id":"focusVideo","save":1,"to":"_all_and_sender_","name":"focusVideo",
            "body":{"peerId":"peer-2","producerId":"p1","consumerId":"c1","deviceId":"cam1"}}""", "pub-msg")

        val list = events.filter { it !is Unit }.take(4).timeout(5, TimeUnit.SECONDS).toList().blockingGet()
        val chat = list[0] as ChatEventData
        assertEquals(listOf("hello", "Li", "peer-2", "_all_"), listOf(chat.data.text, chat.data.name, chat.from, chat.to))
        assertEquals(1700000000000L, chat.ts)
        val host = list[1] as PeerDataChangeEventData
        assertEquals(listOf("host", "peer-2", "user"), listOf(host.type, host.data.target, host.data.data!!.host))
        val producer = list[2] as ProducerChangeData
        assertEquals(listOf("mainDevice", "p1", "cam1"), listOf(producer.instructType, producer.producerId, producer.deviceId))
        assertEquals(true, producer.data!!.mainDevice)
        val focus = list[3] as PubMsgEventData
        assertEquals(listOf("focusVideo", "peer-2", "c1"), listOf(focus.type, focus.data.body!!.peerId, focus.data.body!!.consumerId))
    }
}
