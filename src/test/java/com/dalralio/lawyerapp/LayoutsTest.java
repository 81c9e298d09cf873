/*
 * Inflates layouts through the classes that use them and checks what they show. PlayTypeAdapter
 * rows mark the read notice as selected. On the sign page, TopBarView shows the title and
 * LoadTipView shows failure text and a retry that calls back. MyTextView loads its font from the
 * textface attribute. Each test gets its own plain Activity from the field initialiser as context.
 */
package com.dalralio.lawyerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.lawyerapp.adapter.PlayTypeAdapter;
import com.dalralio.lawyerapp.model.Notice;
import com.dalralio.lawyerapp.widget.LoadTipView;
import com.dalralio.lawyerapp.widget.MyTextView;
import com.dalralio.lawyerapp.widget.TopBarView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Layouts inflated by the classes that use them: a list item, a page with its widgets, a view with an asset font. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Only content and read are set: the test expects content as the row name and read to choose
	 * the selection icon.
	 */
	private static Notice notice(String content, boolean read) {
		Notice n = new Notice();
		n.setContent(content);
		n.setRead(read);
		return n;
	}

	@Test
	public void listItemShowsNameAndSelectionIcon() {
		// Row 0 is read and row 1 is not, so the two getView calls cover both icons.
		PlayTypeAdapter adapter = new PlayTypeAdapter(activity, Arrays.asList(notice("支付宝", true), notice("微信", false)));
		FrameLayout parent = new FrameLayout(activity);
		View chosen = adapter.getView(0, null, parent);
		View other = adapter.getView(1, null, parent);
		assertEquals("支付宝", ((TextView) chosen.findViewById(R.id.tv_name)).getText().toString());
		// Compares the resource id the drawable was created from, since Drawable instances
		// themselves can't be compared.
		assertEquals(R.drawable.shop_xz_yes, shadowOf(((ImageView) chosen.findViewById(R.id.iv_xz)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.shop_xz_no, shadowOf(((ImageView) other.findViewById(R.id.iv_xz)).getDrawable()).getCreatedFromResId());
		// INVISIBLE rather than GONE, so the unread row's icon keeps its space.
		assertEquals(View.INVISIBLE, other.findViewById(R.id.iv_icon).getVisibility());
	}

	@Test
	public void pageTitleAndLoadTipWithRetry() {
		View page = LayoutInflater.from(activity).inflate(R.layout.sign, null);
		TopBarView top = (TopBarView) page.findViewById(R.id.top_view);
		top.setTitle(activity.getString(R.string.my_sign));
		assertEquals("我的签名", top.getTv_tital().getText().toString());

		PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.pull_lv);
		LoadTipView tip = (LoadTipView) page.findViewById(R.id.loadView);
		// One-element array so the lambda can count calls; lambdas may capture only effectively
		// final locals.
		final int[] reloads = {0};
		// Linking the list lets the tip hide it while showing the failure: after showLoadFailed
		// the list is INVISIBLE.
		tip.setRelevanceView(list);
		tip.setCanLoadAgain(true);
		tip.setEmptyCanPullRefresh(false);
		tip.setLoadViewCallback(() -> reloads[0]++);
		tip.showLoadFailed();
		TextView text = (TextView) tip.findViewById(R.id.tv_tip);
		assertEquals(activity.getString(R.string.get_data_fail), text.getText().toString());
		assertEquals(View.INVISIBLE, list.getVisibility());

		// One click must run the callback exactly once and switch the tip back to its loading text
		// with the spinner visible.
		tip.findViewById(R.id.load_again_view).performClick();
		assertEquals(1, reloads[0]);
		assertEquals(activity.getString(R.string.loading), text.getText().toString());
		assertEquals(View.VISIBLE, tip.findViewById(R.id.iv_loading).getVisibility());
	}

	@Test
	public void textViewLoadsTheFontNamedByTypeface1() {
		// The attribute holds a string resource reference, which MyTextView resolves to the font
		// to load.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.textface, "@string/typeface1").build();
		MyTextView view = new MyTextView(activity, attrs);
		assertNotNull(view.getTypeface());
		// The attribute path and a direct loadTypeface call with the same resource must give equal
		// typefaces.
		assertEquals(view.getTypeface(), view.loadTypeface(R.string.typeface1));
	}
}
