/*
 * Mirrors a Session into the product API and keeps its UUID cache entry in step. Version 1 posts
 * the session, caches the returned id with a source of "new", and reports it with sendNew. A
 * version newer than the cached one updates the cache and UuidMaster, then updates the product
 * when the session is active or deletes it when it is not. Exceptions from UuidMaster are ignored
 * without output.
 */
package delegating;

import database.UUIDCacheDAO;

import renmeRel.ProductAPI;

import java.sql.Timestamp;

import models.Session;
import models.UUIDCacheEntry;

import org.json.JSONObject;

import uuid.UuidMaster;

public class SessionDelegate implements Delegate{

	private Session message = null;
	
	public SessionDelegate(Session session) {
		this.message = session;
	}

	@Override
	public void run() {
		// Only the newer-version branch uses this row, to compare versions and to get the local
		// id.
		UUIDCacheEntry row = UUIDCacheDAO.getCacheEntryByUUID(message.getUuid());
		if(message.getEntityVersion() == 1) {
			String response = ProductAPI.PostProduct(message);
			JSONObject json = new JSONObject(response);
			// The created product's id is read from data.id. For example, an id of 7 is cached and
			// sent as "7".
			int id = json.getJSONObject("data").getInt("id");

			UUIDCacheEntry cacheEntryToSave = new UUIDCacheEntry(message.getUuid(), id, "Session",
					message.getEntityVersion(), "", new Timestamp(System.currentTimeMillis()));
			cacheEntryToSave.setSource("new");
			System.out.println("SessionUUID: " + message.getUuid());
			cacheEntryToSave.setUUID(message.getUuid());
			UUIDCacheDAO.saveCacheEntry(cacheEntryToSave);
			// The cache entry is saved before this call, so it stays even if the notification
			// fails.
			try {
				UuidMaster.sendNew(message.getUuid(),String.valueOf(id),"Session",String.valueOf(message.getEntityVersion()));
			} catch (Exception e) {
			}
		}
		
		else if (message.getEntityVersion() > row.getEntityVersion()) {
			// For example, with version 1 cached, version 2 applies and a repeated 1 changes
			// nothing.
			if (message.isActive()) {
				UUIDCacheEntry cacheEntryToSave = new UUIDCacheEntry(message.getUuid(), row.getLocalID(), "Session",
						message.getEntityVersion(), "", new Timestamp(System.currentTimeMillis()));
				cacheEntryToSave.setSource("new");
				System.out.println("SessionUUID: " + message.getUuid());
				cacheEntryToSave.setUUID(message.getUuid());
				UUIDCacheDAO.saveCacheEntry(cacheEntryToSave);
				try {
					UuidMaster.sendUpdate(message.getUuid(),message.getEntityVersion());
				} catch (Exception e) {
				}
				ProductAPI.UpdateProductById(String.valueOf(row.getLocalID()), message);
			} else {
				// Deactivation still records the new version in the cache and with UuidMaster
				// before the product is deleted.
				UUIDCacheEntry cacheEntryToSave = new UUIDCacheEntry(message.getUuid(), row.getLocalID(), "Session",
						message.getEntityVersion(), "", new Timestamp(System.currentTimeMillis()));
				cacheEntryToSave.setSource("new");
				System.out.println("SessionUUID: " + message.getUuid());
				cacheEntryToSave.setUUID(message.getUuid());
				UUIDCacheDAO.saveCacheEntry(cacheEntryToSave);				
				try {
					UuidMaster.sendUpdate(message.getUuid(),message.getEntityVersion());
				} catch (Exception e) {
				}				
				ProductAPI.DeleteProductById(String.valueOf(row.getLocalID()));
			}
		}
		
	}
}
