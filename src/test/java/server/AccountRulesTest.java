/*
 * Checks the account rules of the server that ServerTestBase starts, through RemoteUser calls:
 * duplicate emails, wrong passwords, social sign-up and sign-in, and signing in again with a
 * stored owner id and token. Status numbers are compared as the server returns them. Here
 * CreateResult 1 is success and 2 a duplicate, and AuthenticationStatus 1 is success, 2 a password
 * mismatch and 4 an unknown social token.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AccountRulesTest extends ServerTestBase {

	@Test
	public void anEmailAlreadyUsedIsADuplicate() {
		assertEquals(1, signedOut().signUp("Ann", "ann@example.com", "pw").get("CreateResult").getAsInt());
		// This email differs from the first only in letter case, so the server's duplicate check
		// is expected to ignore case.
		assertEquals(2, signedOut().signUp("Other Ann", "ANN@example.com", "pw2").get("CreateResult").getAsInt());
	}

	@Test
	public void aWrongPasswordIsAMismatchWithoutSession() {
		RemoteUser ann = signedOut();
		ann.signUp("Ann", "ann@example.com", "right");
		assertEquals(2, ann.signIn("ann@example.com", "wrong").get("AuthenticationStatus").getAsInt());
		// After the refused sign-in the server must give this client no usable session, so the
		// agent lookup returns null and records 401.
		assertNull(ann.clientAgents());
		assertEquals(401, ann.lastHttpStatus);
	}

	@Test
	public void anUnknownSocialTokenIsNotFoundUntilSignedUp() {
		RemoteUser fb = signedOut();
		assertEquals(4, fb.signInSocial("fb-token-1").get("AuthenticationStatus").getAsInt());
		assertEquals(1, fb.signUpSocial("fb-token-1").get("CreateResult").getAsInt());
		assertEquals(1, fb.signInSocial("fb-token-1").get("AuthenticationStatus").getAsInt());
		assertEquals(fb.ownerId, signedOut().signInSocial("fb-token-1").get("OwnerId").getAsString());
	}

	@Test
	public void aCallWithoutSessionGets401AndTheStoredTokenSignsInAgain() {
		RemoteUser ann = user("Ann");
		// A fresh RemoteUser has no cookie and only the stored owner id and access token, so the
		// first call is refused and token sign-in must restore access.
		RemoteUser restarted = signedOut();
		assertNull(restarted.post("Services/Mobile/ProfileService/ClientAgents", RemoteUser.request("GetClientAgentRequest")));
		assertEquals(401, restarted.lastHttpStatus);
		assertEquals(1, restarted.signInWithToken(ann.ownerId, ann.accessToken).get("AuthenticationStatus").getAsInt());
		assertNotNull(restarted.clientAgents());
		assertEquals(ann.clientId, restarted.clientAgents().get(0).getAsJsonObject().get("Id").getAsString());
	}
}
