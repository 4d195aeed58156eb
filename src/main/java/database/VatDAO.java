package database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import models.VatDB;

/**
 * The vat table: the VAT number of each user.
 */
public abstract class VatDAO {

	/** Gives the VAT row of the user, or null when there is none. */
	public static VatDB getVatByUserUUID(String userUuid) {
		return Database.query("SELECT * FROM vat WHERE user_uuid = ? ORDER BY id LIMIT 1", statement -> {
			ResultSet rs = statement.executeQuery();
			if (!rs.next()) {
				return null;
			}
			VatDB vat = new VatDB(rs.getInt("user_id"), rs.getString("user_uuid"), rs.getString("vat_number"),
					rs.getInt("entity_version"), rs.getBoolean("active"), rs.getTimestamp("timestamp"));
			vat.setId(rs.getInt("id"));
			vat.setUuid(rs.getString("uuid"));
			return vat;
		}, userUuid);
	}

	/** Inserts a row without an id, updates one with an id, and gives its id. */
	public static int saveVat(VatDB vat) {
		if (vat.getId() == 0) {
			return (int) (long) Database.query("INSERT INTO vat (user_id, user_uuid, vat_number, entity_version, active,"
					+ " timestamp, uuid) VALUES (?, ?, ?, ?, ?, ?, ?)", Database::insert, vat.getUserId(),
					vat.getUserUuid(), vat.getVatNumber(), vat.getEntityVersion(), vat.getActive(), vat.getTimestamp(),
					vat.getUuid());
		}
		Database.query("UPDATE vat SET user_id = ?, user_uuid = ?, vat_number = ?, entity_version = ?, active = ?,"
				+ " timestamp = ?, uuid = ? WHERE id = ?", PreparedStatement::executeUpdate, vat.getUserId(),
				vat.getUserUuid(), vat.getVatNumber(), vat.getEntityVersion(), vat.getActive(), vat.getTimestamp(),
				vat.getUuid(), vat.getId());
		return vat.getId();
	}
}
