/*
 * Plain data holder with public fields, filled field by field by the call-log code; its only
 * method returns number.
 */
package com.sysatix.sidebarlauncher.calls;

import android.net.Uri;

import java.util.ArrayList;

/**
 * One number of the call log: its recent calls' types and, when the number belongs to a stored
 * contact, that contact. Filled by CallSmsLogManager, shown by PhoneCard.
 */
public class CallLogEntry {
	public String number;
	public String formattedNumber;
	public String cachedName;
	/** Call types of this number's calls, newest first: 1 incoming, 2 outgoing, 3 missed. */
	public ArrayList<Integer> callTypes = new ArrayList<Integer>();
	/** null when no stored contact has this number. */
	public Contact contact;

	public String getNumber() {
		return number;
	}

	/**
	 * The matched stored contact: its display name, lookup URI, photo id and photo URI.
	 */
	public static class Contact {
		public String displayName;
		public Uri lookupUri;
		public long photoId;
		public Uri photoUri;
	}
}
