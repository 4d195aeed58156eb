/*
 * Mirrors a Product message into the product API and tracks it in the UUID cache. Version 1 posts
 * the product, caches the id it returns under the product UUID, and reports it with sendNew. A
 * version newer than the cached one updates the cache and UuidMaster first, then updates the
 * product or deletes it when it is inactive. Failures from UuidMaster are printed and do not stop
 * the rest of the work.
 */
package delegating;

import database.UUIDCacheDAO;

import renmeRel.ProductAPI;

import java.sql.Timestamp;

import models.Product;
import models.UUIDCacheEntry;

import org.json.JSONObject;

import uuid.UuidMaster;

public class ProductDelegate implements Delegate {

	private Product message = null;

	public ProductDelegate(Product message) {
		this.message = message;
	}

	@Override
	public void run() {
		
		// The cached row supplies both the version to compare against and the local id used for
		// updates and deletes.
		UUIDCacheEntry row = UUIDCacheDAO.getCacheEntryByUUID(message.getUuid());		
		if (message.getEntityVersion() == 1) {
			String response = ProductAPI.PostProduct(message);
			JSONObject json = new JSONObject(response);
			// The local id comes from data.id in the JSON response. It is cached and passed to
			// sendNew as a string.
			int id = json.getJSONObject("data").getInt("id");
			UUIDCacheEntry cacheEntryToSave = new UUIDCacheEntry(message.getUuid(), id, "Product",
					message.getEntityVersion(), "", new Timestamp(System.currentTimeMillis()));
			cacheEntryToSave.setUUID(message.getUuid());
			System.out.println("ProductUUID: " + message.getUuid());
			cacheEntryToSave.setSource("new");
			UUIDCacheDAO.saveCacheEntry(cacheEntryToSave);
			// The cache entry is already saved by this point, so a failed notification leaves the
			// local mapping in place.
			try {
				UuidMaster.sendNew(message.getUuid(),String.valueOf(id),"Product",String.valueOf(message.getEntityVersion()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		else if (message.getEntityVersion() > row.getEntityVersion()) {
			// For example, if version 3 is cached, message 4 with active set updates the product,
			// and message 4 inactive deletes it. A message with version 3 or lower changes
			// nothing.
			if (message.getActive()) {
				
				UUIDCacheEntry cacheEntryToSave = new UUIDCacheEntry(message.getUuid(), row.getLocalID(), "Product",
						message.getEntityVersion(), "", new Timestamp(System.currentTimeMillis()));
				
				cacheEntryToSave.setSource("new");
				System.out.println("ProductUUID: "+ message.getUuid());
				cacheEntryToSave.setUUID(message.getUuid());
				UUIDCacheDAO.saveCacheEntry(cacheEntryToSave);				
				
				try {
					UuidMaster.sendUpdate(message.getUuid(),message.getEntityVersion());
				} catch (Exception e) {
					e.printStackTrace();
				}
				ProductAPI.UpdateProductById(String.valueOf(row.getLocalID()), message);
			} else {
				UUIDCacheEntry cacheEntryToSave = new UUIDCacheEntry(message.getUuid(), row.getLocalID(), "Product",
						message.getEntityVersion(), "", new Timestamp(System.currentTimeMillis()));
				cacheEntryToSave.setSource("new");
				System.out.println("ProductUUID: "+ message.getUuid());
				cacheEntryToSave.setUUID(message.getUuid());
				UUIDCacheDAO.saveCacheEntry(cacheEntryToSave);				
				try {
					UuidMaster.sendUpdate(message.getUuid(),message.getEntityVersion());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The product is deleted only after the cache and UuidMaster have recorded the new
				// version.
				ProductAPI.DeleteProductById(String.valueOf(row.getLocalID()));
			}
		}
	}
}
