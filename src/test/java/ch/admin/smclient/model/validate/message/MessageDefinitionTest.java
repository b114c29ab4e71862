/*
 * Checks that MessageDefinition.getCurrentVersion picks the version whose validity range holds
 * today, and that it gives the same answer when many threads ask at once. Dates are computed
 * relative to now in the dd.MM.yyyy form that Version uses, so the outcomes do not depend on when
 * the test runs.
 */
package ch.admin.smclient.model.validate.message;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.bind.JAXB;

import org.junit.Test;

public class MessageDefinitionTest {

	private static final long DAY = 24L * 60 * 60 * 1000;
	/**
	 * Only the static initializers below use it, so no two threads share it.
	 */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("dd.MM.yyyy");
	private static final String PAST = FORMAT.format(new Date(System.currentTimeMillis() - 10 * DAY));
	private static final String LONG_AGO = FORMAT.format(new Date(System.currentTimeMillis() - 100 * DAY));
	private static final String FUTURE = FORMAT.format(new Date(System.currentTimeMillis() + 10 * DAY));

	/**
	 * The index of the current version among the given ones, -1 for none.
	 */
	private int currentVersion(String versions) {
		MessageDefinition definition = JAXB.unmarshal(new StringReader(
				"<message type=\"2011\" subtype=\"000101\"><name>Umzug</name>" + versions + "</message>"),
				MessageDefinition.class);
		// indexOf gives -1 when the returned version is not in the list, for example null.
		return definition.getVersion().indexOf(definition.getCurrentVersion());
	}

	@Test
	public void currentVersionIsTheOneValidToday() {
		assertEquals(0, currentVersion("<version/>"));
		// An expired first version is skipped in favour of the open-ended second one.
		assertEquals(1, currentVersion("<version validTo=\"" + PAST + "\"/><version validTo=\"" + FUTURE + "\"/>"));
		// A version that starts in ten days is skipped.
		assertEquals(1, currentVersion("<version validFrom=\"" + FUTURE + "\"/><version validFrom=\"" + PAST + "\"/>"));
		// A range that ended ten days ago loses to the one that spans today.
		assertEquals(1, currentVersion("<version validFrom=\"" + LONG_AGO + "\" validTo=\"" + PAST + "\"/>"
				+ "<version validFrom=\"" + PAST + "\" validTo=\"" + FUTURE + "\"/>"));
		// No version holds today: one has ended and the other has not started.
		assertEquals(-1, currentVersion("<version validTo=\"" + PAST + "\"/><version validFrom=\"" + FUTURE + "\"/>"));
	}

	@Test
	public void threadsFindTheCurrentVersionAtTheSameTime() throws Exception {
		ExecutorService threads = Executors.newFixedThreadPool(4);
		List<Future<Integer>> found = new ArrayList<Future<Integer>>();
		for (int i = 0; i < 2000; i++) {
			found.add(threads.submit(() -> currentVersion("<version validFrom=\"" + LONG_AGO + "\" validTo=\"" + PAST + "\"/>"
					+ "<version validFrom=\"" + PAST + "\" validTo=\"" + FUTURE + "\"/>")));
		}
		threads.shutdown();
		for (Future<Integer> version : found) {
			assertEquals(1, (int) version.get());
		}
	}
}
