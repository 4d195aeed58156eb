package database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import models.Purchase;

/**
 * The purchase table: what each user bought, by local user and product ids.
 */
public abstract class PurchaseDAO {

	/** Inserts a purchase without an id, updates one with an id, and gives its id. */
	public static long savePurchase(Purchase purchase) {
		if (purchase.getId() == 0) {
			return Database.query("INSERT INTO purchase (user_id, product_id, timestamp, active) VALUES (?, ?, ?, ?)",
					Database::insert, purchase.getUserId(), purchase.getProductId(), purchase.getTimestamp(),
					purchase.isActive());
		}
		Database.query("UPDATE purchase SET user_id = ?, product_id = ?, timestamp = ?, active = ? WHERE id = ?",
				PreparedStatement::executeUpdate, purchase.getUserId(), purchase.getProductId(),
				purchase.getTimestamp(), purchase.isActive(), purchase.getId());
		return purchase.getId();
	}

	/** Gives the purchase with the id, or null when there is none. */
	public static Purchase getPurchaseByID(long id) {
		List<Purchase> purchases = Database.query("SELECT * FROM purchase WHERE id = ?", PurchaseDAO::read, id);
		return purchases.isEmpty() ? null : purchases.get(0);
	}

	public static List<Purchase> getActivePurchasesByUserID(long userId) {
		return Database.query("SELECT * FROM purchase WHERE user_id = ? AND active ORDER BY id", PurchaseDAO::read,
				userId);
	}

	private static List<Purchase> read(PreparedStatement statement) throws SQLException {
		List<Purchase> purchases = new ArrayList<Purchase>();
		ResultSet rs = statement.executeQuery();
		while (rs.next()) {
			Purchase purchase = new Purchase(rs.getLong("user_id"), rs.getLong("product_id"),
					rs.getTimestamp("timestamp"), rs.getBoolean("active"));
			purchase.setId(rs.getLong("id"));
			purchases.add(purchase);
		}
		return purchases;
	}
}
