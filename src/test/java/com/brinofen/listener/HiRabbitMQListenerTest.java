package com.brinofen.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinofen.exception.HiException;
import com.brinofen.framework.HiDefaultServer;
import com.brinofen.framework.event.ServerEvent;
import com.brinofen.hilog4j.HiLog;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs against the RabbitMQ broker on localhost that .ci/run starts. */
public class HiRabbitMQListenerTest {
	private static final String URL = "amqp://guest:guest@localhost:5672";
	private final String queue = "hi.test." + System.nanoTime();
	private final ServerEvent event = new ServerEvent(new HiDefaultServer("TEST"), HiLog.getLogger("TEST"));
	private final HiRabbitMQListener listener = new HiRabbitMQListener();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream stdout = System.out;
	private Connection conn;
	private Channel ch;

	@Before
	public void setUp() throws Exception {
		ConnectionFactory factory = new ConnectionFactory();
		factory.setUri(URL);
		conn = factory.newConnection();
		ch = conn.createChannel();
		listener.setProviderUrl(URL);
		listener.setQueue(queue);
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void tearDown() throws Exception {
		System.setOut(stdout);
		ch.queueDelete(queue);
		conn.close();
	}

	/** The lines that the stand-in router printed. */
	private List<String> routed() {
		return Arrays.stream(out.toString().split("\n")).filter(l -> l.startsWith("routed: "))
				.collect(Collectors.toList());
	}

	private void publish(String json) throws Exception {
		ch.basicPublish("", queue, null, json.getBytes("UTF-8"));
	}

	private int queued() throws Exception {
		return ch.queueDeclarePassive(queue).getMessageCount();
	}

	private void awaitRouted(int count) throws Exception {
		for (int i = 0; i < 100 && routed().size() < count; i++)
			Thread.sleep(100);
	}

	@Test
	public void eachMessageIsRoutedAsPLTIN0AndAcked() throws Exception {
		listener.serverInit(event);
		listener.serverStart(event);
		publish("{\"server\":\"CUSSVR\",\"service\":\"QRY001\",\"acct\":\"6222\"}");
		publish("{\"server\":\"ACCSVR\",\"service\":\"QRY002\"}");
		awaitRouted(2);
		listener.serverStop(event);
		List<String> routed = routed();
		assertEquals(2, routed.size());
		assertTrue(routed.get(0), routed.get(0).matches("routed: PLTIN0@CUSSVR heads=\\{ECT=text/etf, SDT=CUSSVR, "
				+ "STC=QRY001, SCH=rq, STM=\\d+\\} body=\\{server=CUSSVR, service=QRY001, acct=6222\\}"));
		assertTrue(routed.get(1), routed.get(1).matches("routed: PLTIN0@ACCSVR heads=\\{ECT=text/etf, SDT=ACCSVR, "
				+ "STC=QRY002, SCH=rq, STM=\\d+\\} body=\\{server=ACCSVR, service=QRY002\\}"));
		// the stop closed the listener's channel: an unacked message would be back in the queue
		assertEquals(0, queued());
	}

	@Test(expected = HiException.class)
	public void initFailsWhereNoBrokerListens() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		listener.setProviderUrl("amqp://guest:guest@localhost:" + port);
		listener.serverInit(event);
	}

	@Test
	public void pauseHoldsMessagesAndStopEndsTheWorker() throws Exception {
		listener.serverInit(event);
		listener.serverStart(event);
		listener.serverPause(event);
		assertTrue(listener.paused);
		publish("{\"server\":\"CUSSVR\",\"service\":\"QRY000\"}");
		Thread.sleep(1500);
		assertTrue(routed().isEmpty());
		listener.serverResume(event);
		assertFalse(listener.paused);
		awaitRouted(1);
		assertEquals(1, routed().size());
		listener.serverStop(event);
		assertTrue(listener.tp.isTerminated());
		publish("{\"server\":\"CUSSVR\",\"service\":\"QRY001\"}");
		Thread.sleep(500);
		assertEquals(1, queued());
		assertEquals(1, routed().size());
		listener.serverDestroy(event);
	}

	@Test
	public void badMessagesStayUnackedAndTheWorkerGoesOn() throws Exception {
		listener.serverInit(event);
		listener.serverStart(event);
		publish("not json");
		publish("");
		publish("{\"server\":\"CUSSVR\",\"service\":\"QRY001\"}");
		awaitRouted(1);
		listener.serverStop(event);
		assertEquals(1, routed().size());
		assertEquals(2, queued());
	}

	@Test
	public void aCancelledConsumerEndsTheWorker() throws Exception {
		listener.serverInit(event);
		listener.serverStart(event);
		ch.queueDelete(queue);
		for (int i = 0; i < 100 && listener.tp.getActiveCount() > 0; i++)
			Thread.sleep(100);
		assertEquals(0, listener.tp.getActiveCount());
		assertFalse(listener.isRunning());
		listener.serverStop(event);
	}
}
