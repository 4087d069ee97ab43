/*
 * Each test starts a ParkingServer on a free port and stops it afterwards, so every test sees only
 * the shipped data and none sees another's registrations or payments. get sends a GET to
 * base/papp/app/<action> with name/value pairs. Answers are read by regex through field and count
 * rather than parsed; in these checks errorCode 1 means accepted and 0 means refused.
 */
package parkingservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The parking service's rules, checked over HTTP against a fresh server with the shipped data. */
public class ParkingServerTest {
	private String base;

	@Before
	public void startServer() {
		base = ParkingServer.start(0);
	}

	@After
	public void stopServer() {
		ParkingServer.stop();
	}

	@Test
	public void registerRefusesTakenNumberAndWrongCodeThenAcceptsIssuedCode() throws Exception {
		// 13800000001 already has an account, so even the code issued for it is refused.
		String taken = field(get("checkcode.do", "tel", "13800000001"), "code");
		assertEquals("0", code(get("register.do", "tel", "13800000001", "password", "pw", "code", taken)));

		String issued = field(get("checkcode.do", "tel", "13900000009"), "code");
		// Whichever of 000000 and 111111 differs from the issued code serves as the wrong one.
		String wrong = issued.equals("000000") ? "111111" : "000000";
		assertEquals("0", code(get("register.do", "tel", "13900000009", "password", "pw", "code", wrong)));
		// The right code registers the number, its password then logs in, and a second
		// registration fails because the number is taken.
		assertEquals("1", code(get("register.do", "tel", "13900000009", "password", "pw", "code", issued)));
		assertEquals("1", code(get("login.do", "tel", "13900000009", "password", "pw")));
		assertEquals("0", code(get("register.do", "tel", "13900000009", "password", "pw", "code", issued)));
	}

	@Test
	public void loginRefusesWrongPassword() throws Exception {
		String refused = get("login.do", "tel", "13800000001", "password", "wrong");
		assertEquals("0", code(refused));
		assertEquals("用户名或密码错误", field(refused, "errorMsg"));
		assertNull(field(refused, "body"));
		assertEquals("1001", field(get("login.do", "tel", "13800000001", "password", "123456"), "userId"));
	}

	@Test
	public void passwordIsResetByTelAndIssuedCode() throws Exception {
		String issued = field(get("checkcode.do", "tel", "13800000002"), "code");
		String wrong = issued.equals("000000") ? "111111" : "000000";
		// A reset by tel: userId and oldPassword go as the text null, and the number with its
		// issued code identifies the user.
		assertEquals("0", code(get("changePassword.do", "userId", "null", "oldPassword", "null",
				"newPassword", "fresh1", "tel", "13800000002", "code", wrong)));
		assertEquals("1", code(get("changePassword.do", "userId", "null", "oldPassword", "null",
				"newPassword", "fresh1", "tel", "13800000002", "code", issued)));
		assertEquals("0", code(get("login.do", "tel", "13800000002", "password", "abc123")));
		assertEquals("1", code(get("login.do", "tel", "13800000002", "password", "fresh1")));
	}

	@Test
	public void feeFollowsDurationAndTariff() throws Exception {
		String shortStay = payInfo("蓝京B67890", "1001"); // in for 10 minutes
		assertEquals("-1", field(shortStay, "result"));
		assertEquals("0", field(shortStay, "payment"));

		// park 1: 10.00 for the first hour, 5.00 per further started hour
		String twoAndAHalfHours = payInfo("蓝京A12345", "1001");
		assertEquals("0", field(twoAndAHalfHours, "result"));
		// 150 minutes: 10.00 for the first hour, then the remaining 90 minutes start two further
		// hours at 5.00, so 20.00; 200 minutes likewise give 10.00 plus three hours, 25.00.
		assertEquals("20.00", field(twoAndAHalfHours, "payment"));
		assertEquals("25.00", field(payInfo("黄沪C24680", "1002"), "payment")); // 200 minutes

		String notParked = payInfo("蓝京F55555", "1001");
		// These checks read result -1 as a free short stay, 0 as a fee due, 1 as a monthly pass
		// and 2 as not parked.
		assertEquals("2", field(notParked, "result"));
		assertNull(field(notParked, "payment"));
		assertEquals("1", field(payInfo("蓝沪D13579", "1002"), "result")); // monthly pass
	}

