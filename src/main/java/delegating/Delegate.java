package delegating;

/**
 * Handles one parsed message on a thread of its own.
 */
public interface Delegate extends Runnable {
}
