/*
 * Checks the module and map-tag JSON parsers without a network. Module codes map to types, seconds
 * become milliseconds, unknown codes and missing fields fall back to null or default values, and
 * null or malformed input yields null.
 */
package com.caltedor.girondeconduite.data_loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.caltedor.girondeconduite.maps.MarkerInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsingTest {

	@Test
	public void modulesTakeTheirTypeByCodeAndTheirDateInMilliseconds() throws Exception {
		// ModuleID 1 maps to FLYER; ModuleID 99 has no type, so getType returns null instead of
		// parsing failing.
		List<Module> modules = Module.parseJson("[{\"ModuleID\":1,\"InsertDate\":1700000000,\"FilePath\":\"http://h/f.png\"},"
				+ "{\"ModuleID\":99,\"InsertDate\":1,\"FilePath\":\"x\"}]");
		assertEquals(ModuleType.FLYER, modules.get(0).getType());
		assertEquals("flyer.png", modules.get(0).getType().getFileName());
		// InsertDate is in seconds: 1700000000 times 1000 gives 1700000000000 milliseconds.
		assertEquals(1700000000000L, modules.get(0).getDateUpdate());
		assertEquals("http://h/f.png", modules.get(0).getFilePath());
		assertNull(modules.get(1).getType());
		// A null string yields null, not an empty list.
		assertNull(Module.parseJson(null));
	}

	@Test
	public void tagsKeepDefaultsForMissingFieldsAndBadJsonGivesNull() {
		// Fields absent from the object keep their defaults: Longitude 0, Description and
		// PhoneNumber null.
		MarkerInfo tag = MarkerInfo.parseJSONList("[{\"ID\":3,\"Title\":\"Agence\",\"Latitude\":44.8}]").get(0);
		assertEquals(3, tag.getId());
		assertEquals("Agence", tag.getTitle());
		assertEquals(44.8, tag.getLatitude(), 0);
		assertEquals(0, tag.getLongitude(), 0);
		assertNull(tag.getDescription());
		assertNull(tag.getPhoneNumber());
		// Text that is not JSON yields null rather than an exception.
		assertNull(MarkerInfo.parseJSONList("pas du JSON"));
	}
}
