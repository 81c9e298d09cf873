/*
 * Three-page introduction pager with a dot indicator under it. MyScrollLayout reports page changes
 * through OnViewChange, which repaints the dots and records the current page. Tapping a dot snaps
 * the layout to that page. The "come" image shows only on the last page.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.widget.MyScrollLayout;
import com.dalralio.lawyerapp.widget.ViewChangeListener;

public class IntroduceActivity extends Activity implements View.OnClickListener,
        ViewChangeListener {
    private MyScrollLayout mScrollLayout;
    /**
     * Fixed at three dots. init and change both loop over exactly three.
     */
    private ImageView[] ivs = new ImageView[3];
    private ImageView come;

    private int mViewCount;
    private int mCurSel;

    /**
     * Resets every dot to the unselected image, then highlights the one for the given page. "come"
     * is visible only for page 2, and any other value changes nothing.
     */
    private void change(int which) {
        switch (which) {
            case 0:
                for (int i = 0; i < 3; i++) {
                    ivs[i].setImageResource(R.drawable.icon_yuan_wu);
                }
                ivs[0].setImageResource(R.drawable.icon_yuan);
                come.setVisibility(View.INVISIBLE);
                return;
            case 1:
                for (int i = 0; i < 3; i++) {
                    ivs[i].setImageResource(R.drawable.icon_yuan_wu);
                }
                ivs[1].setImageResource(R.drawable.icon_yuan);
                come.setVisibility(View.INVISIBLE);
                return;
            case 2:
                for (int i = 0; i < 3; i++) {
                    ivs[i].setImageResource(R.drawable.icon_yuan_wu);
                }
                ivs[2].setImageResource(R.drawable.icon_yuan);
                come.setVisibility(View.VISIBLE);
                return;
        }
    }

    private void init() {
        mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
        // The page count is read from the layout's children and bounds the index check in
        // setCurPoint.
        mViewCount = mScrollLayout.getChildCount();
        mCurSel = 0;
        mScrollLayout.setViewChangeListener(this);

        come = (ImageView) findViewById(R.id.come);

        ivs[0] = (ImageView) findViewById(R.id.tv_dot1);
        ivs[1] = (ImageView) findViewById(R.id.tv_dot2);
        ivs[2] = (ImageView) findViewById(R.id.tv_dot3);
        for (int i = 0; i < 3; i++) {
            ivs[i].setOnClickListener(this);
            // The tag stores the dot's page index as an Integer, which onClick unboxes.
            ivs[i].setTag(i);
        }
    }

    private void setCurPoint(int index) {
        // Ignores indexes outside 0..mViewCount-1 and repeats of the current page.
        if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
            return;
        }
        mCurSel = index;
    }

    @Override
    public void OnViewChange(int view) {
        change(view);
        setCurPoint(view);
    }

    @Override
    public void onClick(View v) {
        // Relies on the Integer tag set in init. A view without one would fail this cast.
        int pos = (Integer) (v.getTag());
        setCurPoint(pos);
        mScrollLayout.snapToScreen(pos);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.introduce);
        init();
        System.out.println("onCreate");
    }
}
