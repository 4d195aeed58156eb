/*
 * Runs the whole program end to end: the Receiver is started once, and each test pushes XML built
 * by message and fields into the Delegator. The test then polls the UUID cache, the database, the
 * invoicing server or the log files with await until the delegates' threads have acted. Checks
 * that something did happen poll, while checks that something did not happen wait the fixed settle
 * period first. Every test uses fresh random UUIDs, so tests share the database and servers
 * without reading each other's rows.
 */
package delegating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

import database.Database;
import database.PurchaseDAO;
import database.UUIDCacheDAO;
import database.VatDAO;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.util.UUID;
import java.util.function.Supplier;

import models.Purchase;
import models.UUIDCacheEntry;
import models.VatDB;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import receiver.Receiver;
import receiver.Sender;
import renmeRel.ClientAPI;
import renmeRel.ProductAPI;

/**
 * Each type of message, with the Receiver started as the program starts it and messages handed to
 * the Delegator as the Receiver hands them on. Needs the servers and stand-ins of stubs/setup.sh.
 */
public class MessagesTest {

	@BeforeClass
	public static void startReceiver() throws Exception {
		// Starts the program's receiver once for the class, so that messages published to the
		// broker are consumed.
		Receiver.main(new String[0]);
	}

	@Test
	public void receiverHandsAUserMessageFromTheBrokerOnAndAClientIsCreated() throws Exception {
		String uuid = uuid();
		// Only this test goes through the broker with Sender.publish. The others call the
		// Delegator directly through send. The country code "BE" must resolve to 56.
		Sender.publish(user(uuid, 1, "Gent", "BE"));
		UUIDCacheEntry entry = await(() -> UUIDCacheDAO.getCacheEntryByUUID(uuid));
		JSONObject client = client(entry.getLocalID());
		assertEquals("Ann Peeters", client.getString("name"));
		assertEquals(56, client.getInt("country_id"));
		assertEquals("User", entry.getEntityType());
		// The UuidMaster log must show the new UUID, proving that the client was announced as well
		// as cached.
		assertTrue(await(() -> log("uuidmaster").contains("\"Uuid\": \"" + uuid + "\"")));
	}

	@Test
	public void laterUserVersionUpdatesTheClientAndNoOtherVersionDoes() throws Exception {
		String uuid = createdUser();
		long id = local(uuid);
		// Version 2 is newer than the cached version 1, so the client's city becomes Brugge and
		// the cache version becomes 2.
		send(user(uuid, 2, "Brugge", "Belgium"));
		await(() -> client(id).getString("city").equals("Brugge") && UUIDCacheDAO.getCacheEntryByUUID(uuid).getEntityVersion() == 2);
		// A second version 2 is not newer, so after settle the city must still be Brugge.
		send(user(uuid, 2, "Leuven", "Belgium"));
		settle();
		assertEquals("Brugge", client(id).getString("city"));
		String notCached = uuid();
		// A version 2 whose UUID is not cached yet still creates a client, with the city Leuven.
		send(user(notCached, 2, "Leuven", "Belgium"));
		assertEquals("Leuven", client(await(() -> UUIDCacheDAO.getCacheEntryByUUID(notCached)).getLocalID()).getString("city"));
	}

	@Test
	public void eventMessageCreatesUpdatesAndDeletesAProduct() throws Exception {
		productLife("eventMessage");
	}

	@Test
	public void sessionMessageCreatesUpdatesAndDeletesAProduct() throws Exception {
		productLife("sessionMessage");
	}

	@Test
	public void productMessageCreatesUpdatesAndDeletesAProduct() throws Exception {
		productLife("productMessage");
	}

	private void productLife(String type) throws Exception {
		String uuid = uuid();
		send(product(type, uuid, 1, true, "10"));
		// Both versions are sent back to back. Waiting for cost 12.5 shows that version 2 updated
		// the product created by version 1.
		send(product(type, uuid, 2, true, "12.5"));
		long id = await(() -> UUIDCacheDAO.getCacheEntryByUUID(uuid)).getLocalID();
		await(() -> product(id).getDouble("cost") == 12.5);
		// Version 3 with active false deletes the product, and the cache records version 3.
		send(product(type, uuid, 3, false, "12.5"));
		await(() -> product(id).getBoolean("is_deleted"));
		assertEquals(3, UUIDCacheDAO.getCacheEntryByUUID(uuid).getEntityVersion());
	}

