package com.zalleria.alozh;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's address book and SMS store, as the contacts and telephony providers serve them:
 * contacts with their numbers, and the sent box that the SMS stack fills as it sends.
 */
public class PhoneBook extends ContentProvider {
	private final List<Object[]> contacts = new ArrayList<>();
	private final List<Object[]> phones = new ArrayList<>();
	private final List<Object[]> sent = new ArrayList<>();

	/** Installs an empty address book and SMS store. */
	static PhoneBook install() {
		PhoneBook book = Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		ShadowContentResolver.registerProviderInternal("sms", book);
		return book;
	}

	/** A contact with its numbers, each given as type (Phone.TYPE_MOBILE...) and number; a type alone flags a number that has no row. */
	PhoneBook add(String name, Object... typeAndNumber) {
		long id = contacts.size() + 1;
		contacts.add(new Object[] {id, name, typeAndNumber.length > 0 ? "1" : "0"});
		for (int i = 0; i + 1 < typeAndNumber.length; i += 2)
			phones.add(new Object[] {id, String.valueOf(typeAndNumber[i]), typeAndNumber[i + 1]});
		return this;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor cursor = new MatrixCursor(projection);
		if (uri.getAuthority().equals("sms")) {
			for (int i = sent.size() - 1; i >= 0; i--) {
				Object[] row = sent.get(i);
				if (uri.getPathSegments().size() < 2 || uri.getLastPathSegment().equals(String.valueOf(row[0])))
					cursor.addRow(new Object[] {row[0], row[1]});
			}
		} else if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
			for (Object[] c : contacts)
				cursor.addRow(c);
		} else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
			String id = selection.substring(selection.indexOf('=') + 1).trim();
			for (Object[] p : phones)
				if (String.valueOf(p[0]).equals(id))
					cursor.addRow(new Object[] {p[1], p[2]});
		} else {
			return null;
		}
		return cursor;
	}

	/** The SMS stack records each message it sends in the sent box. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = sent.size() + 1;
		sent.add(new Object[] {id, values.getAsString("address")});
		return Uri.parse("content://sms/" + id);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
