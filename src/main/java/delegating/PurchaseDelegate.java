/*
 * Records paid purchases in the local purchase store and links each purchase UUID to its local id
 * in the UUID cache. A first version resolves the user and the referenced product through their
 * cached UUIDs, saves a new active purchase, caches its id and reports it with sendNew. A newer
 * version only changes the stored purchase's active flag and timestamp after updating the cache
 * and UuidMaster. Errors from UuidMaster are ignored without logging.
 */
package delegating;

import database.PurchaseDAO;
import database.UUIDCacheDAO;

import java.sql.Timestamp;

import models.Purchase;
import models.UUIDCacheEntry;

import uuid.UuidMaster;

public class PurchaseDelegate implements Delegate{

	private Purchase message = null;

	public PurchaseDelegate(Purchase message) {
		this.message = message;
	}

	@Override
	public void run() {
		UUIDCacheEntry row = UUIDCacheDAO.getCacheEntryByUUID(message.getUuid());
		// These -1 values are always replaced before use, because a missing cache entry returns
		// early.
		long localUserID = -1;
		long localProductID = -1;
		// A payed sum of zero or less skips the message entirely: no purchase is stored, no cache
		// entry is written and no notification is sent.
		if(message.getPayedSum() > 0) {
			if (message.getEntityVersion() == 1) {
				try {
					UUIDCacheEntry localUserCacheEntry = UUIDCacheDAO.getCacheEntryByUUID(message.getUserUuid());
					UUIDCacheEntry localProductCacheEntry = UUIDCacheDAO.getCacheEntryByUUID(message.getRefUuid());
					
					// Both referenced UUIDs must already be cached; the first missing one is
					// printed, and the purchase is not saved.
					if(localUserCacheEntry == null)
						throw new Exception("The local UserId of the user with UUID " + message.getUserUuid() +", could not be found in the cache");
					else
						localUserID =  localUserCacheEntry.getLocalID();
					
					if(localProductCacheEntry == null)
						throw new Exception("The local productId of the event with UUID " + message.getRefUuid() +", could not be found in the cache");
					else
						localProductID =  localProductCacheEntry.getLocalID();
					
				} catch (Exception e1) {
					// A skipped first version leaves no cache entry for the purchase UUID.
					e1.printStackTrace();
					return;
				}
				Purchase purchaseToSave = new Purchase(localUserID,localProductID,new Timestamp(System.currentTimeMillis()),true);
				// savePurchase returns the local purchase id. That id becomes the cached local id
				// and the value sent to UuidMaster.
				long LocalPurchaseId = PurchaseDAO.savePurchase(purchaseToSave);
				UUIDCacheEntry cacheEntryToSave = new UUIDCacheEntry(message.getUuid(), LocalPurchaseId, "Purchase",
						message.getEntityVersion(), "", new Timestamp(System.currentTimeMillis()));
				cacheEntryToSave.setSource("new");
				UUIDCacheDAO.saveCacheEntry(cacheEntryToSave);
				try {
					UuidMaster.sendNew(message.getUuid(),String.valueOf(LocalPurchaseId),"Purchase",String.valueOf(message.getEntityVersion()));
				} catch (Exception e) {
				}
			}
	
			else if (message.getEntityVersion() > row.getEntityVersion()) {
				// The cached local id stays the same, and only the entity version moves forward.
				UUIDCacheEntry cacheEntryToSave = new UUIDCacheEntry(message.getUuid(), row.getLocalID(), "Purchase",
						message.getEntityVersion(), "", new Timestamp(System.currentTimeMillis()));
				cacheEntryToSave.setSource("new");
				UUIDCacheDAO.saveCacheEntry(cacheEntryToSave);
				try {
					UuidMaster.sendUpdate(message.getUuid(),message.getEntityVersion());
				} catch (Exception e) {
				}				
				// The purchase is loaded by its cached local id. Its user and product stay as they
				// are, and savePurchase is reused to store the change.
				Purchase PurchaseToUpdate = PurchaseDAO.getPurchaseByID(row.getLocalID());
				PurchaseToUpdate.setActive(message.isActive());
				PurchaseToUpdate.setTimestamp(new Timestamp(System.currentTimeMillis()));
				PurchaseDAO.savePurchase(PurchaseToUpdate);
			}

		}
	}
}
