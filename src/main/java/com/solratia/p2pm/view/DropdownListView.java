/*
 * The header is added as the list's first row and hidden by a negative top padding equal to its
 * height. A drag start is recorded only while the list sits at its top. Half the finger distance
 * then becomes header padding while state moves through DONE, PULL, RELEASE and REFRESHING. In
 * REFRESHING the header stays fully shown and drags are ignored until onRefreshCompleteHeader is
 * called.
 */
package com.solratia.p2pm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with a pull-down header: pulling down at the top and releasing past the header's
 * height calls OnRefreshListenerHeader.onRefresh(); onRefreshCompleteHeader() hides it again.
 */
public class DropdownListView extends ListView {

	public interface OnRefreshListenerHeader {
		void onRefresh();
	}

	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private LinearLayout header;

	private ProgressBar progress;

	private TextView tip;

	private int headerHeight;

	private int state = DONE;

	/**
	 * -1 marks that no drag start has been recorded.
	 */
	private float startY = -1;

	private OnRefreshListenerHeader listener;

	public DropdownListView(Context context) {
		super(context);
		init(context);
	}

	public DropdownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 50dp rounded to pixels; at density 2.0 this is 100 px.
		headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);
		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.HORIZONTAL);
		header.setGravity(Gravity.CENTER);
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.GONE);
		header.addView(progress);
		tip = new TextView(context);
		tip.setGravity(Gravity.CENTER_VERTICAL);
		tip.setPadding(headerHeight / 5, 0, 0, 0);
		header.addView(tip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, headerHeight));
		// Passing false makes the header row unselectable and unclickable.
		addHeaderView(header, null, false);
		// A top padding of minus the full height collapses the header to zero visible height.
		setHeaderPadding(-headerHeight);
		setTip();
	}

	public void setOnRefreshListenerHead(OnRefreshListenerHeader listener) {
		this.listener = listener;
	}

	/** Ends the refresh and hides the header. */
	public void onRefreshCompleteHeader() {
		state = DONE;
		setHeaderPadding(-headerHeight);
		setTip();
	}

	private void setHeaderPadding(int top) {
		header.setPadding(0, top, 0, 0);
	}

	private void setTip() {
		progress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == REFRESHING) {
			tip.setText("正在加载...");
		} else if (state == RELEASE) {
			tip.setText("松开加载更多");
		} else {
			tip.setText("下拉加载更多");
		}
	}

	private boolean atTop() {
		// True when the header row is first and its top is not above the list padding. An empty
		// list also counts as at the top.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING) {
				break;
			}
			if (startY < 0 && atTop()) {
				startY = ev.getY();
			}
			if (startY >= 0) {
				// Halving adds resistance. Example: with headerHeight 100, a 300 px drag gives dy
				// 150, which means RELEASE and a padding of 50.
				int dy = (int) ((ev.getY() - startY) / 2);
				if (dy > 0) {
					state = dy >= headerHeight ? RELEASE : PULL;
					setHeaderPadding(dy - headerHeight);
					setTip();
					// setSelection(0) keeps the header in view while its padding grows. Returning
					// true stops ListView from scrolling during the pull.
					setSelection(0);
					return true;
				} else if (state != DONE) {
					// Moving back above the start point hides the header again.
					onRefreshCompleteHeader();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		// CANCEL is handled like UP, so a cancelled gesture that passed the threshold still starts
		// a refresh.
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == RELEASE) {
				state = REFRESHING;
				setHeaderPadding(0);
				setTip();
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (state == PULL) {
				onRefreshCompleteHeader();
			}
			break;
		}
		// super still gets every event it is reached with, so taps and normal scrolling keep
		// working.
		return super.onTouchEvent(ev);
	}
}
