/*
 * Mirrors an Event into a product through ProductAPI and keeps a UUID cache entry that maps the
 * event UUID to the product's local id. Version 1 creates the product, caches the returned id and
 * reports it with UuidMaster.sendNew. A version newer than the cached one saves the new version
 * under the same local id, calls sendUpdate, and then updates or deletes the product depending on
 * the active flag. A version that is not newer is ignored.
 */
package delegating;

import database.UUIDCacheDAO;

import renmeRel.ProductAPI;

import java.sql.Timestamp;

import models.Event;
import models.UUIDCacheEntry;

import org.json.JSONObject;

import uuid.UuidMaster;

public class EventDelegate implements Delegate {

	private Event message = null;

	public EventDelegate(Event message) {
		this.message = message;
	}

	@Override
	public void run() {
		
		// The cache row is only read in the newer-version branch.
		UUIDCacheEntry row = UUIDCacheDAO.getCacheEntryByUUID(message.getUuid());		
			
			if(message.getEntityVersion() == 1) {
				String response = ProductAPI.PostProduct(message);
				JSONObject json = new JSONObject(response);
				// The response must hold data.id. For example, an id of 42 becomes the cached
				// local id and is sent to UuidMaster as "42".
				int id = json.getJSONObject("data").getInt("id");
	
				UUIDCacheEntry cacheEntryToSave = new UUIDCacheEntry(message.getUuid(), id, "Event",
						message.getEntityVersion(), "", new Timestamp(System.currentTimeMillis()));
				cacheEntryToSave.setSource("new");
				System.out.println("EventUUID: " + message.getUuid());
				cacheEntryToSave.setUUID(message.getUuid());
				UUIDCacheDAO.saveCacheEntry(cacheEntryToSave);
				UuidMaster.sendNew(message.getUuid(),String.valueOf(id),"Event",String.valueOf(message.getEntityVersion()));
			}
			
			else if (message.getEntityVersion() > row.getEntityVersion()) {
				// Only newer versions reach this point. With version 2 cached, message 3 is
				// applied and a repeated 2 does nothing.
				if (message.getActive()) {
					UUIDCacheEntry cacheEntryToSave = new UUIDCacheEntry(message.getUuid(), row.getLocalID(), "Event",
							message.getEntityVersion(), "", new Timestamp(System.currentTimeMillis()));
					cacheEntryToSave.setSource("new");
					System.out.println("EventUUID: " + message.getUuid());
					cacheEntryToSave.setUUID(message.getUuid());
					UUIDCacheDAO.saveCacheEntry(cacheEntryToSave);
					UuidMaster.sendUpdate(message.getUuid(),message.getEntityVersion());
					ProductAPI.UpdateProductById(String.valueOf(row.getLocalID()), message);
				} else {
					// An inactive event still moves the cache to the new version before the
					// product is deleted by its cached local id.
					UUIDCacheEntry cacheEntryToSave = new UUIDCacheEntry(message.getUuid(), row.getLocalID(), "Event",
							message.getEntityVersion(), "", new Timestamp(System.currentTimeMillis()));
					cacheEntryToSave.setSource("new");
					System.out.println("EventUUID: " + message.getUuid());
					cacheEntryToSave.setUUID(message.getUuid());
					UUIDCacheDAO.saveCacheEntry(cacheEntryToSave);				
					UuidMaster.sendUpdate(message.getUuid(),message.getEntityVersion());
					ProductAPI.DeleteProductById(String.valueOf(row.getLocalID()));
				}
			}
	}
}