	@Test
	public void purchaseMessageStoresAPurchaseAndLaterVersionsSetItsFlag() throws Exception {
		// Only purchaseMessage carries payedSum. The reservation messages name the event or
		// session instead of a refUuid.
		billed("purchaseMessage", "refUuid", "payedSum", "10");
	}

	@Test
	public void reservationEventMessageIsBilledAsAPurchase() throws Exception {
		billed("reservationEventMessage", "eventUuid");
	}

	@Test
	public void reservationSessionMessageIsBilledAsAPurchase() throws Exception {
		billed("reservationSessionMessage", "sessionUuid");
	}

	private void billed(String type, String refField, String... more) throws Exception {
		String user = createdUser(), event = createdProduct("10"), uuid = uuid();
		// The purchase row must hold the local ids of the user and the event product, not their
		// UUIDs.
		send(message(type, fields(uuid, 1, true, "userUuid", user, refField, event), more));
		long id = await(() -> UUIDCacheDAO.getCacheEntryByUUID(uuid)).getLocalID();
		Purchase row = PurchaseDAO.getPurchaseByID(id);
		assertEquals(local(user), row.getUserId());
		assertEquals(local(event), row.getProductId());
		assertTrue(row.isActive());
		assertTrue(await(() -> log("uuidmaster").contains("\"Uuid\": \"" + uuid + "\"")));
		// Version 2 with active false only clears the flag on the same row, whose id is taken from
		// the cache.
		send(message(type, fields(uuid, 2, false, "userUuid", user, refField, event), more));
		await(() -> !PurchaseDAO.getPurchaseByID(id).isActive());
	}

	@Test
	public void purchaseWithNothingPaidOrOfAnUnknownUserStoresNothing() throws Exception {
		String user = createdUser(), event = createdProduct("10"), uuid = uuid(), unknown = uuid();
		// A purchase with payedSum 0 and a purchase by an uncached user must both leave no cache
		// entry. This is checked only after settle.
		send(message("purchaseMessage", fields(uuid, 1, true, "userUuid", user, "refUuid", event), "payedSum", "0"));
		send(message("purchaseMessage", fields(unknown, 1, true, "userUuid", uuid(), "refUuid", event), "payedSum", "10"));
		settle();
		assertNull(UUIDCacheDAO.getCacheEntryByUUID(uuid));
		assertNull(UUIDCacheDAO.getCacheEntryByUUID(unknown));
	}

	@Test
	public void vatMessageStoresTheNumberAndCopiesItToTheClient() throws Exception {
		String user = createdUser(), uuid = uuid();
		send(message("vatMessage", fields(uuid, 1, true, "userUuid", user, "vatNumber", "BE0123456789")));
		VatDB vat = await(() -> VatDAO.getVatByUserUUID(user));
		assertEquals("BE0123456789", vat.getVatNumber());
		assertEquals(local(user), vat.getUserId());
		await(() -> client(local(user)).optString("vat_number").equals("BE0123456789"));
		// The VAT message's UUID is cached with the vat row's id as its local id.
		assertEquals(vat.getId(), await(() -> UUIDCacheDAO.getCacheEntryByUUID(uuid)).getLocalID());
	}

