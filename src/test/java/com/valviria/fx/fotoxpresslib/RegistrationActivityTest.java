/*
 * Checks the registration form: input checks that alert before anything is sent, a successful
 * registration that stores the user in preferences and locks the form, and a server refusal that
 * leaves the form open. Before each test the server is started and the start screen opened with
 * storage mounted, then a fresh RegistrationActivity is built.
 */
package com.valviria.fx.fotoxpresslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {
	private RegistrationActivity myActivity;

	@Before
	public void openRegistration() throws Exception {
		TestSupport.stubServer();
		TestSupport.startApp();
		myActivity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
	}

	/**
	 * Types all four fields and taps Register, so each call is one complete submit attempt.
	 */
	private void fill(String theName, String theEmail, String theMobile, String theReEnterMobile) {
		((EditText) myActivity.findViewById(R.id.editTextNameRegistration)).setText(theName);
		((EditText) myActivity.findViewById(R.id.editTextEmailRegistration)).setText(theEmail);
		((EditText) myActivity.findViewById(R.id.editTextMobileRegistration)).setText(theMobile);
		((EditText) myActivity.findViewById(R.id.editTextReEnterMobileRegistration)).setText(theReEnterMobile);
		myActivity.findViewById(R.id.buttonRegister).performClick();
	}

	@Test
	public void registrationStoresTheUserAndLocksTheForm() throws Exception {
		fill("Nila", "nila@mail.test", "9000000001", "9000000001");
		// The server's reply is handled off the main thread, so the alert is awaited.
		TestSupport.waitForAlert("0007 : Thank you for Registration.");

		// The server records registrations by mobile number.
		assertTrue(TestSupport.stubServer().myRegistrations.containsKey("9000000001"));
		assertEquals("true", TestSupport.preference("registration"));
		assertEquals("Nila", TestSupport.preference("reg_name"));
		assertEquals("nila@mail.test", TestSupport.preference("reg_email"));
		assertEquals("9000000001", TestSupport.preference("reg_mobile"));
		assertEquals(View.GONE, myActivity.findViewById(R.id.buttonRegister).getVisibility());
		assertEquals(false, myActivity.findViewById(R.id.editTextNameRegistration).isEnabled());
	}

	@Test
	public void aRefusalShowsTheServersMessageAndLeavesTheFormOpen() throws Exception {
		// Mobile fields of spaces reach the server, which refuses them; its message is shown,
		// registration stays "false" and the form stays editable.
		fill("Nila", "nila@mail.test", "  ", "  ");
		TestSupport.waitForAlert("Please register with your name and mobile number.");

		assertEquals("false", TestSupport.preference("registration"));
		assertEquals(View.VISIBLE, myActivity.findViewById(R.id.buttonRegister).getVisibility());
		assertTrue(myActivity.findViewById(R.id.editTextNameRegistration).isEnabled());
	}

	@Test
	public void badInputIsAlertedBeforeAnythingIsSent() {
		// Each attempt breaks one field, so the alert names the first failing check: name 0001,
		// email 0002, mobile 0003, re-entered mobile 0004, mismatch 0006.
		fill("", "nila@mail.test", "1", "1");
		assertEquals("0001 : Please enter name.", TestSupport.latestAlertMessage());
		fill("Nila", "nila-at-mail", "1", "1");
		assertEquals("0002 : Please enter correct email.", TestSupport.latestAlertMessage());
		fill("Nila", "nila@mail.test", "", "1");
		assertEquals("0003 : Please enter correct mobile number.", TestSupport.latestAlertMessage());
		fill("Nila", "nila@mail.test", "1", "");
		assertEquals("0004 : Please re-enter correct mobile number.", TestSupport.latestAlertMessage());
		fill("Nila", "nila@mail.test", "1", "2");
		assertEquals("0006 : Mobile No and Re-enter Mobile No should be same.", TestSupport.latestAlertMessage());

		// With no network, valid input ends in the 0005 connection error instead of a request.
		shadowOf((ConnectivityManager) myActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		fill("Nila", "nila@mail.test", "1", "1");
		assertTrue(TestSupport.latestAlertMessage().startsWith("0005 - Error : Unable to Connect to the Server"));
	}
}
