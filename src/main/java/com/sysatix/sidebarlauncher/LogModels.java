/*
 * Plain data holders with public fields and no behavior; a Contact keeps only a name.
 */
package com.sysatix.sidebarlauncher;

/**
 * Rows read by CallSmsLogManager for the messages card.
 */
public class LogModels {

	/** The newest message of one SMS thread. */
	public static class Conversation {
		public long threadId;
		public String address;
		public long date;
		public String snippet;
		/** null when no stored contact has the address. */
		public Contact contact;
	}

	public static class Contact {
		public String name;
	}
}
