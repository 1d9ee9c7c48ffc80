package server;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Starts the server replacement on a free port with a fresh data folder for each test. */
public abstract class ServerTestBase {

	@Rule
	public TemporaryFolder dataDir = new TemporaryFolder();

	protected ReliveServer server;

	@Before
	public void startServer() {
		server = ReliveServer.start(0, dataDir.getRoot());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected RemoteUser user(String fullName) {
		return RemoteUser.newUser(server.getBaseUrl(), fullName);
	}

	protected RemoteUser signedOut() {
		return new RemoteUser(server.getBaseUrl());
	}

	protected static Date hoursFromNow(int hours) {
		return new Date(System.currentTimeMillis() + hours * 3600000L);
	}
}
