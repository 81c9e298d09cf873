/*
 * Turns JSON response strings into the app's model objects through static methods that keep no
 * state of their own; only parseChatMessages and parseNameValues reach the application singleton.
 * Most list parsers share one shape: read the object under "data", walk its "list" array, build
 * one model per entry, and return null when the array is missing or empty or when an exception is
 * caught, so callers cannot tell an empty page from a failure. Many methods put values into
 * setters whose names do not match the JSON keys, so the key-to-setter mapping inside each method
 * is what callers rely on. parseResult and parseUserInfo report success through the checked flag
 * of a SelectItem instead of returning a list.
 */
package com.dalralio.lawyerapp.utils;

import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.model.AdItem;
import com.dalralio.lawyerapp.model.AmountRecord;
import com.dalralio.lawyerapp.model.BalanceRecord;
import com.dalralio.lawyerapp.model.CaseDocument;
import com.dalralio.lawyerapp.model.CaseInfo;
import com.dalralio.lawyerapp.model.CaseRecord;
import com.dalralio.lawyerapp.model.CategoryGroup;
import com.dalralio.lawyerapp.model.ChatMessage;
import com.dalralio.lawyerapp.model.CityItem;
import com.dalralio.lawyerapp.model.Contact;
import com.dalralio.lawyerapp.model.Contact2;
import com.dalralio.lawyerapp.model.ContractInfo;
import com.dalralio.lawyerapp.model.Coupon;
import com.dalralio.lawyerapp.model.DiscussionModel;
import com.dalralio.lawyerapp.model.GoodsItem;
import com.dalralio.lawyerapp.model.ImageItem;
import com.dalralio.lawyerapp.model.InfoItem;
import com.dalralio.lawyerapp.model.Lawyer;
import com.dalralio.lawyerapp.model.RechargeRecord;
import com.dalralio.lawyerapp.model.Reply;
import com.dalralio.lawyerapp.model.Region;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.model.SignItem;
import com.dalralio.lawyerapp.model.Tag;
import com.dalralio.lawyerapp.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method builds fresh objects on each call, apart from parseUserInfo, which writes into the
 * UserInfo it is given.
 */
public class JsonParser{

