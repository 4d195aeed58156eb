/*
 * Dispatches incoming message strings to the delegate type that matches their message type.
 * Producers call pushMessage, and a single run loop drains the shared queue. For each message,
 * processMessage reads the header to choose a parser and a Delegate. The loop then runs that
 * delegate on its own thread and waits for it to finish before taking the next message. Unknown
 * types and malformed messages are reported through ErrorHandler and then discarded.
 */
package delegating;

import database.ErrorHandler;

import java.util.concurrent.ConcurrentLinkedDeque;

import javax.xml.bind.JAXBException;

import messages.MessageHeader;
import messages.MessageParser;

import models.Event;
import models.InvoiceRequest;
import models.Ping;
import models.Product;
import models.Purchase;
import models.ReservationEvent;
import models.ReservationSession;
import models.Session;
import models.User;
import models.Vat;

public final class Delegator implements Runnable {
	
	/**
	 * Lazily created by getInstance, so every caller that goes through it shares one queue.
	 */
	private static Delegator instance = null;
	
	private Delegator() {}
	
	/**
	 * Shared between pushMessage callers and the run loop. add appends at the tail and pop removes
	 * from the head, so messages are handled first in, first out.
	 */
	private ConcurrentLinkedDeque<String> messages = new ConcurrentLinkedDeque<String>();
	
	public static Delegator getInstance() {
		if (instance == null) {
			instance = new Delegator();
		}
		return instance;
	}
	
	@Override
	public void run() {
		
		// Reports anything a delegate throws using only the exception's message. The delegate
		// thread then ends, while the loop keeps going.
		Thread.UncaughtExceptionHandler h = new Thread.UncaughtExceptionHandler() {
			  @Override
			  public void uncaughtException(Thread th, Throwable ex) {
			    ErrorHandler.postError("Error in delegate",ex.getMessage());
			  }
			};

		// The loop never returns, so run must be started on a thread of its own.
		while(true) {
			if (!messages.isEmpty()) {
				String message = messages.pop();
				Delegate delegate = null;
				try {
					delegate = processMessage(message);
				} catch (JAXBException | RuntimeException e) {
					// Parser failures and runtime errors from a delegate constructor both give
					// this same generic error. The delegate stays null and the message is dropped.
					ErrorHandler.postError("xmlFormat", "Incorrect message structure");
				}
				if (delegate != null) {
					// Each delegate ends before the next message is taken, so versions of the same UUID
					// are handled in order.
					Thread t = new Thread(delegate);
					t.setUncaughtExceptionHandler(h);
					t.start();
					try {
						// If this wait is interrupted, the loop moves on to the next message.
						t.join();
					} catch (InterruptedException e) {
						/*ignore*/
					}
				}
			} else {
				try {
					// When the queue is empty the loop polls every 100 ms, so a new message can
					// wait that long before it is picked up.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					/*ignore*/
				}
			}
		}
	}
	
	public void pushMessage(String message) {
		messages.add(message);
	}
	
	private Delegate processMessage(String message)  throws JAXBException {
		// Only the header is read here, to choose the model class. The full message is parsed
		// again below by a parser for that type.
		MessageHeader header = MessageParser.getHeaderMessage(message);
		// Ping messages are dispatched without logging.
		if(!header.getMessageType().equals("pingMessage")){
			System.out.println(header.getMessageType() + " received.");
			System.out.println(message);
		}
		switch (header.getMessageType()) {
			case "reservationEventMessage": {
				MessageParser<ReservationEvent> eventReservationMessage 
					= new MessageParser<ReservationEvent>(ReservationEvent.class);
				return new ReservationEventDelegate(eventReservationMessage.parse(message));
			} 
			case "reservationSessionMessage": {
				MessageParser<ReservationSession> sessionReservationMessage 
					= new MessageParser<ReservationSession>(ReservationSession.class);
				return new ReservationSessionDelegate(sessionReservationMessage.parse(message));
			}
			case "userMessage": {
				MessageParser<User> userMessage = new MessageParser<User>(User.class);
				return new UserDelegate(userMessage.parse(message));
			}
			case "eventMessage": {
				MessageParser<Event> eventMessage = new MessageParser<Event>(Event.class);
				return new EventDelegate(eventMessage.parse(message));
			}
			case "sessionMessage": {
				MessageParser<Session> sessionMessage = new MessageParser<Session>(Session.class);
				return new SessionDelegate(sessionMessage.parse(message));
			}
			case "productMessage": {
				MessageParser<Product> productMessage = new MessageParser<Product>(Product.class);
				return new ProductDelegate(productMessage.parse(message));
			}
			case "purchaseMessage": {
				MessageParser<Purchase> purchaseMessage = new MessageParser<Purchase>(Purchase.class);
				return new PurchaseDelegate(purchaseMessage.parse(message));
			}
			case "vatMessage": {
				MessageParser<Vat> vatMessage = new MessageParser<Vat>(Vat.class);
				return new VatDelegate(vatMessage.parse(message));
			}
			case "invoiceRequestMessage": {
				MessageParser<InvoiceRequest> invoiceRequestMessage = new MessageParser<InvoiceRequest>(InvoiceRequest.class);
				return new InvoiceRequestDelegate(invoiceRequestMessage.parse(message));
			}
			case "pingMessage": {
				MessageParser<Ping> pingMessage = new MessageParser<Ping>(Ping.class);
				return new PingDelegate(pingMessage.parse(message));
			}
			// Task and invoice messages are accepted without an error, but their delegate only
			// prints that the message was dropped.
			case "taskMessage":
				return new Delegate() {
					@Override
					public void run() {
						System.out.println("taskMessage dropped.");
					}
				};
			case "invoiceMessage":
				return new Delegate() {
					@Override
					public void run() {
						System.out.println("invoiceMessage dropped.");
					}
				};
			// Returning null tells run to skip the message, so no thread is started for it.
			default:
				ErrorHandler.postError("delegate","Received an unexpected messageType: " + header.getMessageType());
				return null;
		}
	}
	
}
