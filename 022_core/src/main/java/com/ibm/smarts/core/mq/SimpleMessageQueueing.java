/*
 * In-process queueing: publishing copies a message into the bounded queue of every consumer on its
 * exchange and releases a shared semaphore permit. A daemon dispatcher thread started by the
 * constructor waits on that semaphore, drains every consumer queue and submits each item to a
 * fixed thread pool that calls handleJson. The consumer map is guarded by its own monitor, and
 * readers work on copies. shutdown stops the dispatcher before shutting down the pool.
 */
package com.ibm.smarts.core.mq;

import com.ibm.smarts.core.mq.impl.AbstractMessageProducer;
import com.ibm.smarts.core.mq.impl.AbstractRawMessageConsumer;
import com.ibm.smarts.core.util.MessageQueueingMetrics;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.core.util.RequestContextDecorator;
import com.ibm.smarts.core.util.TypedMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleMessageQueueing  extends AbstractMessageQueueingSystem {

	private static final Logger LOGGER = LoggerFactory.getLogger(SimpleMessageQueueing.class);
	
	/**
	 * Gets one permit per put, but one dispatch pass may drain many items, so later permits can
	 * find every queue empty and cause an empty pass.
	 */
	private final Semaphore itemsAvailableSema  = new Semaphore(0);

	public final MessageQueueingMetrics metrics = new MessageQueueingMetrics();
	
	/**
	 * Default pool size is twice the processor count, so 4 cores give 8 threads. The same number
	 * is used as each consumer queue's capacity.
	 */
	private static int getMaximumNumberOfThreads() {

		int CORE_COUNT = Runtime.getRuntime().availableProcessors();
		return CORE_COUNT * 2;
	}
	
	private static class QueueItem {
		public final QueueId queueId;
		public final String json;
		
		public QueueItem(QueueId queueId, String json) {
			this.queueId = queueId;
			this.json = json;
		}
	}

	/**
	 * Keyed by exchange only: a published message is put into the queue of every consumer under
	 * its exchange, whatever queue name that consumer was set on.
	 */
	private final TypedMap<ExchangeId, List<WrappedConsumer>> queueConsumers_ = new TypedMap<>();

	private static class WrappedConsumer {
		
		public final AbstractRawMessageConsumer consumer;
		
		public final ArrayBlockingQueue<QueueItem> queue;
		
		public WrappedConsumer(AbstractRawMessageConsumer consumer, int maxThreads) {
			this.consumer = consumer;

			// Capacity equals the pool size, so put in publishMessage blocks once this consumer
			// has that many undispatched items.
			this.queue = new ArrayBlockingQueue<>(maxThreads);
		}
	}
	
	private final ExecutorService executorService;

	private final AtomicBoolean threadTimeToStop = new AtomicBoolean(false);
	private final CountDownLatch threadStartedLatch = new CountDownLatch(1);
	private final CountDownLatch threadStoppedLatch = new CountDownLatch(1);

	/**
	 * acquire and release do nothing when there is no semaphore. An interrupted acquire logs,
	 * restores the interrupt flag and returns without a permit.
	 */
	private static class WrappedSemaphore {
		private final Semaphore sema;

		public WrappedSemaphore() {
			this((Semaphore)null);
		}

		public WrappedSemaphore(Semaphore sema) {
			this.sema = sema;
		}

		public void acquire() {
			if (this.sema != null) {
				try {
					sema.acquire();
				} catch (InterruptedException e) {
					LOGGER.error(e.getMessage());
					Thread.currentThread().interrupt();
				}
			}
		}

		public void release() {
			if (this.sema != null) {
				sema.release();
			}
		}
	}

	/**
	 * The constructor builds this without a semaphore, so it adds no limit beyond the pool size.
	 */
	private final WrappedSemaphore handlerSema;
	
	/**
	 * Binds a raw or typed consumer to the shared decorator and its exchange's metrics. Handlers
	 * get SimpleMessageProducers for the message's context.
	 */
	private class SimpleRawMessageConsumer extends AbstractRawMessageConsumer {
		public SimpleRawMessageConsumer(QueueId queueId, MessageConsumer consumer) {
			super(SimpleMessageQueueing.this.requestContextDecorator, queueId, consumer, SimpleMessageQueueing.this.metrics.forExchange(queueId));
		}
		public <T> SimpleRawMessageConsumer(QueueId queueId, TypedMessageConsumer<T> typedConsumer) {
			super(SimpleMessageQueueing.this.requestContextDecorator, queueId, typedConsumer, SimpleMessageQueueing.this.metrics.forExchange(queueId));
		}
		@Override
		protected MessageProducerProvider getProducerProviderFor(RequestContext rc) {
			return new SimpleMessageProducer(rc);
		}
	}

	private class SimpleMessageProducer extends AbstractMessageProducer {
		public SimpleMessageProducer(RequestContext rc) {
			super(rc);
		}

		/**
		 * Runs on the publisher's thread: it snapshots the exchange's consumers, then for each one
		 * starts the queued timing, blocks while that queue is full, and signals the dispatcher.
		 * With no consumers, an empty list is registered and the message goes nowhere.
		 */
		@Override
		public void publishMessage(QueueId queueId, String json) {
			MessageQueueingMetrics.ExchangeMetrics exMetrics = metrics.forExchange(queueId);
			
			QueueItem item = new QueueItem(queueId, json);
			
			List<WrappedConsumer> consumers = getQueueConsumersCopy(queueId.exchangeId);
			
			for (WrappedConsumer wc : consumers) {
				try {
					exMetrics.metrics.metrics.queued.durationStart();
					
					wc.queue.put(item);

					itemsAvailableSema.release();
				} catch (InterruptedException e) {
					LOGGER.error(e.getMessage());
					Thread.currentThread().interrupt();
				}
			}
		}
		@Override
		public MessageProducer producer(RequestContext ctx) {
			return new SimpleMessageProducer(ctx);
		}
	}
	
	private final int threadPoolSize;
	
	public SimpleMessageQueueing() {
		this(new RequestContextDecorator());
	}

	public SimpleMessageQueueing(RequestContextDecorator requestContextDecorator) {
		this(getMaximumNumberOfThreads(), requestContextDecorator);
	}
	
	/**
	 * Waits on the started latch so the dispatcher is running before the constructor returns.
	 * Daemon status keeps that thread from holding the JVM open.
	 */
	public SimpleMessageQueueing(int totalThreads, RequestContextDecorator requestContextDecorator) {
		super(requestContextDecorator);
		this.threadPoolSize = totalThreads;
		
		executorService = Executors.newFixedThreadPool(totalThreads);
		handlerSema = new WrappedSemaphore();

		Runnable runnable = processRunnable();
		Thread processor = new Thread(runnable);
		processor.setName("SimpleMessageQueueProcessor");
		processor.setDaemon(true);
		processor.start();
		
		try {
			threadStartedLatch.await();
		} catch (InterruptedException e) {
			LOGGER.error(e.getMessage());
			Thread.currentThread().interrupt();
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[SimpleMessageQueueing @" + Integer.toHexString(hashCode()));
		
		sb.append("]");
		String ret = sb.toString();
		return ret;
	}
	
	private List<ExchangeId> getExchangeIds() {
		List<ExchangeId> ret = null;
		
		synchronized (queueConsumers_) {
			Set<ExchangeId> actual = queueConsumers_.keySet();
			
			ret = new ArrayList<>();
			for (ExchangeId eid : actual) {
				ret.add(eid);
			}
		}
		return ret;
	}
	/**
	 * Stores an empty list for an unknown exchange, so the result is never null. It returns the
	 * live list, which must be used only while holding the queueConsumers_ lock.
	 */
	private List<WrappedConsumer> getQueueConsumersActual(ExchangeId exchangeId) {
		List<WrappedConsumer> ret = null;
		synchronized(queueConsumers_) {
			List<WrappedConsumer> consumers = queueConsumers_.get(exchangeId);
			if (consumers==null) {
				consumers = new ArrayList<>();
				queueConsumers_.put(exchangeId, consumers);
			}
			ret = consumers;
		}
		return ret;
	}
	private List<WrappedConsumer> getQueueConsumersCopy(ExchangeId exchangeId) {
		List<WrappedConsumer> ret = null;

		synchronized (queueConsumers_) {
			List<WrappedConsumer> actual = getQueueConsumersActual(exchangeId);
			ret = new ArrayList<>();
			for (WrappedConsumer wc : actual) {
				ret.add(wc);
			}
		}

		return ret;
	}

	private void addQueueConsumer(ExchangeId exchangeId, WrappedConsumer wc) {
		synchronized (queueConsumers_) {
			List<WrappedConsumer> consumers = getQueueConsumersActual(exchangeId);
			consumers.add(wc);
		}
	}
	
	@Override
	public void setConsumer(QueueId queueId, MessageConsumer consumer) {
		addQueueConsumer(queueId.exchangeId, new WrappedConsumer(new SimpleRawMessageConsumer(queueId, consumer), this.threadPoolSize));
	}

	@Override
	public <T> void setConsumer(QueueId queueId, TypedMessageConsumer<T> typedConsumer) {
		addQueueConsumer(queueId.exchangeId, new WrappedConsumer(new SimpleRawMessageConsumer(queueId, typedConsumer), this.threadPoolSize));
	}
	@Override
	public MessageProducerProvider getMessageProducerProvider(RequestContext rc) {
		return new MessageProducerProvider() {
			@Override
			public MessageProducer producer() {
				return new SimpleMessageProducer(rc);
			}
			@Override
			public MessageProducer producer(RequestContext ctx) {
				return new SimpleMessageProducer(ctx);
			}
		};
	}
	
	private Runnable processRunnable() {
		return new Runnable() {

			final WrappedSemaphore sema = handlerSema;
			
			// Polls each snapshot queue until it is empty and submits one pool task per item.
			// Items of one consumer can therefore run concurrently and out of order.
			private void processAll() {

				for (ExchangeId eid : getExchangeIds()) {
					List<WrappedConsumer> consumers = getQueueConsumersCopy(eid);


					for (WrappedConsumer wc : consumers) {
						while (true) {
							QueueItem item = wc.queue.poll();
							if (item==null) {
								break;
							} else {
								executorService.execute(() -> {
									try {
										sema.acquire();
										wc.consumer.handleJson(item.json);
									} finally {
										sema.release();
									}
								});
							}
						}
					}
				}
			}

			@Override
			public void run() {
				try {
					threadStartedLatch.countDown();

					while (true) {
						try {
							// Waits at most 200 ms, so the stop flag is checked at least that
							// often even when nothing is published.
							boolean itemsAvailable = itemsAvailableSema.tryAcquire(200, TimeUnit.MILLISECONDS);

							if (itemsAvailable) {
								processAll();
							}

							// Checked only after a pass, so items signalled before it are
							// dispatched, while later items stay in their queues.
							if (threadTimeToStop.get()) {
								break;
							}
						} catch (InterruptedException e) {
							LOGGER.error(e.getMessage());
							Thread.currentThread().interrupt();
						}
					}
				} finally {
					// Counted down in finally so that shutdown's wait ends even if the loop
					// throws.
					threadStoppedLatch.countDown();
				}
			}
		};
	}

	/**
	 * Waits for the dispatcher to exit, which can take up to one poll interval plus any running
	 * pass. Pool shutdown then lets already submitted handler tasks finish but accepts no new
	 * ones.
	 */
	@Override
	public void shutdown() {
		threadTimeToStop.set(true);

		try {
			threadStoppedLatch.await();
		} catch (InterruptedException e) {
			LOGGER.error(e.getMessage());
			Thread.currentThread().interrupt();
		}
		executorService.shutdown();
	}
}
