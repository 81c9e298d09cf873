/*
 * Lets the user pick a city from a server-supplied list grouped by letter and returns the choice
 * to the caller. onCreate builds the views and a floating letter overlay, then requests the list.
 * The response is sorted so the "GPS" group comes first and shown through ListAdapter, whose
 * constructor also fills the shared alphaIndexer and sections used by the side letter bar.
 * Touching a letter scrolls to that group and flashes the overlay for 1.5 seconds. Tapping a city
 * returns it with result code 102 and saves it in the "fm_load" preferences.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.CityItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.widget.LetterChangeListener;
import com.dalralio.lawyerapp.widget.LoadTipView;
import com.dalralio.lawyerapp.widget.MyLetterListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: ChoiceCityActivity
 * @Description: 选择城市
 */

public class ChoiceCityActivity extends BaseActivity {
	private Context context;
	ImageView iv_back;
	LoadTipView loadView;
	ListView personList;
	BaseAdapter adapter;

	OverlayThread overlayThread;
	Handler handler;
	// 城市列表
	ArrayList allCity_lists;
	// A-Z 列表
	HashMap alphaIndexer;
	// 显示字母
	TextView overlay;
	/**
	 * Indexed by list position and the same length as the list; only the first position of each
	 * group holds the group name, and every other slot is null.
	 */
	String[] sections;
	/**
	 * Orders items by group name, with the "GPS" group always first; e.g. groups "B", "GPS", "A"
	 * sort to GPS, A, B.
	 */
	Comparator<CityItem> comparator = new Comparator<CityItem>() {

         @Override
         public int compare(CityItem lhs, CityItem rhs) {
        	 String lindex = lhs.getGroup();
        	 String rindex = rhs.getGroup();
        	 if(lindex.equals("GPS"))
        		 return rindex.equals("GPS") ? 0 : -1;
        	 if(rindex.equals("GPS"))
        		 return 1;
             return lindex.compareTo(rindex);
         }
     };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choicecityactivity);
		// initView has to run before showLoading because it is what assigns loadView.
		initView();
		loadView.showLoading();
		getCityList();
	}

	/**
	 * The overlay was added straight to the WindowManager rather than to this layout, so it has to
	 * be removed here or the window would outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
		super.onDestroy();
	}
	
	private void getCityList() {
		// The current user's access token goes in the query string, and tag 143 sends the reply to
		// the city-list branch of httpListener.
		String url = "https://api.open.qingting.fm/v6/media/categories/5?access_token="+MyApplication.getInstance().getUser().getAccessToken();
		ApiClient.sendRequest(url, 143, new RequestParams(), httpListener);
	}

	private void initOverlay() {
        LayoutInflater inflater = LayoutInflater.from(this);
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        // The overlay is wrap-sized and neither touchable nor focusable, so touches pass through
        // to the list beneath; it starts invisible.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
        		WindowManager.LayoutParams.WRAP_CONTENT,
        		WindowManager.LayoutParams.WRAP_CONTENT,
        		WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        wm.addView(overlay, lp);
	}
	
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(viewClick);
		personList = (ListView) this
				.findViewById(R.id.list_view);
		allCity_lists = new ArrayList();
		alphaIndexer = new HashMap();
		// Built on the UI thread, so the delayed OverlayThread runs there and may touch the
		// overlay view.
		handler = new Handler();
		overlayThread = new OverlayThread(this);
		personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				// getItemId returns the position, so id indexes allCity_lists directly; it is the
				// same list the adapter holds.
				intent.putExtra("cityName", ((CityItem) allCity_lists.get((int) id)).getName());
				intent.putExtra("cityId", ((CityItem) allCity_lists.get((int) id)).getId());
				// The caller reads result code 102 along with the "cityName" and "cityId" extras.
				setResult(102, intent);
				SharedPreferences sp=getSharedPreferences("fm_load",MODE_PRIVATE);
				SharedPreferences.Editor editor=sp.edit();
				editor.putString("name", ((CityItem) allCity_lists.get((int) id)).getName());
				editor.putString("id", ((CityItem) allCity_lists.get((int) id)).getId());
				// commit writes synchronously, so the saved city is in place before the activity
				// finishes.
				editor.commit();
				finishActivity();
			}
		});
		// 给ListView设置adpter
		personList.setAdapter(adapter);
		((MyLetterListView) findViewById(R.id.letter_list)).setOnTouchingLetterChangedListener(new LetterListViewListener(this));
		
		initOverlay();
		
		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(false);
		loadView.setRelevanceView(personList);
	}

	private View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == iv_back.getId()) { // 返回
				finishActivity();
			} 
		}
	};

	/**
	 * Bound to allCity_lists after each response; its constructor also rebuilds the outer
	 * alphaIndexer and sections used by LetterListViewListener.
	 */
	public class ListAdapter extends BaseAdapter {
		final int VIEW_TYPE = 3;
		private LayoutInflater inflater;
		private List list;
		private String strregional = "";

		public ListAdapter(ChoiceCityActivity ChoiceCityActivity, Context context, List list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			alphaIndexer = new HashMap();
			sections = new String[list.size()];
			// Each position whose group differs from the one before starts a group; e.g. groups
			// [GPS, A, A, B] give alphaIndexer {GPS:0, A:1, B:3} and sections [GPS, A, null, B].
			// Position 0 is compared with " ", so it always starts a group.
			for (int i = 0; i < list.size(); i++) {
				// 当前分组
				String currentStr = ((CityItem) list.get(i)).getGroup();
				// 上一个分组 如果不存在为" "
				String previousStr = (i - 1) >= 0 ? ((CityItem) list.get(i - 1))
						.getGroup() : " ";
				if (!previousStr.equals(currentStr)) {
					String name = ((CityItem) list.get(i)).getGroup();
					alphaIndexer.put(name, i);
					// sections 中存放每个分组第一项位置上的分组名
					sections[i] = name;
				}
			}
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Maps position 0 to type 2, position 1 to type 1 and every other position to type 0, all
		 * below the VIEW_TYPE count of 3.
		 */
		public int getItemViewType(int position) {
			int ret = 0;
			switch (position) {
			case 0:
				ret = 2;
				break;
			case 1:
				ret = 1;
				break;
			}
			return ret;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.select_city_item2, null);
				holder = new ViewHolder(this);
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A header shows the item's letter at position 0 and wherever the group changes from
			// the previous item; otherwise it is hidden with GONE.
			holder.name.setText(((CityItem) list.get(position)).getName());
			// 分组的第一项显示字母
			if (position == 0) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(((CityItem) list.get(position)).getLetter());
			} else {
				if (position > 0) {
					boolean b = (((CityItem) list.get(position)).getGroup()
							.equals(((CityItem) list.get(position - 1))
									.getGroup()));
					if (b) {
						holder.alpha.setVisibility(View.GONE);
					} else {
						holder.alpha.setVisibility(View.VISIBLE);
						holder.alpha.setText(((CityItem) list.get(position)).getLetter());
					}
				}
			}
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

	}

	class ViewHolder {
		final ListAdapter adapter;
		TextView alpha;
		TextView name;

		ViewHolder(ListAdapter listAdapter) {
			adapter = listAdapter;
		}
	}


	/**
	 * 
	 * @ClassName: LetterListViewListener
	 * @Description: 触摸a-z响应事件
	 */
	private class LetterListViewListener implements LetterChangeListener {

		final ChoiceCityActivity activity;

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no group in the current list are ignored, so the list does not move and
			// the overlay stays as it is.
			if (alphaIndexer.get(s) != null) {
				int position = (Integer) alphaIndexer.get(s);
				personList.setSelection(position);
				// position is the first index of a group, so sections holds that group's name here
				// and is never null.
				String letter=sections[position];
				overlay.setText(letter);
				if(letter.equals("GPS"))
				{
					
            	   // "GPS" is longer than a single letter, so it is drawn at 30sp instead of 70sp
            	   // to fit the overlay.
            	   overlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            	   
				}else
				{
					overlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 70);
				}
         
				overlay.setVisibility(View.VISIBLE);
				// Removing the pending hide before posting a new one restarts the 1.5 second timer
				// on each letter change.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}

		private LetterListViewListener(ChoiceCityActivity outer) {
			super();
			activity = outer;
		}

	}

	/**
	 * 设置overlay不可见
	 */
	private class OverlayThread implements Runnable {
		/**
		 * A Runnable posted on the handler, not a separate thread; it hides the overlay.
		 */
		final ChoiceCityActivity activity;

		@Override
		public void run() {
			activity.overlay.setVisibility(View.GONE);
		}

		OverlayThread(ChoiceCityActivity outer) {
			super();
			activity = outer;
		}
	}
	
	private ApiCallback httpListener = new ApiCallback() {
		@Override
		public void onComplete(String content, int tag) {
			if (143 == tag) {
				CommonUtils.logDebug("aaa", content);
				// The list is cleared even when parsing yields null or nothing, so a bad reply
				// leaves the empty-list message in place of earlier data.
				List cityList = JsonParser.parseNameValues(content);
		
				allCity_lists.clear();
				if (cityList != null && cityList.size() > 0) {
					allCity_lists.addAll(cityList);
					 Collections.sort(allCity_lists, comparator);
				}
				// 实例化自定义的adpter
				adapter = new ListAdapter(ChoiceCityActivity.this,ChoiceCityActivity.this, allCity_lists);
				// 给ListView设置adpter
				personList.setAdapter(adapter);
				if (allCity_lists.size() == 0) {
					loadView.showMessage(getString(R.string.city_list_empty));
				} else {
					loadView.hide();
				}
			}
		}
		
		@Override
		public void onError(Exception error, int tag) {
			// The load view shows failure only for the city request, but the toast is shown for
			// any tag: not_network for ApiErrorException and link_fall for everything else.
			if (143 == tag) { // 请求城市列表
				loadView.showLoadFailed();
			}
			if (error instanceof ApiErrorException) { // 判断网络状态
				CommonUtils.showShortToast(ChoiceCityActivity.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(ChoiceCityActivity.this, getString(R.string.link_fall));
			}
		}
		
		public void onCancel() {
		}
	};
}
