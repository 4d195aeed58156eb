/*
 * Publishes a string to rabbitexchange with an empty routing key, no properties and UTF-8 bytes.
 */
package receiver;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Publishes messages on rabbitexchange, connected as the Receiver is.
 */
public abstract class Sender {

    public static void publish(String message) throws IOException, TimeoutException {
        Channel channel = Receiver.setup();
        // The channel from Receiver.setup is used for one publish. Its connection is then closed,
        // so the next publish needs a new channel from setup.
        try (Connection connection = channel.getConnection()) {
            channel.basicPublish("rabbitexchange", "", null, message.getBytes("UTF-8"));
        }
    }
}
