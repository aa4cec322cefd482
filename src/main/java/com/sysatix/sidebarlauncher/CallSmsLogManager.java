/*
 * Reads the newest call log rows and SMS messages on AsyncTask's thread pool and hands the results
 * to cards on the UI thread. Each loader runs its provider queries in doInBackground through
 * query, which turns a missing permission into a null cursor, and looks names up through
 * lookupContact. onPostExecute then fills the card. Both loaders keep at most MAX_ENTRIES distinct
 * numbers or threads. The instance holds no state, so getInstance ignores its context.
 */
package com.sysatix.sidebarlauncher;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.sysatix.sidebarlauncher.LogModels.Conversation;
import com.sysatix.sidebarlauncher.calls.CallLogEntry;
import com.sysatix.sidebarlauncher.cards.CallLogCard;
import com.sysatix.sidebarlauncher.cards.MmsCard;
import com.sysatix.sidebarlauncher.cards.MmsConversationCard;
import com.sysatix.sidebarlauncher.cards.PhoneCard;
import com.sysatix.sidebarlauncher.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Singleton that reads the call log and the SMS threads off the UI thread and fills the call log
 * and messages cards with them, newest first.
 */
public class CallSmsLogManager {
	/**
	 * Cap on distinct numbers in the call card and distinct threads in the messages card.
	 */
	private static final int MAX_ENTRIES = 10;

	private static CallSmsLogManager instance = null;

	private CallSmsLogManager() {
	}

	public static CallSmsLogManager getInstance(Context context) {
		if (instance == null)
			instance = new CallSmsLogManager();
		return instance;
	}

