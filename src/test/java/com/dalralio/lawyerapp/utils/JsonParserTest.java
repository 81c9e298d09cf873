/*
 * Feeds JsonParser fixed server replies and checks what each parse method gives back. Status
 * replies become a SelectItem whose checked flag, text and hint carry the status, reason and code.
 * A login reply fills a UserInfo in place. Order and list replies become a raw List of model
 * objects, several of which keep order values in fields whose names differ from the JSON keys, so
 * each assertion pins that key-to-getter mapping down. Empty or unreadable pages give null, while
 * some failures give an empty list instead.
 */
package com.dalralio.lawyerapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalralio.lawyerapp.model.CaseRecord;
import com.dalralio.lawyerapp.model.CategoryGroup;
import com.dalralio.lawyerapp.model.Coupon;
import com.dalralio.lawyerapp.model.DiscussionModel;
import com.dalralio.lawyerapp.model.Lawyer;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** What the app reads from the server's answers: the status, the logged-in user, order lists and their pages. */
@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

	@Test
	public void statusIsReadFromReturnOrResult() {
		// The "return" key is accepted in upper case.
		assertTrue(JsonParser.parseResult("{\"return\":\"SUCCESS\"}").isChecked());
		// An empty "return" does not decide the status, so "result" is read instead.
		assertTrue(JsonParser.parseResult("{\"return\":\"\",\"result\":\"success\"}").isChecked());
		// Unlike "return", "result" is compared by case, so "Success" is not checked.
		assertFalse(JsonParser.parseResult("{\"result\":\"Success\"}").isChecked());
		// On failure the reason goes into the item's text and the code into its hint.
		SelectItem fail = JsonParser.parseResult("{\"result\":\"fail\",\"reason\":\"密码错误\",\"code\":\"0012\"}");
		assertFalse(fail.isChecked());
		assertEquals("密码错误", fail.getText());
		assertEquals("0012", fail.getHint());
		// A reply that is not JSON still counts when its trimmed text is "success"; anything else,
		// such as an HTML page, is a failure.
		assertTrue(JsonParser.parseResult(" success \n").isChecked());
		assertFalse(JsonParser.parseResult("<html>").isChecked());

		// parseResult looks at "return" first, parseUserInfo at "result" first
		String both = "{\"return\":\"success\",\"result\":\"fail\",\"reason\":\"已停用\"}";
		assertTrue(JsonParser.parseResult(both).isChecked());
		UserInfo user = new UserInfo();
		SelectItem login = JsonParser.parseUserInfo(both, user);
		assertFalse(login.isChecked());
		assertEquals("已停用", login.getText());
		// After the failed login the user's token is still empty.
		assertEquals("", user.getToken());
		// Text that is neither JSON nor "success" is a failed login.
		assertFalse(JsonParser.parseUserInfo("oops", user).isChecked());
	}

	@Test
	public void userInfoFillsTheLoggedInUser() {
		UserInfo user = new UserInfo();
		// A successful login writes into the UserInfo that is passed in; the returned item carries
		// the status.
		SelectItem r = JsonParser.parseUserInfo("{\"result\":\"success\",\"hassignnote\":\"已签到\",\"data\":{"
				+ "\"uid\":\"7\",\"token\":\"tk7\",\"utype\":\"1\",\"realname\":\"张三\",\"integral_sum\":120,"
				+ "\"province\":\"广东\",\"city\":\"深圳\",\"service_province\":\"广东\",\"mobile\":\"none\","
				+ "\"phone\":\"13900000000\",\"deposits\":\"500\"}}", user);
		assertTrue(r.isChecked());
		assertEquals("7", user.getUserId());
		assertEquals("tk7", user.getToken());
		assertEquals("1", user.getRole());
		assertEquals("张三", user.getName());
		// integral_sum is sent as a JSON number and read back as an int.
		assertEquals(120, user.getIntegral());
		// The city is the province and the city joined by a hyphen.
		assertEquals("广东-深圳", user.getCity());
		// With only service_province present, the expected service city is that province followed
		// by two hyphens.
		assertEquals("广东--", user.getServiceCity());
		// A mobile of "none" gives an empty user name.
		assertEquals("", user.getUserName());
		// The sign-in status comes from the top-level hassignnote key, outside "data".
		assertEquals("已签到", user.getSignStatus());
		// The bond is read from deposits.
		assertEquals("500", user.getBond());

		// The same UserInfo is parsed again, this time with an upper-case "return"; a province of
		// only a space leaves the city empty even though a city is given.
		JsonParser.parseUserInfo("{\"return\":\"SUCCESS\",\"data\":{\"province\":\" \",\"city\":\"深圳\"}}", user);
		assertEquals("", user.getCity());
	}

	@Test
	public void orderListsKeepServerOrderAndFields() {
		// parseOrders returns Lawyer objects in list order: id as name, order_no as avatar, status
		// as years, feedback_status 1 as verified, the nested lawyer's realname as city, amount as
		// rating and real_amount as price.
		List orders = JsonParser.parseOrders("{\"data\":{\"list\":["
				+ "{\"id\":\"31\",\"order_no\":\"NO31\",\"advice_type\":1,\"status\":3,\"feedback_status\":1,"
				+ "\"amount\":\"100\",\"real_amount\":90,\"service_type\":2,\"lawyer\":{\"realname\":\"李律师\"}},"
				+ "{\"id\":\"32\",\"advice_type\":2,\"status\":0,\"feedback_status\":0}]}}");
		assertEquals(2, orders.size());
		Lawyer first = (Lawyer) orders.get(0);
		Lawyer second = (Lawyer) orders.get(1);
		assertEquals("31", first.getName());
		assertEquals("NO31", first.getAvatar());
		assertEquals(3, first.getYears());
		assertTrue(first.isVerified());
		assertEquals("李律师", first.getCity());
		assertEquals(100.0, first.getRating(), 0);
		assertEquals(90.0, first.getPrice(), 0);
		assertEquals("32", second.getName());
		assertFalse(second.isVerified());
		// Without a nested lawyer the city stays null, and without amount the rating is NaN rather
		// than zero.
		assertNull(second.getCity());
		assertTrue(Double.isNaN(second.getRating()));

		// parseMixedOrders maps order_type to score and title and originator to title and
		// subtitle; the expected index is 1, which status and is_sign both hold here.
		List mixed = JsonParser.parseMixedOrders("{\"data\":{\"list\":[{\"id\":\"8\",\"order_type\":2,"
				+ "\"title\":\"租赁合同\",\"originator\":\"甲方\",\"status\":1,\"is_sign\":1}]}}");
		Lawyer contract = (Lawyer) mixed.get(0);
		assertEquals(2, contract.getScore());
		assertEquals("租赁合同", contract.getTitle());
		assertEquals("甲方", contract.getSubtitle());
		assertEquals(1, contract.getIndex());

		String lawyerOrders = "{\"result\":\"success\",\"data\":{\"list\":["
				+ "{\"id\":\"5\",\"order_no\":\"N5\",\"advice_type\":1,\"feedback_status\":4,\"law_type\":\"民事\","
				+ "\"is_pay_another\":1,\"another_phone\":\"13800000000\",\"user_info\":{\"realname\":\"王\",\"mobile\":\"139\"}},"
				+ "{\"id\":\"6\",\"advice_type\":2,\"service_type\":3,\"order_detail\":{\"side\":1,\"company\":\"某公司\",\"law_type\":2}},"
				+ "{\"id\":\"7\",\"advice_type\":3,\"username\":\"赵\",\"thirdname\":\"钱\",\"user_info\":{\"realname\":\"王\"}}]}}";
		// parseLawyerOrders gives CaseRecords: id as case number, order_no as client name,
		// feedback_status as sequence and law_type as court name.
		List records = JsonParser.parseLawyerOrders(lawyerOrders);
		CaseRecord phone = (CaseRecord) records.get(0);
		assertEquals("5", phone.getCaseNo());
		assertEquals("N5", phone.getClientName());
		assertEquals(4, phone.getSequence());
		// For this order, paid by another person, the lawyer name is empty and the remark holds
		// another_phone.
		assertEquals("", phone.getLawyerName());
		assertEquals("13800000000", phone.getRemark());
		assertEquals("民事", phone.getCourtName());
		CaseRecord entrust = (CaseRecord) records.get(1);
		// This order takes service_type as its type, and takes company and law_type from
		// order_detail into region and count.
		assertEquals(3, entrust.getType());
		assertEquals("某公司", entrust.getRegion());
		assertEquals(2, entrust.getCount());
		CaseRecord letter = (CaseRecord) records.get(2);
		// The third record takes username and thirdname into lawyer name and status.
		assertEquals("赵", letter.getLawyerName());
		assertEquals("钱", letter.getStatus());
		// An upper-case "SUCCESS" in "result" makes the whole list null.
		assertNull(JsonParser.parseLawyerOrders(lawyerOrders.replace("success", "SUCCESS")));
	}

	@Test
	public void missingOrEmptyPagesAndListRules() {
		// An empty list, a missing list, a missing data object and text that is not JSON all give
		// null, not an empty list.
		assertNull(JsonParser.parseOrders("{\"data\":{\"list\":[]}}"));
		assertNull(JsonParser.parseOrders("{\"data\":{}}"));
		assertNull(JsonParser.parseOrders("{}"));
		assertNull(JsonParser.parseOrders("not json"));
		// parsePosts gives null for "fail" but an empty list for "error", so a caller sees two
		// different kinds of empty.
		assertNull(JsonParser.parsePosts("{\"result\":\"fail\"}"));
		assertEquals(0, JsonParser.parsePosts("{\"result\":\"error\"}").size());
		assertNull(JsonParser.parseTitles("{\"result\":\"fail\"}"));

		// A posts reply with no result key is still parsed, and a post with no comment count
		// reports "0".
		List posts = JsonParser.parsePosts("{\"list\":[{\"postid\":\"p1\",\"ptitle\":\"问\"}]}");
		DiscussionModel post = (DiscussionModel) posts.get(0);
		assertEquals("p1", post.getPostId());
		assertEquals("0", post.getCommentCount());

		// a coupon without money is left out, later ones still count; the expiry date is get_time plus expiry_time days
		long noonOfDay100 = 100 * 86400L + 43200;
		// noonOfDay100 is 100 × 86400 + 43200 = 8,683,200 seconds, which is noon on 11 April 1970;
		// one expiry day makes 12 April. Starting at noon keeps that date in any time zone less
		// than twelve hours from UTC.
		List coupons = JsonParser.parseCoupons("{\"data\":{\"list\":["
				+ "{\"cid\":\"c1\",\"money\":\"5\",\"get_time\":\"" + noonOfDay100 + "\",\"expiry_time\":\"1\"},"
				+ "{\"cid\":\"c2\",\"money\":\"0\"},{\"cid\":\"c3\",\"money\":\"9\",\"get_time\":\"0\",\"expiry_time\":\"1\"}]}}");
		// Only c2, whose money is 0, is dropped, so c3 moves up to index 1.
		assertEquals(2, coupons.size());
		assertEquals("c3", ((Coupon) coupons.get(1)).getId());
		Coupon coupon = (Coupon) coupons.get(0);
		assertEquals("c1", coupon.getId());
		assertEquals(5.0, coupon.getPrice(), 0);
		// The expected time text ends with a space after the date.
		assertEquals("1970-04-12 ", coupon.getTime());

		// Builds ten category items, g0 to g9.
		StringBuilder cats = new StringBuilder("{\"data\":{\"list\":[");
		for (int i = 0; i < 10; i++) {
			cats.append(i == 0 ? "" : ",").append("{\"gcid\":\"g").append(i).append("\",\"image\":\"c").append(i).append(".png\"}");
		}
		// Items are grouped in fours: g0–g3, then g4–g7, then g8 and g9 in a last group of two.
		List groups = JsonParser.parseCategoryGroups(cats.append("]}}").toString());
		assertEquals(3, groups.size());
		assertEquals(4, ((CategoryGroup) groups.get(1)).getItems().size());
		assertEquals(2, ((CategoryGroup) groups.get(2)).getItems().size());
		CategoryGroup last = (CategoryGroup) ((CategoryGroup) groups.get(2)).getItems().get(1);
		assertEquals("g9", last.getGcid());
		// A bare image name comes back with the file server's base path in front of it.
		assertEquals("https://api.example/files/c9.png", last.getImage());
	}
}