	/**
	 * Collects the "title" of each entry under data.list, in order, skipping entries whose "id" is
	 * 15; ids 3, 15, 7 give two titles. Returns null when "data" or "list" is absent, when the
	 * list is empty, or on a JSONException, and can return an empty array when every entry has id
	 * 15.
	 */
	public static String[] parseTitles(String json) {
		try {
			JSONObject obj = new JSONObject(json).optJSONObject("data");
			JSONArray jsonArray = obj == null ? null : obj.optJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0) {
				List<String> list = new ArrayList<String>();
				JSONObject jsonObject = null;
				for (int i = 0; i < jsonArray.length(); i++) {
					// optInt yields 0 for an entry without "id", so such entries are kept.
					jsonObject = jsonArray.optJSONObject(i).optInt("id") != 15 ? jsonArray
							.optJSONObject(i) : null;
					if (jsonObject != null) {
						list.add(jsonObject.optString("title"));
					}
				}
				return list.toArray(new String[list.size()]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 解析接口返回的结果
	 */
	public static SelectItem parseResult(String jsonStr) {
		// A fresh item is returned on every path; checked true means success, and on a JSON
		// failure text and hint carry the server's "reason" and "code".
		SelectItem item = new SelectItem();
		JSONObject json = null;
		try {
			// A body that is not a JSON object is only logged here and leaves json null, which
			// sends control to the plain-text check below.
			json = new JSONObject(jsonStr);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (json != null) {
			// "return" is tried first and "result" only when "return" is empty or absent, so a
			// body holding both keys is judged by "return".
			String result = json.optString("return");
			if(StringUtils.isEmpty(result)){
				result = json.optString("result");
			}
			// Only the exact spellings "SUCCESS" and "success" count here; "Success" is treated as
			// failure, unlike the plain-text branch below, which ignores case.
			if (result.equals("SUCCESS") || result.equals("success")) {
				item.setChecked(true);
			} else {
				item.setChecked(false);
				String code = json.optString("code");
				item.setText(json.optString("reason"));
				item.setHint(code);
			}

		} else {
			// Handles bodies that are the bare word, such as " success ", which after trimming
			// matches ignoring case; any other text is a failure with empty text.
			if (jsonStr.trim().equalsIgnoreCase("SUCCESS")) {
				item.setChecked(true);
			} else {
				item.setChecked(false);
				item.setText("");
			}
		}
		return item;
	}

	/**
	 * 解析用户信息
	 */
	public static SelectItem parseUserInfo(String jsonStr, UserInfo user) {
		// The key order is the reverse of parseResult: "result" is read first and "return" is the
		// fallback.
		SelectItem item = new SelectItem();
		try {
			JSONObject json = new JSONObject(jsonStr);
			String result = json.optString("result");
			if(StringUtils.isEmpty(result)){
				result = json.optString("return");
			}
			// On success the caller's UserInfo is overwritten field by field from the "data"
			// object; on failure it is left untouched and only the reason is reported.
			if (result.equals("SUCCESS") || result.equals("success")) {
				item.setChecked(true);
				JSONObject result1 = json.optJSONObject("data");
				user.setUid(result1.optString("uid"));
				// optDouble returns NaN, not 0, when "integral_sum" is missing or not numeric.
				user.setIntegralSum(result1.optDouble("integral_sum"));
				user.setUtype(result1.optString("utype"));
				// Unlike the fields around it, "hassignnote" is read from the top-level object,
				// not from "data".
				user.setHasSignNote(json.optString("hassignnote"));
				user.setToken(result1.optString("token"));
				user.setRealName(result1.optString("realname"));
				user.setAvatar(result1.optString("avatar"));
				user.setSex(result1.optString("sex"));
				user.setMoney(result1.optString("money"));
				user.setExtra(result1.optString(""));
				user.setIdentityCard(result1.optString("identity_card"));
				user.setEmail(result1.optString("email"));// 邮箱
				user.setLang(result1.optString("lang"));// 语言
				// Region becomes "province-city" only when the trimmed province is non-empty:
				// province "P" and city "C" give "P-C", while a blank province gives "" even when
				// a city is present.
				if (!result1.optString("province").trim().equals("")) {
					user.setRegion(result1.optString("province") + "-"
							+ result1.optString("city"));
				} else {
					user.setRegion("");
				}
				// The service region is always joined with two hyphens, so missing parts leave
				// them in place: all three empty gives "--", and only a province "P" gives "P--".
				user.setServiceRegion(result1.optString("service_province")+"-"
						+result1.optString("service_city")+"-"
						+result1.optString("service_area"));
				user.setSkilledLang(result1.optString("skilled_lang"));
				user.setPhone(result1.optString("phone"));
				user.setAcademic(result1.optString("academic"));// 学历
				user.setDeposits(result1.optString("deposits"));// 保证金
				user.setSkilledIn(result1.optString("skilled_in"));// 擅长领域
				user.setLawyerLevel(result1.optString("lawyer_level"));// 级别
				user.setIncome(result1.optString("income"));// 总计收入
				user.setNickname(result1.optString("nickname"));
				user.setPractNo(result1.optString("pract_no"));
				user.setPractBodies(result1.optString("pract_bodies"));
				user.setPractImageId(result1.optString("pract_imageid"));
				user.setIdentityCardImageId(result1.optString("identity_card_imageid"));
				user.setPractImageUrl(result1.optString("pract_image_url"));
				user.setIdentityCardImageUrl(result1.optString("identity_card_image_url"));
				user.setIssetBankCards(result1.optString("isset_bank_cards"));
				// The literal "none" is stored as an empty string, so callers see either a real
				// value or "".
				String mobile = result1.optString("mobile");
				if(mobile.equals("none")){
					mobile = "";
				}
				user.setMobile(mobile);
			} else {
				item.setChecked(false);
				item.setText(json.optString("reason"));
			}
		} catch (JSONException e) {
			// Only a body that is not valid JSON reaches here; the item is marked failed with no
			// text.
			item.setChecked(false);
			e.printStackTrace();
		}

		return item;
	}

	/**
	 * Builds ImageItem tiles from data.list; when origin is 1 the last parsed entry is dropped and
	 * blank tiles are appended. Returns null when the list is missing or empty or on any
	 * exception.
	 */
	public static List parseGridItems(String jsonStr, int origin) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONObject data = json.optJSONObject("data");
			JSONArray jsonArray = data.optJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0) {
				List list = new ArrayList();
				JSONObject jsonObj = null; // 解析出来的json对象
				for (int i = 0; i < jsonArray.length(); i++) {
					ImageItem item = new ImageItem();
					jsonObj = jsonArray.optJSONObject(i);
					item.setId(jsonObj.optString("id"));
					item.setImage(jsonObj.optString("image"));
					item.setTitle(jsonObj.optString("title"));
					list.add(item);
				}
				if(origin ==1){
					// subList gives a view backed by the ArrayList, and the blank tiles below are
					// added through that view.
					list = list.subList(0, list.size() - 1);
					// With 7 parsed entries, 6 remain after the drop and 6 % 3 is 0, so exactly
					// three blanks are added for 9 tiles; with one parsed entry the list becomes
					// empty and gets three blanks.
					if (list.size() % 3 == 0) {
						for (int i = 0; i < 3; i++) {
							ImageItem item = new ImageItem();
							item.setId("");
							item.setTitle("");
							item.setImage("");
							list.add(item);
						}
					} else {
						// The bound is re-evaluated against the growing list on every pass: 7
						// remaining tiles gain 5 blanks (bounds 4, 5, 3, 4, 5, then 3 stops it)
						// for 12, and 8 remaining gain 4 blanks for 12, so this branch ends on a
						// multiple of three.
						for (int i = 0; i < 3 + list.size() % 3; i++) {
							ImageItem item = new ImageItem();
							item.setId("");
							item.setTitle("");
							item.setImage("");
							list.add(item);
						}
					}
				}
				return list;
			}

		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Reads "list" from the top-level object, not from "data", and only when "result" is exactly
	 * "success"; any other result, a missing "list", or invalid JSON gives null, while an empty
	 * array gives an empty list.
	 */
	public static List parseDiscussions(String jsonStr, String fragmentName) {
		// The raw body is logged before parsing.
		CommonUtils.logDebug("parseDiscussion", jsonStr);
		try {
			JSONObject json = null;
			json = new JSONObject(jsonStr);
			String result = json.optString("result");
			if (result.equals("success")) {
				// 拿到数组
				JSONArray array = json.getJSONArray("list");
				List<DiscussionModel> list = new ArrayList<DiscussionModel>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					DiscussionModel bean = new DiscussionModel();
					// Posts are pinned only for the fragment named "DiscussionFragment1"; for any
					// other name every post is unpinned whatever "is_stick" holds.
					if(obj.optInt("is_stick")<=0 
							||!fragmentName.equals("DiscussionFragment1")){
						bean.setStick(false);
					}else {
						bean.setStick(true);
					}
					bean.setId(obj.optString("id"));
					bean.setTypeId(obj.optString("typeid"));
					bean.setTypeName(obj.optString("typename"));
					bean.setTopicId(obj.optString("topicid"));
					bean.setCreateTime(obj.optString("creat_time2"));
					bean.setTitle(obj.optString("title"));
					bean.setContent(obj.optString("content"));
					bean.setReplyNum(obj.optString("replynum"));
					bean.setUid(obj.optString("uid"));
					bean.setUsername(obj.optString("username"));
					bean.setAvatar(obj.optString("avart"));
					bean.setDescription(obj.optString("udescription"));
					bean.setViewNumber(obj.optInt("view_number"));
					bean.setEssence(obj.optString("is_jinghua"));
					list.add(bean);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Carries app info in a Region: "appid" in province, "link" in street, "notice" in district
	 * and "version" in city, so callers must read those fields back under these names.
	 * getJSONObject makes a missing "data" an exception, and any exception gives null.
	 */
	public static Region parseAppInfo(String jsonStr) {
		Region region = null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONObject data = json.getJSONObject("data");
			region = new Region();
			region.setProvince(data.optString("appid"));
			region.setStreet(data.optString("link"));
			region.setDistrict(data.optString("notice"));
			region.setCity(data.optString("version"));
			return region;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Builds one SignItem per entry of data.list; an empty or missing list or any exception gives
	 * null.
	 */
	public static List parseImageInfos(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONObject data = json.optJSONObject("data");
			JSONArray jsonArray = data.optJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0) {
				List list = new ArrayList();
				JSONObject jsonObj = null; // 解析出来的json对象
				for (int i = 0; i < jsonArray.length(); i++) {
					SignItem item = new SignItem();
					jsonObj = jsonArray.optJSONObject(i);
					item.setId(jsonObj.optString("id"));
					item.setType(jsonObj.optString("type"));
					item.setImgId(jsonObj.optString("img_id"));
					item.setImgUrl(jsonObj.optString("img_url"));
					item.setDefault(jsonObj.optString("is_default"));
					list.add(item);
				}
				return list;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Each entry's fields come from its nested "mb_info" object; an entry lacking it makes the
	 * whole call return null through the catch.
	 */
	public static List parseContacts(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONObject data = json.optJSONObject("data");
			JSONArray jsonArray = data.optJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0) {
				List list = new ArrayList();
				JSONObject jsonObj = null; // 解析出来的json对象
				for (int i = 0; i < jsonArray.length(); i++) {
					Contact2 item = new Contact2();
					jsonObj = jsonArray.optJSONObject(i).optJSONObject(
							"mb_info");
					item.setNickname(jsonObj.optString("nickname"));
					item.setMobile(jsonObj.optString("mobile"));
					list.add(item);
				}
				return list;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Topic entries reuse Contact fields: "id" goes to name, "image" to mobile, "title" to remark,
	 * "join_num" to address and "periods" to email.
	 */
	public static List parseTopics(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONObject data = json.optJSONObject("data");
			JSONArray jsonArray = data.optJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0) {
				List list = new ArrayList();
				JSONObject jsonObj = null; // 解析出来的json对象
				for (int i = 0; i < jsonArray.length(); i++) {
					Contact item = new Contact();
					jsonObj = jsonArray.optJSONObject(i);
					item.setName(jsonObj.optString("id"));
					item.setMobile(jsonObj.optString("image"));
					item.setRemark(jsonObj.optString("title"));
					item.setAddress(jsonObj.optString("join_num"));
					item.setEmail(jsonObj.optString("periods"));
					list.add(item);
				}
				return list;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Returns one AdItem per entry of data.list, with a single image taken from "images".
	 */
	public static List parseArticles(String jsonStr) {

		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONObject data = json.optJSONObject("data");
			JSONArray jsonArray = data.optJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0) {
				List list = new ArrayList();
				JSONObject jsonObj = null; // 解析出来的json对象
				for (int i = 0; i < jsonArray.length(); i++) {
					AdItem item = new AdItem();
					jsonObj = jsonArray.optJSONObject(i);
					item.setId(jsonObj.optString("id"));
					item.setWebLink(jsonObj.optString("weblink"));
					item.setTitle(jsonObj.optString("title"));
					String images = jsonObj.optString("images");
					// When "images" contains the text "uploads" it is parsed as a JSON object
					// holding an "uploads" array and its first element becomes the image; an empty
					// array leaves the image unset, and text that is not a valid object throws, so
					// the whole call returns null. Otherwise the raw string is the image.
					if (images.contains("uploads")) {
						// json is reused for the nested object; the outer array was already taken
						// from the first one, so the loop is unaffected.
						json = new JSONObject(images);
						JSONArray array = json
								.optJSONArray("uploads");
						if (array != null && array.length() > 0) {
							List list2 = new ArrayList();
							for (int j = 0; j < array.length(); j++) {
								list2.add(array.getString(j));
							}
							item.setImage((String) list2.get(0));
						}
					} else {
						item.setImage(images);
					}
					list.add(item);
				}
				return list;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Same image handling as parseArticles, plus a Contact on each item carrying the topic fields
	 * under the parseTopics mapping: id in name, title in remark, image in mobile, join_num in
	 * address, periods in email.
	 */
	public static List parseTopicArticles(String jsonStr) {

		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONObject data = json.optJSONObject("data");
			JSONArray jsonArray = data.optJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0) {
				List list = new ArrayList();
				JSONObject jsonObj = null; // 解析出来的json对象
				for (int i = 0; i < jsonArray.length(); i++) {
					AdItem item = new AdItem();
					Contact contact = new Contact();
					jsonObj = jsonArray.optJSONObject(i);
					contact.setName(jsonObj.optString("topic_id"));
					contact.setRemark(jsonObj.optString("topic_title"));
					contact.setMobile(jsonObj.optString("topic_image"));
					contact.setAddress(jsonObj.optString("topic_join_num"));
					contact.setEmail(jsonObj.optString("topic_periods"));
					item.setContact(contact);
					
					item.setId(jsonObj.optString("id"));
					item.setWebLink(jsonObj.optString("weblink"));
					item.setTitle(jsonObj.optString("title"));
					String images = jsonObj.optString("images");
					if (images.contains("uploads")) {
						json = new JSONObject(images);
						JSONArray array = json
								.optJSONArray("uploads");
						if (array != null && array.length() > 0) {
							List list2 = new ArrayList();
							for (int j = 0; j < array.length(); j++) {
								list2.add(array.getString(j));
							}
							item.setImage((String) list2.get(0));
						}
					} else {
						item.setImage(images);
					}
					list.add(item);
				}
				return list;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Builds one InfoItem per entry of data.list; null when the list is missing or empty or on any
	 * exception.
	 */
	public static List parseMessages(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONObject data = json.optJSONObject("data");
			JSONArray jsonArray = data.optJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0) {
				List list = new ArrayList();
				JSONObject jsonObj = null; // 解析出来的json对象
				for (int i = 0; i < jsonArray.length(); i++) {
					InfoItem item = new InfoItem();
					jsonObj = jsonArray.optJSONObject(i);
					item.setId(jsonObj.optString("id"));
					item.setTitle(jsonObj.optString("title"));
					item.setCreateTime(jsonObj.optString("creat_time"));
					item.setIntro(jsonObj.optString("intro"));
					item.setUrl(jsonObj.optString("url"));
					item.setRead(jsonObj.optString("is_read"));
					list.add(item);
				}
				return list;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Builds one RechargeRecord per entry with time, type and amount kept as strings; null when
	 * empty or on failure.
	 */
	public static List parseRechargeRecords(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONObject data = json.optJSONObject("data");
			JSONArray jsonArray = data.optJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0) {
				List list = new ArrayList();
				JSONObject jsonObj = null; // 解析出来的json对象
				for (int i = 0; i < jsonArray.length(); i++) {
					RechargeRecord item = new RechargeRecord();
					jsonObj = jsonArray.optJSONObject(i);
					item.setCreateTime(jsonObj.optString("create_time"));
					item.setRechargeType(jsonObj.optString("rechar_type"));
					item.setMoney(jsonObj.optString("money"));
					list.add(item);
				}
				return list;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Builds one BalanceRecord per entry with time, "out_type" and amount as strings; null when
	 * empty or on failure.
	 */
	public static List parseWithdrawRecords(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONObject data = json.optJSONObject("data");
			JSONArray jsonArray = data.optJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0) {
				List list = new ArrayList();
				JSONObject jsonObj = null; // 解析出来的json对象
				for (int i = 0; i < jsonArray.length(); i++) {
					BalanceRecord item = new BalanceRecord();
					jsonObj = jsonArray.optJSONObject(i);
					item.setCreateTime(jsonObj.optString("create_time"));
					item.setOutType(jsonObj.optString("out_type"));
					item.setMoney(jsonObj.optString("money"));
					list.add(item);
				}
				return list;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	public static List parseCoupons(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONObject data = json.optJSONObject("data");
			JSONArray jsonArray = data.optJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0) {
				List list = new ArrayList();
				JSONObject jsonObj = null; // 解析出来的json对象
				for (int i = 0; i < jsonArray.length(); i++) {
					Coupon item = new Coupon();
					jsonObj = jsonArray.optJSONObject(i);
					item.setCid(jsonObj.optString("cid"));

					double money = 0;
					try {
						money = Double.parseDouble(jsonObj.optString("money"));
					} catch (Exception e) {
					}
					// A coupon whose money is zero, missing or not a number is left out; the
					// entries after it are still read.
					if (money == 0) {
						continue;
					}
					item.setMoney(money);

					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					long getTime = 0;
					try {
						// "get_time" is taken as seconds and scaled to milliseconds, so "1000"
						// becomes 1,000,000; a missing or non-numeric value leaves 0, which starts
						// the count at the epoch.
						getTime = Long.parseLong(jsonObj.optString("get_time")) * 1000;
					} catch (Exception e) {
					}
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(getTime);
					// "expiry_time" is added as whole days in the device's default time zone; it
					// has no local catch, so a missing or non-numeric value throws and the outer
					// catch returns null for the whole list.
					cal.add(Calendar.DATE,
							Integer.parseInt(jsonObj.optString("expiry_time")));
					// The first 11 characters of the "yyyy-MM-dd HH:mm:ss" output are the date and
					// the space after it, so the stored text keeps that trailing space.
					item.setDate(sdf.format(cal.getTime()).substring(0, 11));
					list.add(item);
				}
				return list;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * CaseDocument fields hold order data: "id" in docName, "type_id" in mode, "title" in fileName
	 * and "member_avatar" in docType.
	 */
	public static List parseConsultOrders(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONObject data = json.optJSONObject("data");
			JSONArray jsonArray = data.optJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0) {
				List list = new ArrayList();
				JSONObject jsonObj = null; // 解析出来的json对象
				for (int i = 0; i < jsonArray.length(); i++) {
					CaseDocument item = new CaseDocument();
					jsonObj = jsonArray.optJSONObject(i);
					item.setDocName(jsonObj.optString("id"));
					// url first holds "pid" and is overwritten with the order id when "order_info"
					// is present, so its meaning depends on that object.
					item.setUrl(jsonObj.optString("pid"));
					item.setMode(jsonObj.optInt("type_id"));
					item.setFileName(jsonObj.optString("title"));
					item.setDocType(jsonObj.optString("member_avatar"));
					// 创建时间
					item.setFilePath(jsonObj.optString("creat_time"));
					JSONObject order_info = jsonObj.optJSONObject("order_info");
					if (order_info != null) {
						// 订单id
						item.setUrl(order_info.optString("id"));
						// "status" goes into pageIndex, "advice_type" into pageCount and
						// "order_no" into remark; amounts read with optDouble become NaN when
						// missing.
						item.setPageIndex(order_info.optInt("status"));
						item.setPageCount(order_info.optInt("advice_type"));
						// 应付金额
						item.setLongitude(order_info.optDouble("amount"));
						// 实付金额
						item.setLatitude(order_info.optDouble("real_amount"));
						item.setRemark(order_info.optString("order_no"));
					}
					list.add(item);
				}
				return list;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Orders reuse Lawyer fields: "advice_type" in level, "order_type" in score, "uid" in tag,
	 * "order_no" in avatar, "status" in years, "money" in distance, "law_type" in address,
	 * "service_type" in orderCount, "thirdname" in intro and "call_status" in status.
	 */
	public static List parseOrders(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONObject data = json.optJSONObject("data");
			JSONArray jsonArray = data.optJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0) {
				List list = new ArrayList();
				JSONObject jsonObj = null; // 解析出来的json对象
				for (int i = 0; i < jsonArray.length(); i++) {
					Lawyer item = new Lawyer();
					jsonObj = jsonArray.optJSONObject(i);
					item.setLevel(jsonObj.optInt("advice_type"));
					item.setScore(jsonObj.optInt("order_type"));
					item.setName(jsonObj.optString("id"));// 订单id
					item.setTag(jsonObj.optString("uid"));
					item.setAvatar(jsonObj.optString("order_no"));
					item.setYears(jsonObj.optInt("status"));
					item.setPhone(jsonObj.optString("createtime"));// 创建日期
					item.setRating(jsonObj.optDouble("amount"));// 订单应付款
					item.setPrice(jsonObj.optDouble("real_amount"));// 订单实付款
					// optDouble gives NaN for a missing or non-numeric value, so amounts here can
					// be NaN rather than 0.
					item.setDistance(jsonObj.optDouble("money"));
					item.setAddress(jsonObj.optString("law_type"));
					item.setOrderCount(jsonObj.optInt("service_type"));
					item.setIntro(jsonObj.optString("thirdname"));
					item.setCreateTime(jsonObj.optLong("service_time"));// 服务时间
					JSONObject jsonLawyer = jsonObj
							.optJSONObject("lawyer");
					if (jsonLawyer != null) {
						item.setCity(jsonLawyer.optString("realname"));// 真实姓名
					}
					// A missing "feedback_status" reads as 0, so only a present non-zero value
					// marks the item verified.
					if (jsonObj.optInt("feedback_status") == 0) {
						item.setVerified(false);
					} else {
						item.setVerified(true);
					}
					item.setStatus(jsonObj.optInt("call_status"));
					list.add(item);
				}
				return list;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Mixes two record kinds in one list of Lawyer objects, told apart by "order_type", which both
	 * branches store in score.
	 */
	public static List parseMixedOrders(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONObject data = json.optJSONObject("data");
			JSONArray jsonArray = data.optJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0) {
				List list = new ArrayList();
				JSONObject jsonObj = null; // 解析出来的json对象
				for (int i = 0; i < jsonArray.length(); i++) {
					Lawyer item = new Lawyer();
					jsonObj = jsonArray.optJSONObject(i);
					int orderType = jsonObj.optInt("order_type");
					// Type 1 uses exactly the mapping of parseOrders; a key change there needs the
					// same change here.
					if (orderType == 1) {
						item.setLevel(jsonObj.optInt("advice_type"));
						item.setScore(jsonObj.optInt("order_type"));
						item.setName(jsonObj.optString("id"));// 订单id
						item.setTag(jsonObj.optString("uid"));
						item.setAvatar(jsonObj.optString("order_no"));
						item.setYears(jsonObj.optInt("status"));
						item.setPhone(jsonObj.optString("createtime"));// 创建日期
						item.setRating(jsonObj.optDouble("amount"));// 订单应付款
						item.setPrice(jsonObj.optDouble("real_amount"));// 订单实付款
						item.setDistance(jsonObj.optDouble("money"));
						item.setAddress(jsonObj.optString("law_type"));
						item.setOrderCount(jsonObj.optInt("service_type"));
						item.setIntro(jsonObj.optString("thirdname"));
						item.setCreateTime(jsonObj.optLong("service_time"));// 服务时间
						JSONObject jsonLawyer = jsonObj
								.optJSONObject("lawyer");
						if (jsonLawyer != null) {
							item.setCity(jsonLawyer.optString("realname"));// 真实姓名
						}
						if (jsonObj.optInt("feedback_status") == 0) {
							item.setVerified(false);
						} else {
							item.setVerified(true);
						}
						item.setStatus(jsonObj.optInt("call_status"));
					} else {
						// Any other type, including a missing one read as 0, is a signing record:
						// "status" in years, "is_sign" in index, "create_time" in desc; the
						// order-only fields stay at the Lawyer defaults.
						item.setScore(jsonObj.optInt("order_type"));
						item.setName(jsonObj.optString("id"));
						item.setTitle(jsonObj.optString("title"));
						item.setSubtitle(jsonObj.optString("originator"));// 发起方
						item.setYears(jsonObj.optInt("status"));
						item.setIndex(jsonObj.optInt("is_sign"));
						item.setDesc(jsonObj.optString("create_time"));
					}
					list.add(item);
				}
				return list;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Builds one ContractInfo per entry of data.list; null when empty or on failure.
	 */
	public static List parseSignRecords(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONObject data = json.optJSONObject("data");
			JSONArray jsonArray = data.optJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0) {
				List list = new ArrayList();
				JSONObject jsonObj = null; // 解析出来的json对象
				for (int i = 0; i < jsonArray.length(); i++) {
					ContractInfo item = new ContractInfo();
					jsonObj = jsonArray.optJSONObject(i);
					item.setId(jsonObj.optString("id"));
					item.setTitle(jsonObj.optString("title"));
					item.setOriginator(jsonObj.optString("originator"));// 发起方
					item.setStatus(jsonObj.optInt("status"));
					item.setSign(jsonObj.optInt("is_sign"));
					item.setCreateTime(jsonObj.optString("create_time"));
					list.add(item);
				}
				return list;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Logs under the same tag as parseDiscussions, then requires "result" to be exactly "success";
	 * unlike parseDiscussions, an empty list gives null here.
	 */
	public static List parseLawyerOrders(String jsonStr) {
		CommonUtils.logDebug("parseDiscussion", jsonStr);
		try {
			JSONObject json = null;
			json = new JSONObject(jsonStr);
			String result = json.optString("result");
			if (result.equals("success")) {
				// 拿到数组
				JSONObject data = json.optJSONObject("data");
				JSONArray array = data.optJSONArray("list");
				if (array != null && array.length() > 0) {
					List list = new ArrayList();
					JSONObject jsonObj = null; // 解析出来的json对象
					for (int i = 0; i < array.length(); i++) {
						CaseRecord bean = new CaseRecord();
						jsonObj = array.optJSONObject(i);
						// Common fields go into CaseRecord setters of other names: "order_no" in
						// clientName, "feedback_status" in sequence, "createtime" in address,
						// "basic_money" in latitude, "reward_money" in longitude, "service_time1"
						// in timestamp and "call_status" in version.
						bean.setCaseNo(jsonObj.optString("id"));
						bean.setClientName(jsonObj.optString("order_no"));
						bean.setSequence(jsonObj.optInt("feedback_status"));
						bean.setAddress(jsonObj.optString("createtime"));
						bean.setLatitude(jsonObj.optDouble("basic_money"));
						bean.setLongitude(jsonObj.optDouble("reward_money"));
						bean.setTimestamp(jsonObj.optLong("service_time1"));
						bean.setVersion(jsonObj.optInt("call_status"));
						bean.setEmail(jsonObj.optString("uid"));// 用户id
						JSONObject jsonLawyer = jsonObj
								.optJSONObject("user_info");
						// User info is set before the switch so that advice types 1 and 3 can
						// overwrite it: "realname" in lawyerName, "avatar" in phone, "mobile" in
						// remark.
						if (jsonLawyer != null) {
							bean.setLawyerName(jsonLawyer.optString("realname"));
							bean.setPhone(jsonLawyer.optString("avatar"));
							bean.setRemark(jsonLawyer.optString("mobile"));
						}
						switch (jsonObj.optInt("advice_type")) {
						case 1:
							bean.setCourtName(jsonObj.optString("law_type"));
							bean.setTitle(jsonObj.optString("lang"));
							// When "is_pay_another" is non-zero the name and avatar are blanked
							// and remark switches from the user's mobile to "another_phone".
							if (jsonObj.optInt("is_pay_another") != 0) {
								bean.setLawyerName("");
								bean.setPhone("");
								bean.setRemark(jsonObj.optString("another_phone"));
							}
							break;
						case 2:
							// Type 2 adds "service_type" in type and "grab_status" in priority,
							// and the nested "order_detail" gives side in level, company in region
							// and law_type in count.
							bean.setType(jsonObj.optInt("service_type"));
							bean.setPriority(jsonObj.optInt("grab_status"));
							JSONObject jsonType = jsonObj.optJSONObject("order_detail");
							if (jsonType != null) {
								bean.setLevel(jsonType.optInt("side"));
								bean.setRegion(jsonType.optString("company"));
								bean.setCount(jsonType.optInt("law_type"));
							}
							break;
						case 3:
							// Type 3 replaces the user's realname with "username"; any other
							// advice type keeps only the common fields.
							bean.setLawyerName(jsonObj.optString("username"));
							bean.setStatus(jsonObj.optString("thirdname"));
							break;
						default:
							break;
						}
						list.add(bean);
					}
					return list;
				}
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Reads "reply_list" from the top level when "result" is exactly "success"; an empty array
	 * gives an empty list, while a missing one or invalid JSON gives null.
	 */
	public static List parseReplies(String jsonStr) {
		JSONObject json = null;
		try {
			json = new JSONObject(jsonStr);
			String result = json.optString("result");
			if (result.equals("success")) {
				// 拿到数组
				JSONArray array = json.getJSONArray("reply_list");
				List list = new ArrayList();
				for (int i = 0; i < array.length(); i++) {
					// 数组的子项
					JSONObject obj = array.getJSONObject(i);
					Reply bean = new Reply();
					bean.setAvatar(obj.optString("reply_avart"));// 头像
					bean.setCreateTime(obj.optString("creat_time"));// 时间
					bean.setContent(obj.optString("content"));// 回帖信息
					bean.setUsername(obj.optString("reply_username"));// 回帖名字
					list.add(bean);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static List parsePosts(String jsonStr) {
		JSONObject json = null;
		try {
			List list = new ArrayList();
			json = new JSONObject(jsonStr);
			String result = json.optString("result");
			// Accepts any "result" except "fail", including a missing one, so a body without
			// "result" still parses.
			if (!result.equals("fail")) {
				// A missing "list" ends the loop at once and the method returns an empty list, not
				// null.
				JSONArray array = json.optJSONArray("list");
				for (int i = 0; array != null && i < array.length(); i++) {
					// 数组的子项
					JSONObject obj = array.getJSONObject(i);
					DiscussionModel bean = new DiscussionModel();
					bean.setTypeId(obj.optString("groupid"));
					bean.setAvatar(obj.optString("avart"));
					bean.setUsername(obj.optString("username"));
					bean.setCreateTime(obj.optString("pcreat_time2"));
					bean.setTitle(obj.optString("ptitle"));
					bean.setContent(obj.optString("pcontent"));
					// The count is read as an int and turned to text, so a missing or non-numeric
					// count becomes "0".
					bean.setReplyNum(obj.optInt("replynum") + "");
					bean.setViewNumber(obj.optInt("pview_number"));
					bean.setId(obj.optString("postid"));
					bean.setUid(obj.optString("puid"));
					list.add(bean);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Pins every post whose "is_stick" is above 0, whatever the caller, and reads the post keys
	 * ("postid", "ptitle", "pcontent", "rcreat_time2", "pview_number") where parseDiscussions
	 * reads the plain ones.
	 */
	public static List parseStickyPosts(String jsonStr) {
		JSONObject json = null;
		try {
			json = new JSONObject(jsonStr);
			String result = json.optString("result");
			if (result.equals("success")) {
				// 拿到数组
				JSONArray array = json.getJSONArray("list");
				List list = new ArrayList();
				for (int i = 0; i < array.length(); i++) {
					// 数组的子项
					JSONObject obj = array.getJSONObject(i);
					DiscussionModel bean = new DiscussionModel();
					if(obj.optInt("is_stick")>0){
						bean.setStick(true);
					}else {
						bean.setStick(false);
					}
					bean.setId(obj.optString("postid"));
					bean.setTypeId(obj.optString("typeid"));
					bean.setTypeName(obj.optString("typename"));
					bean.setTopicId(obj.optString("topicid"));
					bean.setCreateTime(obj.optString("rcreat_time2"));
					bean.setTitle(obj.optString("ptitle"));
					bean.setContent(obj.optString("pcontent"));
					bean.setReplyNum(obj.optString("replynum"));
					bean.setUid(obj.optString("uid"));
					bean.setUsername(obj.optString("username"));
					bean.setAvatar(obj.optString("avart"));
					bean.setDescription(obj.optString("udescription"));
					bean.setViewNumber(obj.optInt("pview_number"));
					list.add(bean);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Wraps each "title" under data.list in a Tag; requires "result" to be "success" and returns
	 * null otherwise.
	 */
	public static List parseTitleList(String jsonStr) {
		JSONObject json = null;
		try {
			json = new JSONObject(jsonStr);
			String result = json.optString("result");
			if (result.equals("success")) {
				// 拿到数组
				JSONObject obj2 = json.optJSONObject("data");
				JSONArray array = obj2.getJSONArray("list");
				List list = new ArrayList();
				for (int i = 0; i < array.length(); i++) {
					// 数组的子项
					JSONObject obj = array.getJSONObject(i);
					Tag tag = new Tag();
					String name = obj.optString("title");
					tag.setName(name);
					list.add(tag);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static List parseChatMessages(String jsonStr) {
		JSONObject json = null;
		List<ChatMessage> list;
		try {
			list = new ArrayList();
			json = new JSONObject(jsonStr);
			// The current user's id is compared with each message's "uid", so a user must be
			// available from the application before this runs.
			UserInfo mUser = MyApplication.getInstance().getUser();
			JSONObject data = json.optJSONObject("data");
			// Without "data" the method returns an empty list; a "data" lacking "list" throws and
			// the method returns null.
			if (data != null) {
				JSONArray array = data.getJSONArray("list");
				// Walks the array from its last entry to its first, so the list comes out in
				// reverse of the server order: entries a, b, c become c, b, a.
				for (int i = array.length() - 1; i >= 0; i--) {
					ChatMessage bean = new ChatMessage();
					JSONObject obj = array.getJSONObject(i);
					String senderId = obj.optString("uid");
					// Both branches fill the same fields and differ only in the mine flag; type 2
					// marks an image message and adds "image_url".
					if (senderId.equals(mUser.getUserId())) {
						bean.setMine(true);
						bean.setId(obj.optString("id"));
						bean.setUid(senderId);// 用户id
						bean.setAvatar(obj.optString("avatar"));// 头像
						bean.setUsername(obj.optString("username"));// 用户名
						bean.setDateline(obj.optString("dateline"));// 时间戳
						bean.setCreateTime(obj.optString("create_time"));// 时间
						bean.setContent(obj.optString("content"));// 消息
						bean.setAddress(obj.optString("address"));// 地址
						if (obj.optInt("type") == 2) {// 图片消息
							bean.setImageUrl(obj.optString("image_url"));
							bean.setHasImage(true);
						}
					} else {
						bean.setMine(false);
						bean.setId(obj.optString("id"));
						bean.setUid(senderId);// 用户id
						bean.setAvatar(obj.optString("avatar"));// 头像
						bean.setUsername(obj.optString("username"));// 用户名
						bean.setDateline(obj.optString("dateline"));// 时间戳
						bean.setCreateTime(obj.optString("create_time"));// 时间
						bean.setContent(obj.optString("content"));// 消息
						bean.setAddress(obj.optString("address"));// 地址
						if (obj.optInt("type") == 2) {// 图片消息
							bean.setImageUrl(obj.optString("image_url"));
							bean.setHasImage(true);
						}
					}
					list.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * Builds one AmountRecord per entry with amount, remark and last update as strings; null when
	 * empty or on failure.
	 */
	public static List parseAmountRecords(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONObject data = json.optJSONObject("data");
			JSONArray jsonArray = data.optJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0) {
				List list = new ArrayList();
				JSONObject jsonObj = null; // 解析出来的json对象
				for (int i = 0; i < jsonArray.length(); i++) {
					AmountRecord item = new AmountRecord();
					jsonObj = jsonArray.optJSONObject(i);
					item.setAmount(jsonObj.optString("amount"));
					item.setRemark(jsonObj.optString("remark"));
					item.setLastUpdate(jsonObj.optString("lastupdate"));
					list.add(item);
				}
				return list;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Splits data.list into CategoryGroups of up to four entries each, so 10 entries give groups
	 * of 4, 4 and 2.
	 */
	public static List parseCategoryGroups(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONObject data = json.optJSONObject("data");
			JSONArray jsonArray = data.optJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0) {
				List list = new ArrayList();
				List list1 = null;
				CategoryGroup model1 = null;
				// 每组的个数
				int spanCount = 4;
				// 当前组已放入的个数,为0时新建一组
				int count = 0;
				for (int i = 0; i < jsonArray.length(); i++) {
					// A new group starts whenever count is back at 0, which is at the first entry
					// and after each group is closed.
					if (count == 0) {
						model1 = new CategoryGroup();
						list1 = model1.getItems();
					}
					CategoryGroup model2 = new CategoryGroup();
					JSONObject obj = jsonArray.optJSONObject(i);
					model2.setId(obj.optString("id"));
					model2.setGcid(obj.optString("gcid"));
					CommonUtils.logDebug("aaa", obj.optString("gcid"));
					model2.setTitle(obj.optString("title"));
					String image = obj.optString("image");
					if (!image.startsWith("http://")) {
						image = "https://api.example/files/"
								+ image;
					}
					model2.setImage(image);
					list1.add(model2);
					// A group closes when it reaches spanCount entries or when the last entry is
					// added, so a short trailing group is still emitted; for 10 entries, indexes 3
					// and 7 close at size 4 and index 9 closes at size 2.
					if (list1.size() != spanCount
							&& i != jsonArray.length() - 1) {
						count++;
					} else {
						model1.setItems(list1);
						list.add(model1);
						count = 0;
					}
				}
				return list;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}




	/**
	 * Reads names and ids from the "values" array of the first element of the top-level "data"
	 * array; other elements are not read.
	 */
	public static ArrayList parseNameValues(String jsonStr){
		ArrayList<CityItem> list = new ArrayList<>();
		MyApplication mApp = MyApplication.getInstance();
		List accountList = mApp.getAccountList();
		JSONObject json = null;
		try {
			json = new JSONObject(jsonStr);
			JSONArray dataArray = json.getJSONArray("data");
			JSONArray valuesArray = dataArray.getJSONObject(0).getJSONArray("values");
			for (int i = 0; i < valuesArray.length(); i++) {
				JSONObject jsonObj = valuesArray.getJSONObject(i);
				CityItem item = new CityItem();
				item.setName(jsonObj.optString("name"));
				item.setId(jsonObj.optString("id"));
				list.add(item);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		// On a JSONException the list is returned holding the entries read before the failure, so
		// the result is not null but may be partial or empty.
		return list;
	}

	/**
	 * Goods orders reuse CaseInfo fields; besides the labelled ones, "titleStr" goes in address,
	 * "order_address" in remark, "remark" in note and "gtype" in count.
	 */
	public static List parseGoodsOrders(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONObject data = json.optJSONObject("data");
			JSONArray jsonArray = data.optJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0) {
				List list = new ArrayList();
				JSONObject jsonObj = null; // 解析出来的json对象
				for (int i = 0; i < jsonArray.length(); i++) {
					CaseInfo item = new CaseInfo();
					jsonObj = jsonArray.optJSONObject(i);
					item.setLawyerName(jsonObj.optString("id"));//订单id
					item.setPhone(jsonObj.optString("goods_id"));//商品id
					item.setAvatarUrl(jsonObj.optString("title"));//商品名称
					item.setCity(jsonObj.optString("image")); //商品图片
					item.setPrice(jsonObj.optDouble("price")); //商品价格
					item.setAddress(jsonObj.optString("titleStr"));
					item.setStatus(jsonObj.optInt("number")); //商品数量
					item.setImageUrl(jsonObj.optString("spec_str")); //商品规格
					item.setRemark(jsonObj.optString("order_address"));
					item.setNote(jsonObj.optString("remark"));
					item.setCount(jsonObj.optInt("gtype"));
					item.setDate(jsonObj.optString("status"));//订单状态
					item.setCompany(jsonObj.optString("order_no"));//订单号
					item.setContent(jsonObj.optString("createtime"));//下单时间
					item.setDescription(jsonObj.optString("order_tel"));//联系方式
					item.setTitle(jsonObj.optString("order_name"));//联系人
					list.add(item);
				}
				return list;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Builds one GoodsItem per entry with id, title, price and image; a missing price reads as
	 * NaN, and an empty list or any exception gives null.
	 */
	public static List parseProducts(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONObject data = json.optJSONObject("data");
			JSONArray jsonArray = data.optJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0) {
				List list = new ArrayList();
				JSONObject jsonObj = null; // 解析出来的json对象
				for (int i = 0; i < jsonArray.length(); i++) {
					GoodsItem item = new GoodsItem();
					jsonObj = jsonArray.optJSONObject(i);
					item.setId(jsonObj.optString("id"));
					item.setTitle(jsonObj.optString("title"));
					item.setPrice(jsonObj.optDouble("price"));
					item.setImage(jsonObj.optString("image"));
					list.add(item);
				}
				return list;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}


}
