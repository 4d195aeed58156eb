/*
 * Connects to a RabbitMQ broker, binds the queue to the exchange and forwards each delivered
 * message body, decoded as UTF-8, to the shared Delegator running on its own thread. main calls
 * setup first, builds the consumer on the returned channel, starts the delegator thread and only
 * then begins consuming. Any failure along the way is reported to ErrorHandler as fatal.
 */
package receiver;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import database.ErrorHandler;

import delegating.Delegator;

import renmeRel.ApiConnector;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public abstract class Receiver {

    /**
     * A single Delegator is shared: the consumer callback pushes messages into it, and the thread
     * started in main runs it.
     */
    private final static Delegator delegator = Delegator.getInstance();

    static Channel setup() throws IOException, TimeoutException {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setUsername("Facturatie");
        factory.setPassword("<RABBITMQ_PASSWORD>");
        factory.setHost(ApiConnector.HOST);
        factory.setVirtualHost("/");
        factory.setPort(5672);

        Connection connection = factory.newConnection();
        Channel channel = connection.createChannel();

        // The binding uses an empty routing key, and neither the queue nor the exchange is
        // declared here, so both must already exist on the broker or the bind fails with an
        // IOException.
        channel.queueBind("facturatie-queue", "rabbitexchange", "");

        return channel;
    }

    private static Consumer setupConsumer(Channel channel) {
        Consumer consumer = new DefaultConsumer(channel) {
            @Override
            public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
                // This runs on the client library's delivery thread, once for each message.
                String message = new String(body, "UTF-8");
                delegator.pushMessage(message);
            }
        };

        return consumer;
    }

    public static void main(String[] argv) throws Exception {
        try {
            Channel channel = setup();
            System.out.println("[** RECEIVER STARTED **]");

            Consumer consumer = setupConsumer(channel);

            // start delegator
            new Thread(delegator).start();

            // Auto-acknowledge is on, so the broker removes each message as soon as it is
            // delivered, and a message that later fails in the delegator is not redelivered.
            // basicConsume returns at once, and deliveries then continue on the client's own
            // threads.
            channel.basicConsume("facturatie-queue", true, consumer);

        } catch (RuntimeException e) {
            ErrorHandler.postError("fatal", "Could not start receiver or receiver crashed");
        } catch (Exception e) {
            ErrorHandler.postError("fatal", "Could not start receiver or receiver crashed");
        }
    }
}
