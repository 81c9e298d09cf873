/*
 * Builds a reply bar for a discussion post: an edit box, buttons and a paged emoji panel, inflated
 * from discussioncontent_reply. The constructor wires click, touch, text and page listeners, then
 * loads the emoji list from the application and splits it into 28-item pages. Each page is a
 * seven-column GridView inside a ViewPager with dot indicators. Callers set the post id and,
 * optionally, a reply target whose "@name:" prefix is put in the edit box. submitReply checks the
 * text and posts a forum_reply request whose result goes to uploadCallback. Static helpers start
 * the gallery or camera for a result on the host activity.
 */
package com.dalralio.lawyerapp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.BannerPagerAdapter;
import com.dalralio.lawyerapp.adapter.EmojiAdapter;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ReplyLayout extends LinearLayout{

	/**
	 * Static, so every instance shares it, and each loadEmojiList overwrites it.
	 */
	private static int pageCount = 0;
	/**
	 * The column count of each emoji grid; 28 items per page fill four rows.
	 */
	private static final int COLUMN = 7;

	Context context;

	private ViewPager contentPager;
	private LinearLayout pointLayout;

	private BannerPagerAdapter pagerAdapter;
	private ImageView bqButton,findImageButton;
	String replyUserId = "";
	String replyUserName = "";

	TextView replyToView;
	RelativeLayout moreLayout;
	RelativeLayout bqLayout;
	
	RelativeLayout imageLayout;
	EditText replyEdit;

	String imageDir = AppConfig.cacheDir + "/"; 

	private List pageViews = new ArrayList();
	ImageView[] dotIndicators;
	
	private LayoutParams gridLayoutParams =null;
	
	int pageIndex = 0;
	List pageGroups = new ArrayList();
	private List pageAdapters = new ArrayList();
	
	private String postId;
	private String quoteText = "";
	private String topicText = "";

	/**
	 * -1 means no item is selected; clearReplyTarget resets it to this value.
	 */
	private int selectedPosition = -1;
	private ImageView imageButton;

	private int contentType = 1;

	private int maxLines = 2;

	private String draft = "";
	private String cameraPath = "";
	private List emojiList;
	
	String formWho = "";

	public ReplyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Java runs the listener field initializers below after super() and before this body, so
		// they are already set when they are registered here.
		this.context = context;
		// Inflate Layout
		LayoutInflater.from(context).inflate(R.layout.discussioncontent_reply, this, true);

		bqButton = (ImageView) findViewById(R.id.reply_bq);
		findImageButton = (ImageView) findViewById(R.id.reply_findimg);
		imageButton = (ImageView)findViewById(R.id.reply_img);
		
		replyEdit = (EditText)findViewById(R.id.replymsg);
		replyToView = (TextView)findViewById(R.id.toreply);
		moreLayout = (RelativeLayout)findViewById(R.id.replylayout_more);
		bqLayout = (RelativeLayout) findViewById(R.id.bq_layout);

		imageLayout = (RelativeLayout)findViewById(R.id.replyimg_layout);
		
		bqButton.setOnClickListener(clickListener);
		findImageButton.setOnClickListener(clickListener);
		replyToView.setOnClickListener(clickListener);
		imageButton.setOnClickListener(clickListener);
		replyEdit.addTextChangedListener(textWatcher);
		replyEdit.setOnTouchListener(touchListener);
		pointLayout = (LinearLayout) findViewById(R.id.pointlayout);

		contentPager = (ViewPager) findViewById(R.id.content_pager);

		pagerAdapter = new BannerPagerAdapter(this.context, pageViews);
		contentPager.setAdapter(pagerAdapter);
		contentPager.setOnPageChangeListener(pageChangeListener);
		
		// Must come after the pager adapter is set, since buildEmojiPages adds views to pageViews
		// and notifies that adapter.
		loadEmojiList();
	}
	
	private OnTouchListener touchListener = new ReplyTouchListener(this);

	private TextWatcher textWatcher = new ReplyTextWatcher(this);

	private AdapterView.OnItemClickListener itemClickListener = new EmojiItemClickListener(this);


	private ViewPager.OnPageChangeListener pageChangeListener = new EmojiPageChangeListener(this);

	private static final int TAKE_PHOTO = 12;
	private static final int CHOOSE_PICTURE = 11;

	/**
	 * The context must be an Activity; the pick result returns to its onActivityResult with
	 * request code CHOOSE_PICTURE (11).
	 */
	public static void startImagePick(Context context) {
	    Intent intent = new Intent(Intent.ACTION_PICK,
	            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    ((Activity)context).startActivityForResult(intent, CHOOSE_PICTURE);
	}
	
	public static void startCamera(Context context, Uri uri) {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The camera writes the photo to the given uri; the result comes back with request code
        // TAKE_PHOTO (12).
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        ((Activity)context).startActivityForResult(intent, TAKE_PHOTO);
	}
	private void sendForumReply(String postid, String content, int index, String imgName) {
		RequestParams p = ApiClient.createParams("forum_reply");
		
		// User type "0" is sent as utype 1, and any other type as utype 2.
		if (MyApplication.getInstance().getUser().getUserType().equals("0")) {
			p.put("utype", "1");
		} else {
			p.put("utype", "2");
		}
		
		p.put("token", MyApplication.getInstance().getUser().getToken());
		p.put("post_id", postid);
		// Sends the edit box text as typed, including any "@name:" prefix.
		p.put("content", replyEdit.getText().toString());
		
		ApiClient.sendRequest("https://api.example/index.php", 99, p, uploadCallback);
	}
	private ApiCallback uploadCallback = new ReplyRequestCallback(this);

	/**
	 * get the emoji for special page
	 * @param pageIndex which page
	 */
	private List getPageEmojis(int pageIndex) {
		// Example: with 30 emojis, page 1 starts at 28 and its end of 56 is cut to 30, so it holds
		// two items.
		int start = pageIndex * 28;
		int end = start + 28;
		if (end > emojiList.size()) {
			end = emojiList.size();
		}

		List page = new ArrayList();
		// Copies the items into a new list instead of keeping the subList view.
		page.addAll(emojiList.subList(start, end));
		return page;
	}

	/**
	 * send the reply
	 */
	final void submitReply() {
		CommonUtils.hideKeyboard(context, replyToView);

		// Checks the text with the reply prefix removed, so a box holding only "@name:" counts as
		// empty.
		if (getReplyContent().equals("") || getReplyContent().length() <= 0) {// 没有内容
			CommonUtils.showShortToast(context, context.getString(R.string.topiccontent_empty_string));
			return;
		}

		moreLayout.setVisibility(View.GONE);
		// The request is sent only while the draft is empty.
		if (getDraft().equals("")) {
			CommonUtils.showLoadingDialog(context, context.getString(R.string.wait));
			sendForumReply(getPostId(), getReplyContent(), contentType, "");
		}
	}

	private String getReplyContent() {
		// Without a reply target the text is used as is; otherwise the "@name:" prefix is removed,
		// so "@user:hi" becomes "hi".
		if (replyUserId.equals("") && replyUserName.equals("")) {
			return replyEdit.getText().toString();
		} else {
			final String replaceText = "@" + replyUserName + ":";
			return replyEdit.getText().toString().replace(replaceText, "");
		}
	}

	private OnClickListener clickListener = new ReplyClickListener(this);

	private void loadEmojiList() {
		emojiList = MyApplication.getInstance().getAccountList();

		// A null list leaves the panel without pages or dots.
		if (emojiList != null) {
			int pageSize = 28;
			if (emojiList.size() <= pageSize) {
				pageCount = 1;
			} else {
				// Rounds up so a partial last page is kept: 57 emojis give ceil(57 / 28.0) = 3
				// pages.
				pageCount = (int) Math.ceil(emojiList.size() / (double) pageSize);
			}

			for (int index = 0; index < pageCount; index++) {
				List page = getPageEmojis(index);
				pageGroups.add(page);
			}

			buildEmojiPages();
		}
	}

	private void buildEmojiPages() {
		for (int index = 0; index < pageGroups.size(); index++) {
			GridView grid = new GridView(context);
			grid.setNumColumns(COLUMN);// 设置每行列数
			grid.setBackgroundColor(0);
			grid.setHorizontalSpacing(CommonUtils.dpToPx(context, 10.0F));
			grid.setVerticalSpacing(CommonUtils.dpToPx(context, 15.0F));
			grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

			grid.setCacheColorHint(0);
			grid.setPadding(5, 0, 5, 0);
			grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			grid.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			grid.setGravity(Gravity.CENTER);

			EmojiAdapter emojiAdapter = new EmojiAdapter(context, (List) pageGroups.get(index));
			grid.setAdapter(emojiAdapter);
			// All the grids share one item listener.
			grid.setOnItemClickListener(itemClickListener);

			pageAdapters.add(emojiAdapter);
			pageViews.add(grid);
		}

		// One dot per page, with the first selected to match the pager's starting page.
		dotIndicators = CommonUtils.addIndicatorDots(pointLayout, pageViews.size(), context, gridLayoutParams);
		CommonUtils.selectOvalDot(0, dotIndicators);
		pagerAdapter.notifyDataSetChanged();

	}

	/**
	 * This constructor inflates nothing, so every view field stays null and the methods that touch
	 * the edit box or panels need the two-argument constructor.
	 */
	public ReplyLayout(Context context) {
		super(context);
	}

	public String getPostId() {
		return postId;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public void showPicturePicker(Context context, final String filename){

		final Dialog dialog = new Dialog(context, R.style.custom_dialog);
		dialog.setContentView(R.layout.dialog_select_pricture);
		dialog.setCanceledOnTouchOutside(true);

		Button btnCamera = (Button) dialog.findViewById(R.id.btn_locationImg);
		Button btnAlbum = (Button) dialog.findViewById(R.id.btn_photo);

		btnCamera.setOnClickListener(new ClearDraftListener(this, context, dialog));
		btnAlbum.setOnClickListener(new OpenFileListener(this, filename, context, dialog));
		dialog.show();
	}

	public void setReplyUserId(String userId){
		replyUserId = userId;
	}

	public void clearReplyTarget(){
		// Acts only when a target is set; clearing the name also empties the edit box.
		if (!replyUserId.equals("") || !replyUserName.equals("")){

			setReplyUserId("");
			setReplyUserName("");
			setSelectedPosition(-1);
		}
	}

	public void setReplyUserName(String userName){
		// An empty name clears the text; a real name replaces the whole text with "@name:" and
		// hides the more panel.
		if (userName.equals("")){
			replyUserName = "";
			replyEdit.setText("");
		}else{
			replyUserName = userName;
			replyEdit.setText("@" + userName + ":");
			if (moreLayout.getVisibility() == View.VISIBLE){
				moreLayout.setVisibility(View.GONE);
			}
		}
	}

	public String getDraft() {
		return draft;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getCameraPath() {
		return cameraPath;
	}

	public void setCameraPath(String cameraPath) {
		Log.e("", "设置--SetCameraPath--" + cameraPath);
		this.cameraPath = cameraPath;
	}



	public void setFormWho(String formWho) {
		this.formWho = formWho;
	}
	
	
}
