/*
 * Checks the binder pair behind ISidebarCallBack within one process. A proxy wrapping a stub must
 * deliver ping and sendPair to the stub's overrides, in order. A transaction whose interface token
 * names another interface must be refused, and the SecurityException must come back written into
 * the reply rather than thrown.
 */
package com.sysatix.sidebarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Calls made through the proxy reach the stub's implementation over its binder. */
@RunWith(RobolectricTestRunner.class)
public class SidebarCallBackTest {
	/**
	 * Records every call as a string, with a pair as "key=value", so the order and the arguments
	 * compare as one list.
	 */
	static class RecordingStub extends SidebarCallBackStub {
		final List<String> calls = new ArrayList<>();

		@Override
		public void ping() {
			calls.add("ping");
		}

		@Override
		public void sendPair(String key, String value) {
			calls.add(key + "=" + value);
		}
	}

	@Test
	public void pingAndSendPairArriveThroughProxy() throws Exception {
		RecordingStub stub = new RecordingStub();
		ISidebarCallBack callBack = new SidebarCallBackProxy(stub);
		callBack.ping();
		callBack.sendPair("theme", "dark");
		assertEquals(Arrays.asList("ping", "theme=dark"), stub.calls);
	}

	@Test
	public void parcelUnderAnotherDescriptorIsRefused() throws Exception {
		RecordingStub stub = new RecordingStub();
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeInterfaceToken("com.example.IOther");
		data.writeString("theme");
		data.writeString("dark");
		// The arguments follow a foreign token, so the stub has to check the token before it reads
		// them.
		stub.transact(2, data, reply, 0);
		try {
			// As across processes, the stub's exception comes back in the reply.
			reply.readException();
			fail("a foreign descriptor must be refused");
		} catch (SecurityException expected) {
		}
		// The refused call reached neither override.
		assertTrue(stub.calls.isEmpty());
	}
}
