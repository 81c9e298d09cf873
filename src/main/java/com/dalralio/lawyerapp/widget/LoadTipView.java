/*
 * Shows a tip panel in a loading, message, icon or load-failed state, inflated from
 * loading_layout, and switches an optional related content view along with it. Each show method
 * makes the panel visible, sets the related view visible or invisible from emptyCanPullRefresh
 * (always invisible while loading), and picks which of progress bar, icon and retry link appear.
 * hide makes the related view visible again. Set the flags and the related view before calling the
 * show methods that read them.
 */
package com.dalralio.lawyerapp.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.callback.ReloadCallback;

/**
 * 加载或重新加载提示
 * 
 */
public class LoadTipView extends RelativeLayout {

	private TextView				tipText; // 提示文本
	private ProgressBar			progressBar;
	private LinearLayout		loadAgainView;
	private TextView				loadAgainText;
	private ImageView				noDataImage; // 空数据提示图标
	// 相关视图：根据是否显示LoadTipView控制该视图，在此是获取数据失败/无数据提醒，与LoadTipView是互斥的，故需该属性
	private View						relevanceView;
	/**
	 * Stored for the retry listener that setLoadViewCallback creates with this view.
	 */
	ReloadCallback			loadViewCallback;
	private Context					context;

	/**
	 * Read by showTip, showTipWithIcon and showLoadFailed, which show the retry link when true and
	 * leave its visibility unchanged when false.
	 */
	private boolean			canLoadAgain		= false;	// 是否可以重新加载
	/**
	 * When true, the related view stays visible behind a tip; when false, it is made invisible.
	 */
	private boolean			emptyCanPullRefresh	= true;	// 空数据是否可以刷新

