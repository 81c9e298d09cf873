/*
 * Shows a grid of lawyer services, each cell an icon with a label, and opens the matching screen
 * when a cell is tapped. onCreate first copies the parallel icon and name arrays into two lists,
 * then passes them to the grid adapter, and the cell position picks the screen to launch.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.ServeGridAdapter2;
import com.dalralio.lawyerapp.widget.TopBarView;

import java.util.ArrayList;

public class LawyerServeActivity extends BaseActivity implements OnItemClickListener{
	private GridView grid;
	TopBarView top_view;
	
	/**
	 * Parallel raw lists: setData adds to both in the same loop, so the same index pairs an icon
	 * with its label.
	 */
	private ArrayList mInt = new ArrayList();
	private ArrayList mString = new ArrayList();
	
	/**
	 * Nine icons for nine names; the last two cells repeat an icon and have empty labels. setData
	 * loops over icon.length, so iconName must be at least as long.
	 */
	private int[] icon = { R.drawable.lushi_ixon_yuetan, R.drawable.lushi_ixon_tanpan,
			R.drawable.lushi_ixon_hetong,R.drawable.lushi_ixon_wenshu,R.drawable.lushi_ixon_wenjian,
			R.drawable.lushi_ixon_lsh, R.drawable.lushi_ixon_daibiao, R.drawable.lushi_ixon_daibiao, R.drawable.lushi_ixon_daibiao};
	private String[] iconName = { "律师约谈", "商务谈判", "电子合同","代写文书", "审核文书", "代发律师函", "律师代表","",""};


	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == top_view.getIv_left()) {
				finishActivity();
			}
		}
	};


	private void initView() {
		top_view = (TopBarView) findViewById(R.id.top_view);
		top_view.setTitle(getString(R.string.lawyer_serve));
		top_view.getIv_left().setOnClickListener(click);
		grid=(GridView)findViewById(R.id.grid);
		grid.setAdapter(new ServeGridAdapter2(this, mString,
				mInt));  
		grid.setOnItemClickListener(this);
	}

	private void setData() {
		for (int i = 0; i < icon.length; i++) {
			mInt.add(icon[i]);
			mString.add(iconName[i]);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyer_serve);
		// setData runs before initView so the lists handed to the adapter are already filled.
		setData();
		initView();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
			// Positions 0 to 6 each open one screen; taps on positions 7 and 8, the blank cells,
			// do nothing.
			switch (position) {
			case 0:
				ActivityLauncher.startLawyerTalk(this);
				break;
			case 1:
				ActivityLauncher.startLawyerCommNego(this);
				break;
			case 2:
				ActivityLauncher.startElectronicContract(this);
				break;
			case 3:
				ActivityLauncher.startLawyerWriteFile(this);
				break;
			case 4:
				ActivityLauncher.startLawyerAuditFile(this);
				break;
			case 5:
				ActivityLauncher.startLawyerLetter(this);
				break;
			case 6:
				ActivityLauncher.startLawyerRepresent(this);
				break;
			}
	}

}