	@Test
	public void invoiceRequestInvoicesTheActivePurchasesOnce() throws Exception {
		String user = createdUser(), uuid = uuid();
		// Two purchases costing 10 and 20.5 must give one invoice with two lines and an amount of
		// 30.5. Each purchase is awaited so that it is stored before the invoice request.
		for (String cost : new String[] { "10", "20.5" }) {
			String purchase = uuid();
			send(message("purchaseMessage", fields(purchase, 1, true, "userUuid", user, "refUuid", createdProduct(cost)),
					"payedSum", cost));
			await(() -> UUIDCacheDAO.getCacheEntryByUUID(purchase));
		}
		send(message("invoiceRequestMessage", new String[] { "uuid", uuid, "userUuid", user }));
		long id = await(() -> UUIDCacheDAO.getCacheEntryByUUID(uuid)).getLocalID();
		JSONObject invoice = null;
		// Log lines of the form "invoice {json}" are scanned. substring(8) skips the eight
		// characters of "invoice ", and the last line with the cached invoice id is the one kept.
		for (String line : log("ninja").split("\n")) {
			if (line.startsWith("invoice ") && new JSONObject(line.substring(8)).getLong("id") == id) {
				invoice = new JSONObject(line.substring(8));
			}
		}
		assertEquals(local(user), invoice.getLong("client_id"));
		assertEquals(2, invoice.getJSONArray("invoice_items").length());
		assertEquals(30.5, invoice.getDouble("amount"), 0);
	}

	@Test
	public void pingIsAnsweredOnceAndTheAnswerIsNotAnswered() throws Exception {
		// A separate connection binds a server-named queue to rabbitexchange, so it receives a
		// copy of everything published after the bind.
		ConnectionFactory factory = new ConnectionFactory();
		factory.setUsername("Facturatie");
		factory.setPassword("<RABBITMQ_PASSWORD>");
		try (com.rabbitmq.client.Connection connection = factory.newConnection()) {
			Channel channel = connection.createChannel();
			String queue = channel.queueDeclare().getQueue();
			channel.queueBind(queue, "rabbitexchange", "");
			// The ping goes straight to the Delegator, so only the answers reach the queue.
			// Exactly one answer proves that the answer, coming back from Facturatie, was not
			// answered again.
			send(message("pingMessage", new String[0]));
			settle();
			int answers = 0;
			for (GetResponse r; (r = channel.basicGet(queue, true)) != null;) {
				String body = new String(r.getBody(), StandardCharsets.UTF_8);
				if (body.contains("<messageType>pingMessage</messageType>")) {
					assertTrue(body.contains("<sender>Facturatie</sender>"));
					answers++;
				}
			}
			assertEquals(1, answers);
		}
	}

	@Test
	public void delegatorDropsReportsMalformedAndUnknownMessagesAndFailingDelegates() throws Exception {
		long since = lastError();
		// The truncated XML and the header without a messageType must each add one "xmlFormat"
		// error, which gives the expected count of 2.
		send("<userMessage><header><messageType>userMessage");
		send("<userMessage><header><sender>crm</sender></header></userMessage>");
		send(message("taskMessage", new String[0]));
		send(message("fooMessage", new String[0]));
		// The user and event UUIDs are not cached, so ReservationDelegate.localID throws and the
		// error is reported as a failing delegate.
		send(message("reservationEventMessage", fields(uuid(), 1, true, "userUuid", uuid(), "eventUuid", uuid())));
		await(() -> errors(since, "xmlFormat", "Incorrect message structure") == 2);
		await(() -> errors(since, "delegate", "fooMessage") == 1);
		await(() -> errors(since, "Error in delegate", "") == 1);
		settle();
		// A taskMessage must be dropped without a "delegate" error, unlike the unknown fooMessage.
		assertEquals(0, errors(since, "delegate", "taskMessage"));
	}

	// Helpers

	static String uuid() {
		return UUID.randomUUID().toString();
	}

	static void send(String message) {
		Delegator.getInstance().pushMessage(message);
	}

	/**
	 * Builds a root element named after the type, then a header with the sender crm, then one
	 * element for each name and value pair from fields and more. For example,
	 * message("pingMessage", new String[0]) gives only the header. Values are not escaped, and an
	 * array of odd length throws.
	 */
	static String message(String type, String[] fields, String... more) {
		StringBuilder xml = new StringBuilder("<" + type + "><header><messageType>" + type
				+ "</messageType><description>test</description><sender>crm</sender></header>");
		for (String[] list : new String[][] { fields, more }) {
			for (int i = 0; i < list.length; i += 2) {
				xml.append('<').append(list[i]).append('>').append(list[i + 1]).append("</").append(list[i]).append('>');
			}
		}
		return xml.append("</").append(type).append('>').toString();
	}

