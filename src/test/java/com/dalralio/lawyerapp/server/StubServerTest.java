/*
 * Checks the member, code, notice, finance and upload endpoints of a StubServer started once for
 * the class, with each request built by android-async-http as the app's client builds it. post()
 * is package-visible so that OrderApiTest reuses it; call() binds it to this server's URL, and
 * newUser() chains code_send, code_verify, register and login to give a token. Each test uses its
 * own mobile, so registrations in the shared store do not collide.
 */
package com.dalralio.lawyerapp.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server stand-in through the app's own request classes (android-async-http posts, as ApiClient sends them). */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {

	private static StubServer server;
	private static String url;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StubServer();
		url = "http://127.0.0.1:" + server.start(0) + "/service/index.php";
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static JSONObject call(String method, Object... kv) throws Exception {
		return post(url, method, kv);
	}

	/** Posts module=API, method and the key/value pairs to url (a File value goes as a multipart upload). */
	static JSONObject post(String url, String method, Object... kv) throws Exception {
		RequestParams params = new RequestParams();
		params.put("module", "API");
		params.put("method", method);
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] instanceof File) {
				params.put((String) kv[i], (File) kv[i + 1]);
			} else {
				params.put((String) kv[i], String.valueOf(kv[i + 1]));
			}
		}
		// SyncHttpClient finishes and calls the handler before post returns, so a one-element
		// array carries the body out; a non-2xx status throws an AssertionError from onFailure.
		final String[] body = new String[1];
		new SyncHttpClient().post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, byte[] response) {
				body[0] = new String(response, StandardCharsets.UTF_8);
			}

			@Override
			public void onFailure(int status, Header[] headers, byte[] response, Throwable error) {
				throw new AssertionError("HTTP " + status, error);
			}
		});
		return new JSONObject(body[0]);
	}

	private static String login(String mobile, String password) throws Exception {
		return call("Member.member_login", "mobile", mobile, "password", password).getJSONObject("data").getString("token");
	}

	/** A user registered after verifying the SMS code; returns the login token. */
	private static String newUser(String mobile) throws Exception {
		call("Extras.code_send", "contact", mobile, "type", 0);
		// The code just sent is read from the store's codes map for this mobile and submitted
		// back.
		call("Extras.code_verify", "contact", mobile, "code", server.store.codes.get(mobile));
		call("Member.member_register", "mobile", mobile, "password", "secret1", "check_password", "secret1", "type", 2);
		return login(mobile, "secret1");
	}

	@Test
	public void registeredUserLogsInAndWrongPasswordIsRefused() throws Exception {
		String token = newUser("13900000001");
		JSONObject balance = call("Member.member_balance", "token", token, "utype", 1);
		assertEquals("success", balance.getString("result"));
		assertEquals("0.00", balance.getString("money"));

		JSONObject wrong = call("Member.member_login", "mobile", "13900000001", "password", "secret2");
		assertEquals("fail", wrong.getString("result"));
		assertEquals(Api.BAD_LOGIN, wrong.getString("code"));
		// registering the same mobile again is refused
		assertEquals(Api.EXISTS, call("Member.member_register", "mobile", "13900000001", "password", "secret1").getString("code"));
	}

	@Test
	public void tokenMethodsRefuseMissingUnknownAndLoggedOutTokens() throws Exception {
		// Three ways of lacking a session all give NO_LOGIN: no token at all, a token the store
		// never issued, and one that was valid until logout.
		assertEquals(Api.NO_LOGIN, call("Member.member_coupon", "start", 0, "limit", 10).getString("code"));
		assertEquals(Api.NO_LOGIN, call("Member.member_coupon", "token", "nosuchtoken").getString("code"));
		String token = newUser("13900000002");
		call("Member.member_logout", "token", token, "utype", 1);
		assertEquals(Api.NO_LOGIN, call("Member.member_balance", "token", token).getString("code"));
	}

	@Test
	public void wrongCodeIsRefusedAndResetNeedsAVerifiedCode() throws Exception {
		newUser("13900000003");
		call("Extras.code_send", "contact", "13900000003", "type", 0);
		String sent = server.store.codes.get("13900000003");
		// Picks a six-digit code that always differs from the one sent, so this verify is wrong
		// whatever code the store generated.
		String other = sent.equals("000000") ? "111111" : "000000";
		assertEquals(Api.BAD_CODE, call("Extras.code_verify", "contact", "13900000003", "code", other).getString("code"));
		// The reset is refused while the latest code is unverified; once the correct code is
		// verified the same reset succeeds and the new password logs in.
		JSONObject reset = call("Member.member_reset_pwd", "type", 1, "mobile", "13900000003", "password", "newpass", "check_password", "newpass");
		assertEquals(Api.BAD_CODE, reset.getString("code"));

		call("Extras.code_verify", "contact", "13900000003", "code", sent);
		call("Member.member_reset_pwd", "type", 1, "mobile", "13900000003", "password", "newpass", "check_password", "newpass");
		login("13900000003", "newpass");
	}

	@Test
	public void listsPageByStartAndLimitAndReadNoticesStopCounting() throws Exception {
		JSONObject first = call("Article.article_list", "start", 0, "limit", 3).getJSONObject("data");
		JSONObject rest = call("Article.article_list", "start", 3, "limit", 3).getJSONObject("data");
		assertEquals(3, first.getJSONArray("list").length());
		// Offset 3 must return the rest of the articles table, e.g. 5 seeded rows give 3 and then
		// 2; with limit 3 this needs the table to hold between three and six rows.
		assertEquals(server.store.table("articles").size() - 3, rest.getJSONArray("list").length());

		String token = newUser("13900000004");
		int unread = call("Message.message_unlooknum", "token", token).getJSONObject("data").getInt("num");
		String id = call("Message.notice_message_list", "token", token, "type", 1, "start", 0, "limit", 10)
				.getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("id");
		// Marking the first notice as read (type 2) must lower the unread count by exactly one.
		call("Message.message_update", "token", token, "utype", 1, "id", id, "type", 2);
		assertEquals(unread - 1, call("Message.message_unlooknum", "token", token).getJSONObject("data").getInt("num"));
	}

	@Test
	public void withdrawMovesBalanceIntoFlowRecords() throws Exception {
		String token = newUser("13900000005");
		server.store.moveMoney(server.store.find("members", "token", token), 100, "测试入账");
		// With no bank card on file the withdrawal is refused as NOT_FOUND.
		assertEquals(Api.NOT_FOUND, call("Finance.finance_withdraw", "token", token, "type", 1, "money", "30").getString("code"));
		call("Cards.user_cards_add", "token", token, "type", 1, "cardholder", "张三", "bank_name", "银行",
				"branch_name", "支行", "branch_address", "广州", "card_number", "6222020000000000000");

		assertEquals("success", call("Finance.finance_withdraw", "token", token, "type", 1, "money", "30").getString("result"));
		// After 30 leaves the balance of 100, only 70 remains, so 71 is refused with NO_MONEY and
		// the balance stays 70.00; the outgoing flow record (type 2) shows the 30.00.
		assertEquals(Api.NO_MONEY, call("Finance.finance_withdraw", "token", token, "type", 1, "money", "71").getString("code"));
		assertEquals("70.00", call("Member.member_balance", "token", token).getString("money"));
		JSONObject out = call("Member.member_money_flow", "token", token, "type", 2).getJSONObject("data").getJSONArray("list").getJSONObject(0);
		assertEquals("30.00", out.getString("money"));
	}

	@Test
	public void uploadIsServedBackAtItsUrl() throws Exception {
		String token = newUser("13900000006");
		// The bytes include a zero and values above 0x7f, so the byte-for-byte comparison catches
		// any text conversion on the way up or back.
		byte[] image = { (byte) 0x89, 'P', 'N', 'G', 0, 13, 10, (byte) 0xff };
		File file = File.createTempFile("avatar", ".png");
		Files.write(file.toPath(), image);
		// The file goes under the key that filename names; the reply's data.url must serve the
		// same bytes back.
		JSONObject data = call("Extras.upload", "token", token, "type", "image", "filename", "image", "image", file).getJSONObject("data");
		try (InputStream in = new URL(data.getString("url")).openStream()) {
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			// Reads one byte at a time until read returns -1 at the end of the stream.
			for (int b; (b = in.read()) >= 0;) {
				got.write(b);
			}
			assertArrayEquals(image, got.toByteArray());
		}
	}
}