	@Test
	public void walletPaymentNeedsBalanceAndClosesTheSession() throws Exception {
		// This charge is 25.00 and user 1002 holds only 5.00, so the wallet refuses and the
		// balance is untouched.
		String shortKey = field(payInfo("黄沪C24680", "1002"), "key");
		String refused = get("feeWallet.do", "key", shortKey);
		assertEquals("0", code(refused));
		assertEquals("余额不足", field(refused, "errorMsg"));
		assertEquals("5.00", field(get("balance.do", "userId", "1002"), "account"));

		String key = field(payInfo("蓝京A12345", "1001"), "key");
		String paid = get("feeWallet.do", "key", key);
		assertEquals("1", code(paid));
		assertEquals("通知停车场成功", field(paid, "errorMsg"));
		assertEquals("180.00", field(get("balance.do", "userId", "1001"), "account"));
		assertEquals("2", field(payInfo("蓝京A12345", "1001"), "result"));

		String records = get("payRecord.do", "userId", "1001", "page", "1");
		// 14 shipped records plus this payment; recordsArePagedByTen sees 14 because each test
		// gets a fresh server.
		assertEquals("15", field(records, "total"));
		assertEquals("20.00", field(records, "payNum")); // newest first
		assertEquals("0", code(get("feeWallet.do", "key", key)));
		assertEquals("0", code(get("feeWallet.do", "key", "unknown")));
	}

	@Test
	public void recordsArePagedByTen() throws Exception {
		String pay1 = get("payRecord.do", "userId", "1001", "page", "1");
		String pay2 = get("payRecord.do", "userId", "1001", "page", "2");
		// 14 payment records at ten a page give 10 and then 4, and total is the full count on each
		// page.
		assertEquals(10, count(pay1, "\"payNum\""));
		assertEquals(4, count(pay2, "\"payNum\""));
		assertEquals("14", field(pay1, "total"));
		assertEquals("14", field(pay2, "total"));
		assertNotEquals(field(pay1, "id"), field(pay2, "id"));

		String park1 = get("parkRecord.do", "userId", "1001", "page", "1");
		String park2 = get("parkRecord.do", "userId", "1001", "page", "2");
		assertEquals(10, count(park1, "\"icLicense\""));
		assertEquals(3, count(park2, "\"icLicense\""));
		assertEquals("13", field(park2, "total"));
		// 13 park records fill pages 1 and 2; a page past the end is empty, not an error.
		assertEquals(0, count(get("parkRecord.do", "userId", "1001", "page", "3"), "\"icLicense\""));
	}

	private String payInfo(String plate, String userId) throws Exception {
		return get("payInfo.do", "carNo", plate, "orderId", "T1", "userId", userId);
	}

	private String get(String action, String... params) throws Exception {
		StringBuilder url = new StringBuilder(base).append("/papp/app/").append(action);
		// params alternate name and value; only values are URL-encoded, and names go in as
		// written.
		for (int i = 0; i < params.length; i += 2)
			url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
		// getInputStream throws for an HTTP error status, so such an answer fails the test here
		// instead of being read.
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String code(String json) {
		return field(json, "errorCode");
	}

	/** First value of "name" in the answer: the text of a string, the literal otherwise; null for JSON null. */
	private static String field(String json, String name) {
		// A string value ends at its first quote, and any other value runs to the next comma,
		// brace or bracket; no space may follow the colon. Only the first match counts, so id
		// gives the first record's. In {"errorCode":"0","body":null}, errorCode gives 0 and body
		// gives Java null.
		Matcher m = Pattern.compile("\"" + name + "\":(\"([^\"]*)\"|[^,}\\]]*)").matcher(json);
		if (!m.find()) throw new AssertionError("no " + name + " in " + json);
		return m.group(2) != null ? m.group(2) : m.group(1).equals("null") ? null : m.group(1);
	}

	private static int count(String text, String part) {
		// Limit -1 keeps trailing empty pieces, so pieces minus one counts every occurrence:
		// "a,b," split on "," gives 3 pieces, 2 occurrences.
		return text.split(Pattern.quote(part), -1).length - 1;
	}
}
