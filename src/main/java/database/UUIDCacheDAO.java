package database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import models.UUIDCacheEntry;

/**
 * The uuid_cache table: the local id and version of each UUID that the program has seen.
 */
public abstract class UUIDCacheDAO {

	/** Gives the entry of the UUID, or null when there is none. */
	public static UUIDCacheEntry getCacheEntryByUUID(String uuid) {
		return Database.query("SELECT * FROM uuid_cache WHERE uuid = ?", statement -> {
			ResultSet rs = statement.executeQuery();
			return rs.next() ? new UUIDCacheEntry(rs.getString("uuid"), rs.getLong("local_id"),
					rs.getString("entity_type"), rs.getLong("entity_version"), rs.getString("source"),
					rs.getTimestamp("timestamp")) : null;
		}, uuid);
	}

	/** Inserts the entry, or replaces the one with the same UUID. */
	public static void saveCacheEntry(UUIDCacheEntry entry) {
		Database.query("REPLACE INTO uuid_cache (uuid, local_id, entity_type, entity_version, source, timestamp)"
				+ " VALUES (?, ?, ?, ?, ?, ?)", PreparedStatement::executeUpdate, entry.getUUID(), entry.getLocalID(),
				entry.getEntityType(), entry.getEntityVersion(), entry.getSource(), entry.getTimestamp());
	}
}
