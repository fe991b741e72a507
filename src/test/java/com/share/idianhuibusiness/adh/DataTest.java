/*
 * Tests three pieces below the screens. An answer body that is not the expected JSON envelope
 * parses to Code_Failed. A row written to the cache table reads back with its ETag.
 * DoubleUtil.decimal rounds correctly under a locale whose decimal separator is a comma.
 */
package com.share.idianhuibusiness.adh;

import static org.junit.Assert.assertEquals;

import com.share.idianhuibusiness.AppTest;
import com.share.idianhuibusiness.adh.helper.DBUtil;
import com.share.idianhuibusiness.adh.model.APIResult;
import com.share.idianhuibusiness.adh.model.HttpResult;
import com.share.idianhuibusiness.util.DoubleUtil;

import java.util.Locale;

import org.junit.Test;

/** The answer envelope, the cache table and rounding, below the screens. */
public class DataTest extends AppTest {

	@Test
	public void anAnswerThatIsNotTheEnvelopeIsAFailure() {
		HttpResult body = new HttpResult();
		body.setJson("<html>Bad Gateway</html>");
		APIResult<Object> result = new APIResult<Object>();
		result.parse(body);
		assertEquals(APIResult.Code_Failed, result.getCode());
	}

	@Test
	public void aCachedRowKeepsItsETag() {
		DBUtil<Object> cache = new DBUtil<Object>(app());
		APIResult<Object> answer = new APIResult<Object>();
		answer.setCacheTimeOut(60);
		answer.setETag("e1");
		answer.setJsonData("[]");
		// The answer is stored under key c1001 and read back by the same key, so the ETag must
		// survive the round trip through the table.
		cache.UpdateTableName(null, answer, "key", "c1001");
		assertEquals("e1", cache.GetByKey("key", "c1001").getETag());
	}

	@Test
	public void roundingWorksWhereTheDecimalSeparatorIsAComma() {
		Locale locale = Locale.getDefault();
		// The German locale writes decimals with a comma; the finally block restores the old
		// default so later tests are unaffected.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals(3.14, DoubleUtil.decimal(3.14159, 2), 0);
		} finally {
			Locale.setDefault(locale);
		}
	}
}
