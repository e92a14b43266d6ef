/*
 * Checks the DMTF:FQL filter parser against one fixed WS_ConcreteJob instance: operator precedence
 * and parentheses, keywords and property names in any case, numeric comparison of unsigned values,
 * the parse errors it reports and the query languages it accepts. Each query is parsed for
 * ENUMERATEINSTANCES over the instance's own class path and then evaluated on that instance.
 */
package com.ws.wbem.query.fql;

import static org.junit.jupiter.api.Assertions.*;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.wbem.WBEMException;
import javax.wbem.WBEMOperation;

import org.junit.jupiter.api.Test;

/**
 * The rules and error paths of the filter queries.
 */
class FQLParserTest {

	/**
	 * Name holds an apostrophe, so a quoted literal must double it as ''; JobState is 4,
	 * PercentComplete is 10, DeleteOnCompletion is true, and there is no Caption property.
	 */
	private static final CIMInstance JOB = new CIMInstance(
			new CIMObjectPath(null, null, null, "root/test", "WS_ConcreteJob", null), new CIMProperty<?>[] {
					new CIMProperty<String>("Name", CIMDataType.STRING_T, "it's a job"),
					new CIMProperty<UnsignedInteger16>("JobState", CIMDataType.UINT16_T, new UnsignedInteger16(4)),
					new CIMProperty<UnsignedInteger16>("PercentComplete", CIMDataType.UINT16_T,
							new UnsignedInteger16(10)),
					new CIMProperty<Boolean>("DeleteOnCompletion", CIMDataType.BOOLEAN_T, true) });

	private static FQLParser parser(String pLanguage, String pQuery) throws WBEMException {
		return FQLParser.getFQLParser(pLanguage, pQuery, JOB.getObjectPath(), WBEMOperation.ENUMERATEINSTANCES);
	}

	/**
	 * Parses the query as DMTF:FQL and reports whether JOB satisfies it; a parse error surfaces as
	 * the WBEMException that parser throws.
	 */
	private static boolean selects(String pQuery) throws WBEMException {
		return parser("DMTF:FQL", pQuery).evaluate(JOB);
	}

	@Test
	void logicalOperatorsAndParentheses() throws WBEMException {
		assertTrue(selects("JobState = 4 AND (PercentComplete = 0 OR DeleteOnCompletion = TRUE)"));
		assertFalse(selects("JobState = 4 AND NOT (PercentComplete = 0 OR DeleteOnCompletion = TRUE)"));
		// AND binds tighter than OR
		assertTrue(selects("JobState = 7 OR JobState = 4 AND Name = 'it''s a job'"));
		assertFalse(selects("(JobState = 7 OR JobState = 4) AND Name <> 'it''s a job'"));
		// Keywords and property names match in any case, and the Name value "it's a job" compares
		// as greater than or equal to 'it', of which it is an extension.
		assertTrue(selects("not jobstate = 7 and NAME >= 'it'"));
	}

	@Test
	void unsignedValuesCompareAsNumbers() throws WBEMException {
		assertTrue(selects("PercentComplete > 9"));
		assertTrue(selects("PercentComplete >= 10 AND PercentComplete <= 10 AND PercentComplete < 11"));
		// A uint16 property compared with a string literal does not match, even when the text is
		// the same number.
		assertFalse(selects("PercentComplete = '10'"));
		// A property the instance lacks fails even a not-equal test.
		assertFalse(selects("Caption <> 'x'"));
	}

	@Test
	void unparsableQueriesAreInvalid() {
		// Covers an empty query, a missing operand, a trailing operator, unbalanced parentheses,
		// an unknown operator, a literal on the left, an unterminated string, a bare word as the
		// value and a keyword used as the property name.
		for (String query : new String[] { "", "JobState =", "JobState = 4 AND", "(JobState = 4", "JobState = 4)",
				"JobState == 4", "4 = JobState", "Name = 'open", "JobState = x", "AND = 1" }) {
			assertEquals(WBEMException.CIM_ERR_INVALID_QUERY,
					assertThrows(WBEMException.class, () -> parser("DMTF:FQL", query)).getID(), query);
		}
	}

	@Test
	void otherLanguagesAreRefused() throws WBEMException {
		assertEquals(WBEMException.CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED,
				assertThrows(WBEMException.class, () -> parser("DMTF:CQL", "JobState = 4")).getID());
		// With neither a language nor a query, the parser is still built and selects the instance.
		assertTrue(parser(null, null).evaluate(JOB));
	}
}
