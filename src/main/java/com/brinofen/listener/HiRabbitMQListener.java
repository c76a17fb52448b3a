/*
 * Receives messages from a RabbitMQ queue and hands each one to HiRouterOut as an HiMessage.
 * serverInit opens the connection and channel, declares the queue and builds the thread pool.
 * serverStart registers a QueueingConsumer and submits one HiMQWorker to that pool, so serverInit
 * must run first. The worker pulls deliveries, builds the message and its ETF body from the JSON
 * body, acks, then routes. The running and paused flags are shared between the lifecycle callbacks
 * and the worker thread, and serverStop clears running before closing the channel.
 */
package com.brinofen.listener;

import com.brinofen.dispatcher.HiRouterOut;
import com.brinofen.exception.HiException;
import com.brinofen.framework.HiDefaultServer;
import com.brinofen.framework.event.IServerEventListener;
import com.brinofen.framework.event.ServerEvent;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiETFFactory;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.pubinterface.IHandler;
import com.brinofen.util.HiThreadPool;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.ConsumerCancelledException;
import com.rabbitmq.client.QueueingConsumer;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class HiRabbitMQListener implements IHandler, IServerEventListener {

    /**
     * Wraps the connection, channel and queueing consumer; created in serverInit and used by
     * serverStart and serverStop.
     */
    private HiConsumer consumer = null;
	private String factory;
    private String queue;
    private String providerUrl;
    private String initCtxFactory;
    
    protected int maxThreads = 50;
    protected int minThreads = 5;
    /**
     * A value of 0 makes serverInit create the pool without a queue size.
     */
    protected int queueSize = 100;
    protected int timeOut = 30;
    protected HiThreadPool tp;
    
    /**
     * Set by serverPause and serverResume; the worker checks it after each delivery arrives.
     */
    protected boolean paused = false;
    /**
     * Loop condition of the worker: set true in serverStart, and false in serverStop or when the
     * channel shuts down or the consumer is cancelled.
     */
    protected boolean running = false;
    
    protected HiDefaultServer server;
    protected Logger log = null;
    protected Logger dataLog = null;
    
    protected int consumersCount = 1;

	public String getFactory() {
		return factory;
	}

	public void setFactory(String factory) {
		this.factory = factory;
	}

	public String getQueue() {
		return queue;
	}

	public void setQueue(String queue) {
		this.queue = queue;
	}

	public String getProviderUrl() {
		return providerUrl;
	}

	public void setProviderUrl(String providerUrl) {
		this.providerUrl = providerUrl;
	}

	public String getInitCtxFactory() {
		return initCtxFactory;
	}

	public void setInitCtxFactory(String initCtxFactory) {
		this.initCtxFactory = initCtxFactory;
	}

	public int getMaxThreads() {
		return maxThreads;
	}

	public void setMaxThreads(int maxThreads) {
		this.maxThreads = maxThreads;
	}

	public int getMinThreads() {
		return minThreads;
	}

	public void setMinThreads(int minThreads) {
		this.minThreads = minThreads;
	}

	public int getQueueSize() {
		return queueSize;
	}

	public void setQueueSize(int queueSize) {
		this.queueSize = queueSize;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public int getConsumersCount() {
		return consumersCount;
	}

	public void setConsumersCount(int consumersCount) {
		this.consumersCount = consumersCount;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public void process(HiMessageContext context) throws HiException {
	}

	public void serverInit(ServerEvent event) throws HiException {
		this.log = event.getLog();
		this.server = ((HiDefaultServer) event.getServer());
		// Separate logger for message content, named after the server with a .dat suffix.
		this.dataLog = HiLog.getLogger(this.server.getName() + ".dat");
		this.consumer = new HiConsumer();
		// The consumer connects before the pool is built, so a connection failure throws before
		// any pool exists.
		try {
			consumer.init(providerUrl,queue);
			log.info("server init");
		} catch (Exception e) {
			log.error(e,e);
			throw new HiException(e);
		}

		// queueSize 0 selects the overload without a queue size; with the defaults the pool gets
		// 5, 50 and 100.
		if (this.queueSize != 0)
			this.tp = HiThreadPool.createThreadPool(this.server.getName(),
					this.minThreads, this.maxThreads, this.queueSize);
		else
			this.tp = HiThreadPool.createThreadPool(this.server.getName(),
					this.minThreads, this.maxThreads);
	}

	public void serverStart(ServerEvent event) throws HiException {
		if (this.log.isInfoEnabled()) {
			this.log.info("server is starting...");
		}

		// Both flags are set before setListener, because the worker it starts leaves its loop at
		// once if running is false.
		this.paused = false;
		this.running = true;
		try {
			// A failure here fails the start as a HiException, with running set back to false.
			consumer.setListener(queue);
		} catch (Exception e) {
			e.printStackTrace();
			this.running = false;
			throw new HiException(e);
		}
		if (this.log.isInfoEnabled())
			this.log.info("server started...");
	}

	public void serverStop(ServerEvent event) throws HiException {
		// Closing the channel ends the worker's nextDelivery, and with running false its loop.
		this.running = false;
		consumer.close();
		// The pool is shut down only after the channel closes; the wait is at most 5 seconds, and
		// an interrupt ends it silently.
		this.tp.shutdown();
		try {
			this.tp.awaitTermination(5L, TimeUnit.SECONDS);
		} catch (InterruptedException ie) {
		}
	}

	public void serverDestroy(ServerEvent event) throws HiException {
		// Repeats the whole stop; close checks isOpen first, so the channel and connection are not
		// closed a second time.
		serverStop(event);
	}

	public void serverPause(ServerEvent event) {
		this.paused = true;
	}

	public void serverResume(ServerEvent event) {
		this.paused = false;
	}
	/**
	 * Inner class, so it can use the listener's log and thread pool.
	 */
	class HiConsumer{
	    private ConnectionFactory connFactory = null;
	    private Connection conn = null;
	    private Channel ch = null;
	    private Thread messThread = null;
	    private QueueingConsumer consumer = null;
	    
		public HiConsumer() {
		}

		public void init(String provider_url, String queueName)
				throws Exception {
			// mask the user info of the URI so credentials are not logged
			log.info("PROVIDER_URL:[" + (provider_url == null ? null : provider_url.replaceAll("//[^@/]*@", "//***@"))
					+ "],queue:[" + queueName + "]");

			try {
				this.connFactory = new ConnectionFactory();
				this.connFactory.setUri(provider_url);
				this.conn = this.connFactory.newConnection();
				this.ch = this.conn.createChannel();
				// The queue is declared non-durable, non-exclusive and not auto-deleted, with no
				// extra arguments.
				this.ch.queueDeclare(queueName,false,false,false,null);
				this.consumer = new QueueingConsumer(ch);
			} catch (Exception e) {
					// Aborting releases a connection that opened before a later step failed, and
					// the original exception is still thrown.
					if (this.conn != null)
						this.conn.abort();
					throw e;
			}
		}

		/**
		 * The channel is closed before the connection, each only if still open, and any error is
		 * only logged.
		 */
		public void close() {
			try {
				if (ch.isOpen())
					ch.close();
				if (conn.isOpen())
					conn.close();
			} catch (Exception e) {
				log.error(e,e);
			}
		}
		/**
		 * The two-argument basicConsume leaves automatic ack off, so the worker must ack each
		 * delivery. A single worker is submitted, so messages are handled one at a time on one
		 * pool thread.
		 */
		public void setListener(String queueName) throws Exception{
			ch.basicConsume(queueName, this.consumer);
			tp.execute(new HiMQWorker(this));
		}
	}
	/**
	 * Keeps the last built message context so run can log it after an unexpected failure.
	 */
	class HiMQWorker implements Runnable{
        private HiMessageContext ctx;
        private HiConsumer consumer;
        public HiMQWorker(HiConsumer consumer){
        	this.consumer = consumer;
        }
        public void setMessageContext(HiMessageContext ctx) {
            this.ctx = ctx;
        }
        public void execute(HiConsumer con){
        	QueueingConsumer.Delivery delivery = null;
        	System.out.println("HiMQWorker  execute: "+running);
    		while (running) {
    			try {
    				// Blocks until a message arrives or the channel shuts down.
    				delivery = con.consumer.nextDelivery();
    				// While paused, the delivery is held until resume or stop.
    				while (paused && running)
    					Thread.sleep(1000L);
    				System.out.println("Message: "+new String(delivery.getBody()));
       				// The body is parsed twice: here as HiACMMessage for the server and service
       				// names, and below as a flat map copied into the ETF body.
       				HiACMMessage acm = HiACMMessage.fromJson(new String(delivery.getBody()));
	        		HiMessage msg = new HiMessage(acm.getServer(), "PLTIN0");
    		        msg.setHeadItem("ECT", "text/etf");
    				msg.setHeadItem("SDT", acm.getServer());
    				System.out.println("server: "+acm.getServer()+";service:"+acm.getService());
    				msg.setHeadItem("STC", acm.getService());
    				msg.setHeadItem("SCH", "rq");  
    				msg.setHeadItem("STM", System.currentTimeMillis());
    				HiETF requestEtf = HiETFFactory.createETF();
    				requestEtf = HiJSONUtils.json2ETF(new String(delivery.getBody()), requestEtf);
    				msg.setBody(requestEtf);
    				HiMessageContext ctx = new HiMessageContext();
    				// Registered as the current context before routing, and kept on the worker for
    				// the error log in run.
    				HiMessageContext.setCurrentMessageContext(ctx);
    				ctx.setCurrentMsg(msg);
    				setMessageContext(ctx); 
    	        	// The ack comes before routing, so a failure in HiRouterOut.process leads to
    	        	// no redelivery. A body that is not a flat JSON object fails before this line;
    	        	// its message stays unacked and the loop goes on.
    	        	con.ch.basicAck(delivery.getEnvelope().getDeliveryTag(), false);
                    HiRouterOut.process(ctx); 
    			} catch (RejectedExecutionException e) {
    				log.warn("Please increase maxThreads!");
    				Thread.yield();
    	            try {
    					Thread.sleep(1000L);
    				} catch (InterruptedException ie) {
    					return;
    				}
    			} catch (ShutdownSignalException e) {
    				// The consumer delivers no more once its channel is shut: the loop ends.
    				e.printStackTrace();
    				running = false;
    			} catch (ConsumerCancelledException e) {
    				e.printStackTrace();
    				running = false;
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			} catch (IOException e) {
    				e.printStackTrace();
    			} catch (HiException e) {
    				e.printStackTrace();
    			} catch (RuntimeException e) {
    				// the parse of a body that is not a flat JSON object
    				e.printStackTrace();
    			}
    		}	
        }
		/**
		 * Catches anything execute lets escape, including Errors, and logs the last built message
		 * to both loggers; the worker thread then ends.
		 */
		public void run(){
            try {
                doRun();
            } catch (Throwable t) {
                Object currentMsg = ctx == null ? null : ctx.getCurrentMsg();
                dataLog.info("Msg:<<<" + currentMsg + ">>>");
                log.error("Msg:<<<" + currentMsg + ">>>", t);
            }
		}
		/**
		 * Overridable step that run wraps with its catch-all logging.
		 */
		protected void doRun(){
			execute(consumer);
		}
		
	}
}
