/*
 * Compiles a filter query once into a tree of Condition lambdas, which evaluate then runs for each
 * instance. The private constructor splits the query into mTokens with TOKEN. A recursive descent
 * from parseOr through parseAnd to parseFactor then consumes those tokens through accept and next,
 * which advance mPosition. OR binds looser than AND, and AND looser than NOT. getFQLParser is the
 * way in and turns every IllegalArgumentException from parsing into a WBEMException; the parse
 * state sits in fields, so each query needs its own object.
 */
package com.ws.wbem.query.fql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.WBEMException;
import javax.wbem.WBEMOperation;

/**
 * A filter query in DMTF's Filter Query Language (DSP0212), in its plain form: comparisons of a
 * property with an integer, 'string' or TRUE/FALSE literal (=, <>, <, <=, >, >=), combined with
 * AND, OR, NOT and parentheses. Property names match ignoring case; numbers compare as numbers.
 */
public class FQLParser {

	private static final String FQL = "DMTF:FQL";
	/**
	 * Each match skips whitespace and then takes one token, or matches the end of the input with
	 * group 1 left null. The two-character operators are listed before the single ones, so "<="
	 * stays a single token. A quoted string may hold '' for a quote.
	 */
	private static final Pattern TOKEN
		= Pattern.compile("\\s*(?:(<=|>=|<>|[=<>()]|'(?:[^']|'')*'|[-+]?\\d+|[A-Za-z_][A-Za-z0-9_]*)|$)");
	/**
	 * Used only to reject a literal or an operator that stands where a property name should be.
	 */
	private static final Pattern PROPERTY = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
	/**
	 * Operators are matched exactly; keywords are compared after upper-casing the token.
	 */
	private static final List<String> OPERATORS = Arrays.asList("=", "<>", "<", "<=", ">", ">=");
	private static final List<String> KEYWORDS = Arrays.asList("AND", "OR", "NOT", "TRUE", "FALSE");

	private interface Condition {
		boolean evaluate(CIMInstance pInstance);
	}

	private final List<String> mTokens = new ArrayList<String>();
	private int mPosition = 0;
	private final Condition mCondition;

	private FQLParser(String pQuery) {
		// A null query is never tokenized and yields a condition that is true for every instance.
		mCondition = null == pQuery ? pInstance -> true : parse(pQuery);
	}

	/**
	 * A null query selects every instance; a query in another language than DMTF:FQL, or one that
	 * cannot be parsed, is refused.
	 */
	public static FQLParser getFQLParser(String pLanguage, String pQuery, CIMObjectPath pPath,
			WBEMOperation pOperation) throws WBEMException {
		// The language is checked only when a query is given, so a null query is accepted with any
		// language, null included.
		if (null != pQuery && !FQL.equalsIgnoreCase(pLanguage)) {
			throw new WBEMException(WBEMException.CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED,
					pOperation + " on " + pPath + " takes " + FQL + " queries, not " + pLanguage);
		}
		try {
			return new FQLParser(pQuery);
		} catch (IllegalArgumentException e) {
			throw new WBEMException(WBEMException.CIM_ERR_INVALID_QUERY,
					pOperation + " on " + pPath + ": " + e.getMessage() + " in " + pQuery);
		}
	}

	public boolean evaluate(CIMInstance pInstance) {
		return mCondition.evaluate(pInstance);
	}

	private Condition parse(String pQuery) {
		Matcher m = TOKEN.matcher(pQuery);
		// Each match is anchored at the end of the previous one through region and lookingAt. In
		// "a = 1 ;" the match after "1" ends at 5; from there ';' is neither a token nor the end,
		// so the error names position 5.
		for (int position = 0; ; position = m.end()) {
			if (!m.region(position, pQuery.length()).lookingAt()) {
				throw new IllegalArgumentException("unexpected text at " + position);
			}
			if (null == m.group(1)) {
				break;
			}
			mTokens.add(m.group(1));
		}
		Condition condition = parseOr();
		// Tokens left over after a full expression are refused: for "a = 1 b" the factor consumes
		// three tokens, neither AND nor OR follows, and "unexpected b" is thrown.
		if (mPosition < mTokens.size()) {
			throw new IllegalArgumentException("unexpected " + mTokens.get(mPosition));
		}
		return condition;
	}

