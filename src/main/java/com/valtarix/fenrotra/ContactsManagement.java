package com.valtarix.fenrotra;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.widget.Toast;

import com.valtarix.fenrotra.entities.Searchable;
import com.valtarix.fenrotra.storage.DatabaseHelper;

import java.util.ArrayList;

/**
 * Adds services (doctors, clinics, pharmacies...) to the phone contacts from their details
 * screens and removes them again. Each added raw contact is recorded in the Contacts table under
 * the service's index and key, so the details screens know whether it was already added.
 * The callers hold READ_CONTACTS and WRITE_CONTACTS.
 */
public class ContactsManagement {

	private static final String TAG = "ContactsManagement";

	private static ContactsManagement instance = null;

	private final DatabaseHelper _databaseHelper;

	private ContactsManagement(Context ctx) {
		_databaseHelper = new DatabaseHelper(ctx.getApplicationContext());
	}

	public static synchronized ContactsManagement getInstance(Context ctx) {
		if (instance == null) {
			instance = new ContactsManagement(ctx);
		}
		return instance;
	}

	/**
	 * Whether the service was added to the contacts, by the Contacts table.
	 */
	public boolean doesContactExistInDB(String contactIndex, String contactKey, Context ctx) {
		return _databaseHelper.getContactId(contactIndex, contactKey) != null;
	}

	/**
	 * Removes the raw contact added for the service, and its row in the Contacts table.
	 * Returns whether the service was found and removed.
	 */
	public boolean deleteContact(String contactIndex, String contactKey, Context ctx) {
		Long rawContactId = _databaseHelper.getContactId(contactIndex, contactKey);
		if (rawContactId == null) {
			return false;
		}
		try {
			ctx.getContentResolver().delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId), null, null);
		} catch (Exception e) {
			Log.e(TAG, "deleteContact", e);
			Toast.makeText(ctx, R.string.contacts_management_error, Toast.LENGTH_SHORT).show();
			return false;
		}
		_databaseHelper.deleteContact(rawContactId);
		Toast.makeText(ctx, R.string.contacts_management_contact_deleted, Toast.LENGTH_SHORT).show();
		return true;
	}

	/**
	 * Writes a raw contact with the display name, the item's phones, fax and address, and records
	 * it in the Contacts table under contactIndex and contactKey.
	 */
	public void addContact(Searchable item, String displayName, String contactKey, String contactIndex, Context ctx) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// A contact of no account, kept on the device only.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null)
				.build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, displayName)
				.build());
		addPhone(ops, item.phone, Phone.TYPE_WORK);
		addPhone(ops, item.phone2, Phone.TYPE_WORK);
		addPhone(ops, item.phone3, Phone.TYPE_WORK);
		addPhone(ops, item.fax, Phone.TYPE_FAX_WORK);
		if (!item.getAddress().equals("")) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK)
					.withValue(StructuredPostal.STREET, item.getStreetNameAndNumber())
					.withValue(StructuredPostal.CITY, item.city)
					.build());
		}

		long rawContactId;
		try {
			ContentProviderResult[] results = ctx.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			rawContactId = ContentUris.parseId(results[0].uri);
		} catch (Exception e) {
			Log.e(TAG, "addContact", e);
			Toast.makeText(ctx, R.string.contacts_management_error, Toast.LENGTH_SHORT).show();
			return;
		}

		if (!_databaseHelper.saveContactsIntoDatabase(rawContactId, contactIndex, contactKey)) {
			// Not recorded, so the details screen could never remove it: take it out again.
			ctx.getContentResolver().delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId), null, null);
			Toast.makeText(ctx, R.string.contacts_management_error, Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(ctx, R.string.contacts_management_contact_added, Toast.LENGTH_SHORT).show();
	}

	private void addPhone(ArrayList<ContentProviderOperation> ops, String number, int type) {
		if (number == null || number.trim().equals("")) {
			return;
		}
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, number)
				.withValue(Phone.TYPE, type)
				.build());
	}

	/**
	 * Drops the Contacts table rows whose raw contact the user has deleted from the phone.
	 */
	public void deleteFromDBIfContactNotExist(Context ctx) {
		ArrayList<Long> rawContactIds = new ArrayList<Long>();
		if (!_databaseHelper.initializeDatabase()) {
			return;
		}
		Cursor cursor = null;
		try {
			cursor = _databaseHelper.getContactsTableCursor();
			while (cursor.moveToNext()) {
				rawContactIds.add(cursor.getLong(0));
			}
		} catch (Exception e) {
			Log.e(TAG, "deleteFromDBIfContactNotExist", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			_databaseHelper.closeDatabase();
		}

		for (Long rawContactId : rawContactIds) {
			if (!rawContactExists(rawContactId, ctx)) {
				_databaseHelper.deleteContact(rawContactId);
			}
		}
	}

	/**
	 * A raw contact the user deleted may linger flagged as deleted until it is synced, so that
	 * counts as gone too. When the contacts cannot be read it counts as existing, so no row is
	 * dropped by mistake.
	 */
	private boolean rawContactExists(long rawContactId, Context ctx) {
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(RawContacts.CONTENT_URI,
					new String[] { RawContacts._ID },
					RawContacts._ID + " = ? AND " + RawContacts.DELETED + " = 0",
					new String[] { Long.toString(rawContactId) }, null);
			return cursor == null || cursor.getCount() > 0;
		} catch (Exception e) {
			Log.e(TAG, "rawContactExists", e);
			return true;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
