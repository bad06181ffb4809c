/*
 * Checks DbMessage, DbPrefixedMessage and DbRecord, which keep no Android state. Direction 0
 * stores a number in the "00" form, direction 3 in the "+" form, and direction 7 as written.
 * Equality and hashCode follow the stored number and the direction. DbRecord turns dashes in the
 * time into colons.
 */
package com.peltadex.android.horizoncalllibrary.db;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbMessageTest {
	/**
	 * Builds a message whose fields are all fixed except the number and the direction, so the
	 * comparisons below vary only those two.
	 */
	static DbMessage msg(String number, int direction) {
		return new DbMessage(number, direction, "hi", (byte) 1, "d", 0, true, "r", "r2", 7, 0, false);
	}

	@Test
	public void normalisesByDirectionAndComparesValues() {
		assertEquals("00442079460000", msg("+44 (20) 7946-0000", 0).getNumber());
		assertEquals("+442079460000", msg("0044 20 7946 0000", 3).getNumber());
		assertEquals("+44 20", msg("+44 20", 7).getNumber());
		assertEquals("a@b.c", msg("a@b.c", 0).getNumber());
		// "+44 20 7946" and "0044207946" both store 0044207946 at direction 0, so the two messages
		// are equal and hash alike.
		assertEquals(msg("+44 20 7946", 0), msg("0044207946", 0));
		assertEquals(msg("+44 20 7946", 0).hashCode(), msg("0044207946", 0).hashCode());
		assertNotEquals(msg("0044207946", 0), msg("0044207946", 1));
		// The long 42 comes back as the text "42" from getReference2. Even so, the object does not
		// equal a DbMessage built with "42" as its reference2.
		DbPrefixedMessage p = new DbPrefixedMessage("+44 20", 42L, "hi", (byte) 1, "d", 0, true, "r", 7, 0, false);
		assertEquals("004420", p.getNumber());
		assertEquals("42", p.getReference2());
		assertNotEquals(p, new DbMessage("+44 20", 0, "hi", (byte) 1, "d", 0, true, "r", "42", 7, 0, false));
		// A null number must throw IllegalArgumentException while the message is being built.
		try {
			msg(null, 0);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void localPrefixAndFormattedDate() {
		assertTrue(DbPrefixedMessage.hasLocalPrefix("9991234"));
		assertTrue(DbPrefixedMessage.hasLocalPrefix("009991234"));
		assertFalse(DbPrefixedMessage.hasLocalPrefix("+9991234"));
		assertFalse(DbPrefixedMessage.hasLocalPrefix("#9991234"));
		// The stored "14-07-09" time form is shown with colons. Text that already has colons gives
		// "Bad Date".
		assertEquals("2024-03-05 14:07:09", new DbRecord(1, 2, 3, 4, "n", "2024-03-05 14-07-09", "l").getFormattedDate());
		assertEquals("Bad Date", new DbRecord(1, 2, 3, 4, "n", "2024-03-05 14:07:09", "l").getFormattedDate());
	}
}