	private Condition parseOr() {
		Condition left = parseAnd();
		while (accept("OR")) {
			// left is reassigned in the loop, so copies are taken for the lambda. This makes the
			// chain left-associative: "a=1 OR b=2 OR c=3" evaluates as ((a OR b) OR c), with
			// short-circuiting.
			Condition l = left, r = parseAnd();
			left = pInstance -> l.evaluate(pInstance) || r.evaluate(pInstance);
		}
		return left;
	}

	private Condition parseAnd() {
		Condition left = parseFactor();
		while (accept("AND")) {
			Condition l = left, r = parseFactor();
			left = pInstance -> l.evaluate(pInstance) && r.evaluate(pInstance);
		}
		return left;
	}

	/**
	 * NOT factor, ( expression ), or property operator literal.
	 */
	private Condition parseFactor() {
		// NOT takes a single factor only: "NOT a = 1 AND b = 2" means (NOT a = 1) AND b = 2.
		if (accept("NOT")) {
			Condition c = parseFactor();
			return pInstance -> !c.evaluate(pInstance);
		}
		if (accept("(")) {
			Condition c = parseOr();
			if (!accept(")")) {
				throw new IllegalArgumentException("missing )");
			}
			return c;
		}
		String property = next();
		// "1 = a" fails the name pattern, and "true = 1" fails because TRUE is a keyword in any
		// case.
		if (!PROPERTY.matcher(property).matches() || KEYWORDS.contains(property.toUpperCase())) {
			throw new IllegalArgumentException("a property name is expected, not " + property);
		}
		String operator = next();
		if (!OPERATORS.contains(operator)) {
			throw new IllegalArgumentException("a comparison operator is expected, not " + operator);
		}
		Object literal = toLiteral(next());
		return pInstance -> compare(pInstance.getPropertyValue(property), operator, literal);
	}

	private static Object toLiteral(String pToken) {
		if (pToken.startsWith("'")) {
			// The quotes are stripped and each doubled quote is undone: 'it''s' becomes it's.
			return pToken.substring(1, pToken.length() - 1).replace("''", "'");
		}
		if (pToken.equalsIgnoreCase("TRUE") || pToken.equalsIgnoreCase("FALSE")) {
			// Boolean.valueOf ignores case, so "true" and "TRUE" give the same literal.
			return Boolean.valueOf(pToken);
		}
		// a token that is no number throws NumberFormatException, an IllegalArgumentException
		return Long.valueOf(pToken);
	}

	/**
	 * A value that is null or of another kind than the literal satisfies no comparison.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static boolean compare(Object pValue, String pOperator, Object pLiteral) {
		// Any Number is turned into a Long so that it can match the Long literal whatever width
		// the property has. A fractional value is cut to its whole part, so 2.7 compares as 2.
		Object value = pValue instanceof Number ? (Object) ((Number) pValue).longValue() : pValue;
		// A kind mismatch makes even <> false; for example, a string property compared with 5
		// satisfies no operator.
		if (null == value || value.getClass() != pLiteral.getClass()) {
			return false;
		}
		// Strings are ordered by String.compareTo, which is case-sensitive, so 'B' < 'a' holds.
		int order = ((Comparable) value).compareTo(pLiteral);
		switch (pOperator) {
		case "=":
			return 0 == order;
		case "<>":
			return 0 != order;
		case "<":
			return order < 0;
		case "<=":
			return order <= 0;
		case ">":
			return order > 0;
		// OPERATORS has already limited the choices, so only ">=" reaches this branch.
		default:
			return order >= 0;
		}
	}

	private boolean accept(String pToken) {
		// The comparison ignores case, so and, or and not are accepted as keywords in lower case
		// too.
		if (mPosition < mTokens.size() && mTokens.get(mPosition).equalsIgnoreCase(pToken)) {
			mPosition++;
			return true;
		}
		return false;
	}

	private String next() {
		// A query that stops early, such as "a =", ends up here and gets "unexpected end".
		if (mPosition >= mTokens.size()) {
			throw new IllegalArgumentException("unexpected end");
		}
		return mTokens.get(mPosition++);
	}
}