	public LoadTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Attaching with attachToRoot true makes the layout's views children of this panel, so the
		// findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.loading_layout, this, true);
		tipText = (TextView) findViewById(R.id.tv_tip);
		progressBar = (ProgressBar) findViewById(R.id.iv_loading);
		noDataImage = (ImageView) findViewById(R.id.iv_nodata);
		loadAgainView = (LinearLayout) findViewById(R.id.load_again_view);
		// The retry link starts hidden until a show method reveals it.
		loadAgainView.setVisibility(View.GONE);
		loadAgainText = (TextView) findViewById(R.id.tv_load_again);
		loadAgainText.setTextColor(getResources().getColor(R.color.app_maincolor));
		// setFlags replaces all of the paint's flags with the underline flag alone.
		loadAgainText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	/**
	 * 隐藏错误提示
	 */
	public void hide() {
		this.setVisibility(View.GONE);
		// Only turns the related view back on; hide never hides it.
		if (relevanceView != null && relevanceView.getVisibility() != View.VISIBLE) {
			relevanceView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 显示错误提示信息
	 */
	public void showTip(String message) {
		this.setVisibility(View.VISIBLE);
		if (relevanceView != null) {
			if (emptyCanPullRefresh) {
				relevanceView.setVisibility(View.VISIBLE);
			} else {
				relevanceView.setVisibility(View.INVISIBLE);
			}
		}

		if (canLoadAgain) {
			loadAgainView.setVisibility(View.VISIBLE);
		}
		noDataImage.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		tipText.setText(message);
	}

	/**
	 * 显示错误提示信息
	 * 
	 * @param message
	 * @param resId
	 */
	public void showTipWithIcon(String message, int resId) {
		this.setVisibility(View.VISIBLE);
		if (relevanceView != null) {
			if (emptyCanPullRefresh) {
				relevanceView.setVisibility(View.VISIBLE);
			} else {
				relevanceView.setVisibility(View.INVISIBLE);
			}
		}

		if (canLoadAgain) {
			loadAgainView.setVisibility(View.VISIBLE);
		}
		// A resId of 0 means no icon; any other id is set as the image's background, not its
		// source.
		if (resId != 0) {
			noDataImage.setVisibility(View.VISIBLE);
			noDataImage.setBackgroundResource(resId);
		} else {
			noDataImage.setVisibility(View.GONE);
		}
		progressBar.setVisibility(View.GONE);
		tipText.setText(message);
	}

	/**
	 * 显示动画
	 */
	public void showLoading() {
		this.setVisibility(View.VISIBLE);
		if (relevanceView != null) {
			// Related content is always hidden while loading, whatever emptyCanPullRefresh says.
			relevanceView.setVisibility(View.INVISIBLE);
		}
		noDataImage.setVisibility(View.GONE);
		loadAgainView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		tipText.setText(context.getString(R.string.loading));
	}

	/**
	 * 显示: message<br>
	 * 如果需要加载，使用setLoadViewCallback，
	 * 
	 * @param message
	 */
	public void showMessage(String message) {
		this.setVisibility(View.VISIBLE);
		if (relevanceView != null) {
			if (emptyCanPullRefresh) {
				relevanceView.setVisibility(View.VISIBLE);
			} else {
				relevanceView.setVisibility(View.INVISIBLE);
			}
		}
		noDataImage.setVisibility(View.GONE);
		// Always hides the retry link, even when canLoadAgain is true.
		loadAgainView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		tipText.setText(message);
	}

	/**
	 * 显示
	 * @param message 提示内容
	 * @param resId 背景图
	 */
	@SuppressLint("NewApi") public void showMessageWithIcon(String message, int resId) {
		this.setVisibility(View.VISIBLE);
		if (relevanceView != null) {
			if (emptyCanPullRefresh) {
				relevanceView.setVisibility(View.VISIBLE);
			} else {
				relevanceView.setVisibility(View.INVISIBLE);
			}
		}
		if (resId != 0) {
			noDataImage.setVisibility(View.VISIBLE);
			// setBackground needs API level 16, which the NewApi suppression covers.
			noDataImage.setBackground(getResources().getDrawable(resId));
		} else {
			noDataImage.setVisibility(View.GONE);
		}
		loadAgainView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		tipText.setText(message);
	}

	/**
	 * 显示加载失败
	 */
	public void showLoadFailed() {
		this.setVisibility(View.VISIBLE);
		if (relevanceView != null) {
			if (emptyCanPullRefresh) {
				relevanceView.setVisibility(View.VISIBLE);
			} else {
				relevanceView.setVisibility(View.INVISIBLE);
			}
		}
		if (canLoadAgain) {
			loadAgainView.setVisibility(View.VISIBLE);
		}
		noDataImage.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		// The text comes from the get_data_fail string resource.
		tipText.setText(context.getString(R.string.get_data_fail));
	}

	/**
	 * 设置控件是否可以重新获取数据，默认不可以
	 * 
	 * @param canLoadAgain
	 */
	public void setCanLoadAgain(boolean canLoadAgain) {
		this.canLoadAgain = canLoadAgain;
	}

	/**
	 * 设置空数据是否可以下拉
	 * 
	 * @param emptyCanPullRefresh
	 */
	public void setEmptyCanPullRefresh(boolean emptyCanPullRefresh) {
		this.emptyCanPullRefresh = emptyCanPullRefresh;
	}

	/**
	 * 设置重新加载回调
	 * 
	 * @param loadViewCallback
	 */
	public void setLoadViewCallback(ReloadCallback loadViewCallback) {
		this.loadViewCallback = loadViewCallback;
		// Each call installs a new click listener bound to this view; passing null still installs
		// one.
		loadAgainView.setOnClickListener(new LoadTipRetryListener(this));
	}

	/**
	 * 设置关联视图
	 * 
	 * @param relevanceView
	 */
	public void setRelevanceView(View relevanceView) {
		// Takes effect at the next show or hide call; this call does not change the view's
		// visibility.
		this.relevanceView = relevanceView;
	}
}
