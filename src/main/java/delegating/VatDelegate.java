/*
 * Keeps one VAT record per user in VatDAO, found by user UUID, and writes the number to the user's
 * client through ClientAPI. A user with no record gets a new one, which is reported with sendNew
 * and then given a cache entry. An existing record is updated when the message carries a higher
 * entity version than its cache entry. The entity version arrives as a string and is parsed at
 * each use. Any failure is printed and ends the run.
 */
package delegating;

import database.UUIDCacheDAO;
import database.VatDAO;

import renmeRel.ClientAPI;

import java.sql.Timestamp;

import models.UUIDCacheEntry;
import models.User;
import models.Vat;
import models.VatDB;

import uuid.UuidMaster;

public class VatDelegate implements Delegate {
	private Vat message = null;

	public VatDelegate(Vat message) {
		this.message = message;
	}

	@Override
	public void run() {
		try {
			// Look up the existing vat entry and the user it belongs to
			VatDB vatEntry = VatDAO.getVatByUserUUID(message.getUserUuid());
			// The user must already be cached, because the user's local id is needed for the
			// client lookup and as the record's user id, cast to int.
			long userLocalId = UUIDCacheDAO.getCacheEntryByUUID(message.getUserUuid()).getLocalID();
			User correspondingUser = ClientAPI.GetUserObjectById(userLocalId);

			UUIDCacheEntry vatCacheEntry = null;

			// This block handles the creation of a new VAT number
			if (vatEntry == null) {
				System.out.println("New vat will be created");
				VatDB newVatEntry = new VatDB((int) userLocalId, message.getUserUuid(), message.getVatNumber(),
						Integer.parseInt(message.getEntityVersion()), message.getActive(),
						new Timestamp(System.currentTimeMillis()));
				// The record is saved once to get its generated id for sendNew, and saved again
				// after its UUID is set.
				int newVatId = VatDAO.saveVat(newVatEntry);
				newVatEntry.setId(newVatId);

				try {
					UuidMaster.sendNew(message.getUuid(), String.valueOf(newVatId), "Vat", message.getEntityVersion());
				} catch (Exception e) {
					/* Ignore exceptions */
				}

				newVatEntry.setUuid(message.getUuid());
				VatDAO.saveVat(newVatEntry);
				// The record is reloaded so the cache entry below uses the stored id.
				// vatCacheEntry stays null on this path, so a cache entry is always created for a
				// new record.
				vatEntry = VatDAO.getVatByUserUUID(message.getUserUuid());
				ClientAPI.UpdateClientBTWById(Long.toString(userLocalId), message.getVatNumber(), correspondingUser);
			} else {
				// The cache is looked up by the UUID stored on the record, not by the message
				// UUID.
				vatCacheEntry = UUIDCacheDAO.getCacheEntryByUUID(vatEntry.getUuid());
			}

			// No cache entry exists for this vat yet, so one is created
			if (vatCacheEntry == null) {
				UUIDCacheEntry cacheEntryToSave = new UUIDCacheEntry(message.getUuid(), vatEntry.getId(), "Vat",
						Long.parseLong(message.getEntityVersion()), "new", new Timestamp(System.currentTimeMillis()));
				UUIDCacheDAO.saveCacheEntry(cacheEntryToSave);
			}

			// This block handles the update of an existing vat number
			else if (vatCacheEntry.getEntityVersion() < Integer.parseInt(message.getEntityVersion())) {
				System.out.println("Vat is being updated");
				try {
					UuidMaster.sendUpdate(message.getUuid(), Integer.parseInt(message.getEntityVersion()));
				} catch (Exception e) {
				}

				vatEntry.setVatNumber(message.getVatNumber());
				vatEntry.setEntityVersion(Integer.parseInt(message.getEntityVersion()));
				vatEntry.setActive(message.getActive());
				VatDAO.saveVat(vatEntry);

				// The existing cache entry is changed in place and saved again.
				vatCacheEntry.setEntityVersion(Integer.parseInt(message.getEntityVersion()));
				vatCacheEntry.setSource("new");
				UUIDCacheDAO.saveCacheEntry(vatCacheEntry);
				ClientAPI.UpdateClientBTWById(Long.toString(userLocalId), message.getVatNumber(), correspondingUser);
			}

			System.out.println("Vat is already up to date");
		} catch (Exception e) {
			// A number that cannot be parsed or a missing user cache entry also ends here, and any
			// steps already done are kept.
			e.printStackTrace();
		}

	}
}
