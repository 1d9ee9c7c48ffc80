/*
 * Checks event rules over HTTP: lookup by key or id without a session, deletion by the owner only,
 * unknown codes, repeated joins, and nearby lookup of discoverable events. Events are created
 * through RemoteUser as asset trusts, and a reply's Status 1 is read as success and 2 as refusal.
 * Deletion and joining are also checked on the change feed, by taking a watermark before the
 * action and reading changesSince afterwards.
 */
package server;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

public class EventRulesTest extends ServerTestBase {

	/**
	 * The window starts an hour ago and ends in five hours, so the event is current while the test
	 * runs.
	 */
	private JsonObject event(RemoteUser owner) {
		return owner.createEvent("Picnic", hoursFromNow(-1), hoursFromNow(5));
	}

	@Test
	public void anEventIsFoundByItsKeyInAnyCaseOrByItsIdWithoutSession() {
		JsonObject event = event(user("Ann"));
		String id = event.get("Id").getAsString();
		// The key is lowercased here to show that key lookup ignores case.
		assertEquals(id, signedOut().findEvents(event.get("Key").getAsString().toLowerCase()).get(0).getAsJsonObject().get("Id").getAsString());
		assertEquals(id, signedOut().findEvents(id).get(0).getAsJsonObject().get("Id").getAsString());
	}

	@Test
	public void onlyTheOwnerMayDeleteAnEvent() {
		RemoteUser ann = user("Ann"), bob = user("Bob");
		String id = event(ann).get("Id").getAsString();
		bob.joinEvent(id);
		assertEquals(2, bob.deleteEvent(id).get("Status").getAsInt());
		assertEquals(1, ann.findEvents(id).size());
		// The watermark is taken after Bob's refused delete, so the first change Bob sees can only
		// come from Ann's delete.
		String watermark = bob.watermark();
		assertEquals(1, ann.deleteEvent(id).get("Status").getAsInt());
		JsonObject change = bob.changesSince(watermark).get(0).getAsJsonObject();
		// The first change after the watermark must carry Subject 2 and Change 4, the codes this
		// test expects for the deleted event.
		assertEquals(2, change.get("Subject").getAsInt());
		assertEquals(4, change.get("Change").getAsInt());
	}

	@Test
	public void anUnknownCodeFindsNothingAndCannotBeJoined() {
		event(user("Ann"));
		assertEquals(0, signedOut().findEvents("ZZZZ99").size());
		assertEquals(2, user("Bob").joinEvent("ZZZZ99").get("Status").getAsInt());
	}

	@Test
	public void joiningTwiceMakesOneMembership() {
		RemoteUser ann = user("Ann"), bob = user("Bob");
		JsonObject event = event(ann);
		String watermark = ann.watermark();
		assertEquals(1, bob.joinEvent(event.get("Key").getAsString()).get("Status").getAsInt());
		// The second join uses the id instead of the key, and it must still succeed. Bob must then
		// appear once in Members, and Ann's feed must hold exactly one change since her watermark.
		assertEquals(1, bob.joinEvent(event.get("Id").getAsString()).get("Status").getAsInt());
		JsonArray members = bob.joinedEvents().get(0).getAsJsonObject().getAsJsonArray("Members");
		assertEquals(1, members.size());
		assertEquals(bob.ownerId, members.get(0).getAsJsonObject().get("OwnerId").getAsString());
		assertEquals(1, ann.changesSince(watermark).size());
	}

	@Test
	public void aNearbyLookupFindsOnlyDiscoverableEventsInReachNearestFirst() {
		RemoteUser ann = user("Ann");
		// At latitude 47 one degree of longitude is about 76 km. Longitudes 8.02, 8.005 and 8.001
		// therefore lie about 1.5 km, 380 m and 76 m from the query point. Only the two nearer
		// ones are expected in reach, nearest first, and the private event is never listed.
		ann.createDiscoverableEvent("Far", hoursFromNow(0), hoursFromNow(3), 47.0, 8.02);
		ann.createDiscoverableEvent("Near", hoursFromNow(0), hoursFromNow(3), 47.0, 8.005);
		ann.createDiscoverableEvent("Nearer", hoursFromNow(0), hoursFromNow(3), 47.0, 8.001);
		ann.createEvent("Private", hoursFromNow(0), hoursFromNow(3));
		// 47.1 is 0.1 degree of latitude north, about 11 km away, so none of the events must be
		// found.
		assertEquals(0, signedOut().findNearbyEvents(47.1, 8.0).size());
		JsonArray nearby = signedOut().findNearbyEvents(47.0, 8.0);
		assertEquals(2, nearby.size());
		assertEquals("Nearer", nearby.get(0).getAsJsonObject().get("Name").getAsString());
	}
}
