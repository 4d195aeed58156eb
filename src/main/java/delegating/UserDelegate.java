package delegating;

import database.UUIDCacheDAO;

import renmeRel.ClientAPI;

import java.sql.Timestamp;

import models.UUIDCacheEntry;
import models.User;

import org.json.JSONObject;

import uuid.UuidMaster;

/**
 * Maps users to invoicing clients through ClientAPI.
 */
public class UserDelegate implements Delegate {
	
	private User message;
	
	public UserDelegate(User message) {
		this.message = message;
	}
	
	@Override
	public void run() {
		
		UUIDCacheEntry row = UUIDCacheDAO.getCacheEntryByUUID(message.getUuid());
		
		if(message.getEntityVersion() == 1 || row == null) {
			// Send user to invoice ninja, also when a later version comes for a user that is not cached
			String response = ClientAPI.PostClient(message);
			 
			// Read the id of the created client from the response
			JSONObject json = new JSONObject(response);
			// Expects the response to wrap the new client as {"data": {"id": ...}}; a missing key
			// throws JSONException.
			int id = json.getJSONObject("data").getInt("id");
			 
			// Create a cache entry and save it in the database
			UUIDCacheEntry cacheEntryToSave = new UUIDCacheEntry(message.getUuid(), id, "User", message.getEntityVersion(),
					"", new Timestamp(System.currentTimeMillis()));
			cacheEntryToSave.setSource("new");
			UUIDCacheDAO.saveCacheEntry(cacheEntryToSave);
			try {
				UuidMaster.sendNew(message.getUuid(),String.valueOf(id),"User",String.valueOf(message.getEntityVersion()));
			} catch (Exception e) {
			}
		 
		}
		
		else if (message.getEntityVersion() > row.getEntityVersion()) {
			// Update the cache entry, notify the UUID master and update the client
			UUIDCacheEntry cacheEntryToSave = new UUIDCacheEntry(message.getUuid(), row.getLocalID(), "User",
					message.getEntityVersion(), "", new Timestamp(System.currentTimeMillis()));
			cacheEntryToSave.setSource("new");
			UUIDCacheDAO.saveCacheEntry(cacheEntryToSave);
			try {
				UuidMaster.sendUpdate(message.getUuid(),message.getEntityVersion());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Then update the client itself
			ClientAPI.UpdateClientById(message, String.valueOf(row.getLocalID()));
		}
	}
}