	static String[] fields(String uuid, int version, boolean active, String... more) {
		// Every message body starts with uuid, entityVersion and active, and the extra pairs
		// follow in the order given.
		String[] head = { "uuid", uuid, "entityVersion", String.valueOf(version), "active", String.valueOf(active) };
		String[] all = java.util.Arrays.copyOf(head, head.length + more.length);
		System.arraycopy(more, 0, all, head.length, more.length);
		return all;
	}

	static String user(String uuid, int version, String city, String country) {
		return message("userMessage", fields(uuid, version, true, "firstName", "Ann", "lastName", "Peeters",
				"phoneNumber", "0470", "email", "ann@example.com", "street", "Kerkstraat", "houseNr", "1", "city", city,
				"postalCode", "9000", "country", country, "company", "ACME", "userType", "VISITOR"));
	}

	static String product(String type, String uuid, int version, boolean active, String price) {
		// The name includes the UUID, so every product created by the tests has a name of its own.
		return message(type, fields(uuid, version, active, "name", "Talk " + uuid, "description", "A talk", "price", price));
	}

	static String createdUser() throws Exception {
		String uuid = uuid();
		send(user(uuid, 1, "Gent", "Belgium"));
		await(() -> UUIDCacheDAO.getCacheEntryByUUID(uuid));
		return uuid;
	}

	static String createdProduct(String price) throws Exception {
		String uuid = uuid();
		send(product("eventMessage", uuid, 1, true, price));
		await(() -> UUIDCacheDAO.getCacheEntryByUUID(uuid));
		return uuid;
	}

	static long local(String uuid) {
		// Throws a NullPointerException when the UUID is not cached, which await treats as "not
		// yet".
		return UUIDCacheDAO.getCacheEntryByUUID(uuid).getLocalID();
	}

	static JSONObject client(long id) {
		return new JSONObject(ClientAPI.GetClientById(String.valueOf(id))).getJSONObject("data");
	}

	static JSONObject product(long id) {
		return new JSONObject(ProductAPI.GetProductById(String.valueOf(id))).getJSONObject("data");
	}

	static String log(String standIn) {
		try {
			// Reads the log file named after the argument, such as uuidmaster or ninja.
			return new String(Files.readAllBytes(Paths.get("/var/tmp/facturatie-stubs/" + standIn + ".log")), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	static long lastError() {
		// COALESCE gives 0 on an empty error table, so counting rows with id > 0 then counts them
		// all.
		return number("SELECT COALESCE(MAX(id), 0) FROM error");
	}

	static long errors(long since, String type, String text) {
		// Counts errors of the type after the given id whose description contains the text. An
		// empty text matches every description.
		return number("SELECT COUNT(*) FROM error WHERE id > ? AND type = ? AND description LIKE ?", since, type,
				"%" + text + "%");
	}

	private static long number(String sql, Object... values) {
		return Database.query(sql, statement -> {
			ResultSet rs = statement.executeQuery();
			rs.next();
			return rs.getLong(1);
		}, values);
	}

	/** Waits for what runs on the delegates' threads: gives the first value that is not null or false. */
	static <T> T await(Supplier<T> value) throws InterruptedException {
		// Tries 100 times, 100 ms apart, so a condition has about ten seconds to come true.
		for (int i = 0; i < 100; i++) {
			T found = null;
			try {
				found = value.get();
			} catch (RuntimeException notYet) {
			}
			if (found != null && !Boolean.FALSE.equals(found)) {
				return found;
			}
			Thread.sleep(100);
		}
		// fail throws an AssertionError, so the null after it is never returned.
		fail("Timed out");
		return null;
	}

	/** Gives the delegates time to do what they should not. */
	static void settle() throws InterruptedException {
		// A fixed 1.5 seconds, used before asserting that something did not happen, since there is
		// nothing to poll for.
		Thread.sleep(1500);
	}
}
