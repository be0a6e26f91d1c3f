/*
 * Base for queueing systems that keeps one request-context decorator and forwards the add, remove
 * and list decorator calls to it. Subclasses supply producers, consumers and shutdown.
 */
package com.ibm.smarts.core.mq;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.core.util.RequestContextDecorator;

import java.util.List;
import java.util.function.Consumer;

public abstract class AbstractMessageQueueingSystem  implements MessageQueueingSystem {

	/**
	 * Protected so subclasses can pass it to the consumers they build, as SimpleMessageQueueing
	 * does.
	 */
	protected final RequestContextDecorator requestContextDecorator;

	@Override
	public void addRequestContextDecorator(Consumer<RequestContext> d) {
		requestContextDecorator.addDecorator(d);
	}

	@Override
	public void removeRequestContextDecorator(Consumer<RequestContext> d) {
		requestContextDecorator.removeDecorator(d);
	}

	@Override
	public List<Consumer<RequestContext>> getRequestContextDecorators() {
		return requestContextDecorator.getDecorators();
	}

	public AbstractMessageQueueingSystem(RequestContextDecorator requestContextDecorator) {
		this.requestContextDecorator = requestContextDecorator;
	}
}
