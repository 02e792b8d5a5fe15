/*
 * Tests JBCommonUtil against the live machine and the clock. The address test needs the Linux
 * /sys/class/net listing, and the due-date test builds days relative to today. The conversion test
 * checks strict parsing and one-year arithmetic.
 */
package com.welrivik.reg.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welrivik.reg.common.RegGlobal;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/**
 * <p>通用工具类测试：物理地址与试用期日期规则<p>
 *
 */
public class JBCommonUtilTest {
	
	private final JBCommonUtil util = JBCommonUtil.getInstance();
	
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	
	@Test
	public void macAddressOfThisMachine() throws Exception {
		//取一个已启用、物理地址不全为0的网卡，如 02:fc:00:00:00:01
		String mac = null;
		for (File net : new File("/sys/class/net").listFiles(File::isDirectory)) {
			String address = read(new File(net, "address"));
			// The flags file holds a hex string with a 0x prefix, which decode parses; bit 0 marks
			// the interface as up.
			boolean up = (Integer.decode(read(new File(net, "flags"))) & 1) != 0;
			// Removing zeros and colons leaves nothing for an all-zero address such as loopback's,
			// so that interface is skipped; the last matching interface wins.
			if (up && !address.replaceAll("[0:]", "").isEmpty()) {
				mac = address;
			}
		}
		assertNotNull("本机没有已启用的网卡", mac);
		
		// getMACAddress is expected to list addresses in uppercase without separators, while
		// verifyMac accepts the dash-separated form.
		assertTrue(Arrays.asList(util.getMACAddress()).contains(mac.replace(":", "").toUpperCase()));
		assertTrue(util.verifyMac(mac.replace(':', '-')));
		assertFalse(util.verifyMac(RegGlobal.EMPTY_MAC_VALUE));
	}
	
	@Test
	public void trialDueDateComparedWithToday() throws Exception {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		assertEquals(-1, util.compareDate2Now(format.format(day.getTime())));
		
		// Adding 2 to yesterday gives tomorrow; today itself is not checked.
		day.add(Calendar.DATE, 2);
		assertEquals(1, util.compareDate2Now(format.format(day.getTime())));
	}
	
	@Test
	public void dateConversionAndComparison() {
		// An impossible day of the month yields null instead of rolling over into the next month.
		assertNull(util.convertString2Date("2026-02-30"));
		
		Date date = util.convertString2Date("2026-02-28");
		assertEquals("2026-02-28", format.format(date));
		
		Date later = util.getDateAfterOneYear(date);
		assertEquals("2027-02-28", format.format(later));
		assertEquals(-1, util.compareDate(date, later));
		assertEquals(1, util.compareDate(later, date));
	}
	
	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8").trim();
	}
}
