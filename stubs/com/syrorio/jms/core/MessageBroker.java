// Stand-in for the JMS message broker's remote interface (the broker is an external server process).
package com.syrorio.jms.core;

import javax.jms.JMSException;

public interface MessageBroker {
    String getName() throws JMSException;
}
