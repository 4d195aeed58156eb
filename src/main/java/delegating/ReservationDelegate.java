/*
 * Records a reservation as a purchase and keeps the reservation's uuid_cache entry in step with
 * it. Subclasses pass the message fields and an entity type name; run picks a case by entity
 * version, creating the purchase on version 1 and changing its active flag and timestamp when the
 * version is above the cached one.
 */
package delegating;

import database.PurchaseDAO;
import database.UUIDCacheDAO;

import java.sql.Timestamp;

import models.Purchase;
import models.UUIDCacheEntry;

import uuid.UuidMaster;

/**
 * Bills a reservation as a purchase of the reserved event's or session's product, by
 * PurchaseDelegate's flow.
 */
abstract class ReservationDelegate implements Delegate {

	private final String uuid;
	private final int entityVersion;
	private final boolean active;
	private final String userUuid;
	private final String refUuid;
	/**
	 * Names the subclass type, stored in the cache entry and sent to UuidMaster.
	 */
	private final String entityType;

	ReservationDelegate(String uuid, int entityVersion, boolean active, String userUuid, String refUuid,
			String entityType) {
		this.uuid = uuid;
		this.entityVersion = entityVersion;
		this.active = active;
		this.userUuid = userUuid;
		this.refUuid = refUuid;
		this.entityType = entityType;
	}

	@Override
	public void run() {
		UUIDCacheEntry row = UUIDCacheDAO.getCacheEntryByUUID(uuid);
		Timestamp now = new Timestamp(System.currentTimeMillis());
		if (entityVersion == 1) {
			// The product id is the cached local id of the reserved event or session; an uncached
			// UUID throws before anything is saved.
			Purchase purchaseToSave = new Purchase(localID(userUuid), localID(refUuid), now, true);
			long localPurchaseId = PurchaseDAO.savePurchase(purchaseToSave);
			UUIDCacheDAO.saveCacheEntry(new UUIDCacheEntry(uuid, localPurchaseId, entityType, entityVersion, "new", now));
			UuidMaster.sendNew(uuid, String.valueOf(localPurchaseId), entityType, String.valueOf(entityVersion));
		}

		else if (entityVersion > row.getEntityVersion()) {
			// The cached local id still names the purchase row; a version not above the cached one
			// does nothing.
			UUIDCacheDAO.saveCacheEntry(new UUIDCacheEntry(uuid, row.getLocalID(), entityType, entityVersion, "new", now));
			UuidMaster.sendUpdate(uuid, entityVersion);
			Purchase purchaseToUpdate = PurchaseDAO.getPurchaseByID(row.getLocalID());
			purchaseToUpdate.setActive(active);
			purchaseToUpdate.setTimestamp(now);
			PurchaseDAO.savePurchase(purchaseToUpdate);
		}
	}

	// A UUID that is not cached ends the run, and the Delegator reports it.
	private static long localID(String uuid) {
		UUIDCacheEntry entry = UUIDCacheDAO.getCacheEntryByUUID(uuid);
		if (entry == null) {
			throw new IllegalStateException("The local id of UUID " + uuid + " could not be found in the cache");
		}
		return entry.getLocalID();
	}
}