	/**
	 * One PhoneCard per number, in the order of each number's newest call. Existing items are
	 * reused by index, as RecentTasksLoader does.
	 */
	public void loadCallLogs(Context context, CallLogCard card) {
		// Each call starts a new loader, so two quick calls run two queries and both post results
		// to the card.
		new CallLogLoader(context, card).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * One Conversation per SMS thread, held by a single MmsConversationCard added to the card.
	 */
	public void loadSmsLogs(Context context, MmsCard card) {
		new SmsLogLoader(context, card).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	private static class CallLogLoader extends AsyncTask<Void, Void, ArrayList> {
		final Context context;
		final CallLogCard card;

		CallLogLoader(Context context, CallLogCard card) {
			this.context = context;
			this.card = card;
		}

		@Override
		protected ArrayList doInBackground(Void... params) {
			ContentResolver resolver = context.getContentResolver();
			// Keyed by number, so later rows of a number only add their call type to the existing
			// entry. Insertion order is the order in which numbers first appear in the
			// newest-first cursor, so values() comes out ordered by each number's newest call.
			LinkedHashMap<String, CallLogEntry> entries = new LinkedHashMap<String, CallLogEntry>();
			Cursor cur = query(resolver, CallLog.Calls.CONTENT_URI, new String[] {
					CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE },
					CallLog.Calls.DEFAULT_SORT_ORDER);
			if (cur != null) {
				while (cur.moveToNext()) {
					String number = cur.getString(cur.getColumnIndex(CallLog.Calls.NUMBER));
					// A null number is stored under the empty key, so all such rows share one
					// entry with the empty-number rows.
					String key = number == null ? "" : number;
					CallLogEntry entry = entries.get(key);
					if (entry == null) {
						// Once 10 numbers are held, rows of new numbers are skipped. Rows of
						// numbers already held still add their call types, because the loop reads
						// the whole cursor. Example: with 10 entries, an 11th number's rows are
						// dropped, while an older call from the 3rd number still adds its mark.
						if (entries.size() >= MAX_ENTRIES) {
							continue;
						}
						entry = new CallLogEntry();
						entry.number = number;
						entry.cachedName = cur.getString(cur.getColumnIndex(CallLog.Calls.CACHED_NAME));
						if (!TextUtils.isEmpty(number)) {
							// formatNumber can give null when it cannot format the number; the
							// step below then falls back to the raw number. lookupContact runs one
							// more provider query for each new number, on this background thread.
							entry.formattedNumber = PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());
							entry.contact = lookupContact(resolver, number);
						}
						// This also covers a null or empty number, which skipped formatting;
						// formattedNumber then equals number.
						if (entry.formattedNumber == null) {
							entry.formattedNumber = number;
						}
						entries.put(key, entry);
					}
					// Only incoming (1), outgoing (2) and missed (3) calls have a mark.
					int type = cur.getInt(cur.getColumnIndex(CallLog.Calls.TYPE));
					// callTypes gets one mark per matching row of the number, in newest-first
					// order. Other types add no mark, but their row can still have created the
					// entry.
					if (type >= CallLog.Calls.INCOMING_TYPE && type <= CallLog.Calls.MISSED_TYPE) {
						entry.callTypes.add(type);
					}
				}
				cur.close();
			}
			// A raw list of CallLogEntry values; onPostExecute casts each element back.
			return new ArrayList(entries.values());
		}

		@Override
		protected void onPostExecute(ArrayList entries) {
			// Runs on the UI thread. Item views are cleared first. Then each index either gets a
			// new PhoneCard, with its position and parent set, or an existing item receives the
			// new data and is redrawn with its group.
			card.clearItemViews();
			for (int i = 0; i < entries.size(); i++) {
				// When the card has no item at index i, a new PhoneCard is built and appended;
				// otherwise the existing one is reused.
				PhoneCard item = card.getItemAt(i);
				if (item == null) {
					item = new PhoneCard(context);
					item.data = (CallLogEntry) entries.get(i);
					item.position = i;
					item.parent = card;
					card.addItem(item);
				} else {
					item.data = (CallLogEntry) entries.get(i);
					card.refreshGroupOf(item);
				}
			}
		}
	}

	private static class SmsLogLoader extends AsyncTask<Void, Void, ArrayList> {
		final Context context;
		final MmsCard card;

		SmsLogLoader(Context context, MmsCard card) {
			this.context = context;
			this.card = card;
		}

		@Override
		protected ArrayList doInBackground(Void... params) {
			ContentResolver resolver = context.getContentResolver();
			ArrayList list = new ArrayList();
			// Thread ids already seen. add returns false on a repeat, so only a thread's first,
			// newest row becomes a Conversation.
			HashSet<Long> threads = new HashSet<Long>();
			Cursor cur = query(resolver, Telephony.Sms.CONTENT_URI, new String[] {
					Telephony.Sms.THREAD_ID, Telephony.Sms.ADDRESS, Telephony.Sms.DATE, Telephony.Sms.BODY },
					Telephony.Sms.DEFAULT_SORT_ORDER);
			if (cur != null) {
				// Messages come newest first, so a thread's first row is its newest message.
				while (cur.moveToNext() && list.size() < MAX_ENTRIES) {
					long threadId = cur.getLong(cur.getColumnIndex(Telephony.Sms.THREAD_ID));
					if (!threads.add(threadId)) {
						continue;
					}
					Conversation conv = new Conversation();
					conv.threadId = threadId;
					conv.address = cur.getString(cur.getColumnIndex(Telephony.Sms.ADDRESS));
					conv.date = cur.getLong(cur.getColumnIndex(Telephony.Sms.DATE));
					conv.snippet = cur.getString(cur.getColumnIndex(Telephony.Sms.BODY));
					// Only the contact's display name is copied. conv.contact stays null when the
					// address is empty or matches no contact.
					if (!TextUtils.isEmpty(conv.address)) {
						CallLogEntry.Contact contact = lookupContact(resolver, conv.address);
						if (contact != null) {
							conv.contact = new LogModels.Contact();
							conv.contact.name = contact.displayName;
						}
					}
					list.add(conv);
				}
				cur.close();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList list) {
			// Each load builds and adds a new MmsConversationCard holding the list as read, which
			// may be empty.
			MmsConversationCard item = new MmsConversationCard(context);
			item.setConversations(list);
			item.parent = card;
			card.addItem(item);
		}
	}

	/**
	 * Returns null when the provider is missing or the permission to read it is not granted.
	 */
	static Cursor query(ContentResolver resolver, Uri uri, String[] projection, String sortOrder) {
		try {
			// A null selection asks for all rows, in sortOrder. A null returned by the resolver
			// passes straight through. Only SecurityException is caught and logged under "calls";
			// other exceptions propagate.
			return resolver.query(uri, projection, null, null, sortOrder);
		} catch (SecurityException e) {
			Logger.warn("calls", "no permission to read " + uri);
			return null;
		}
	}

	/**
	 * The stored contact that has the number, or null when there is none.
	 */
	static CallLogEntry.Contact lookupContact(ContentResolver resolver, String number) {
		// Uri.encode escapes characters such as '+' and '#' so the whole number stays one path
		// segment of the filter URI.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cur = query(resolver, uri, new String[] {
				ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.LOOKUP_KEY,
				ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_ID,
				ContactsContract.PhoneLookup.PHOTO_URI }, null);
		if (cur == null) {
			return null;
		}
		CallLogEntry.Contact contact = null;
		// When several contacts share the number, only the first row is used. Columns are read by
		// index, in projection order: 0 _ID, 1 LOOKUP_KEY, 2 DISPLAY_NAME, 3 PHOTO_ID, 4
		// PHOTO_URI.
		if (cur.moveToFirst()) {
			contact = new CallLogEntry.Contact();
			long id = cur.getLong(0);
			// Combines the contact id and lookup key into one contact lookup URI.
			contact.lookupUri = ContactsContract.Contacts.getLookupUri(id, cur.getString(1));
			contact.displayName = cur.getString(2);
			contact.photoId = cur.getLong(3);
			String photoUri = cur.getString(4);
			// A contact without a photo has no PHOTO_URI, and photoUri stays null.
			contact.photoUri = photoUri == null ? null : Uri.parse(photoUri);
		}
		cur.close();
		return contact;
	}
}
