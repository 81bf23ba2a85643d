// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout.header.ClassicsHeader): the
// classic text header: an arrow that turns when the pull is far enough, a progress spinner while
// refreshing, the state text and the time of the last refresh. It is a ViewGroup, so callers can
// add views of their own into it (getView()).
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClassicsHeader extends LinearLayout implements RefreshHeader {

    public static String REFRESH_HEADER_PULLING = "下拉可以刷新";
    public static String REFRESH_HEADER_REFRESHING = "正在刷新...";
    public static String REFRESH_HEADER_RELEASE = "释放立即刷新";
    public static String REFRESH_HEADER_FINISH = "刷新完成";
    public static String REFRESH_HEADER_UPDATE = "上次更新 M-d HH:mm";

    private final TextView arrowView;
    private final ProgressBar progressView;
    private final TextView titleText;
    private final TextView lastUpdateText;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = dp(10);
        setPadding(0, pad, 0, pad);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);

        arrowView = new TextView(context);
        arrowView.setText("\u2193");
        arrowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        arrowView.setTextColor(Color.GRAY);
        row.addView(arrowView, new LayoutParams(dp(20), LayoutParams.WRAP_CONTENT));

        progressView = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressView.setVisibility(GONE);
        row.addView(progressView, new LayoutParams(dp(20), dp(20)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(dp(20), 0, 0, 0);
        titleText = new TextView(context);
        titleText.setText(REFRESH_HEADER_PULLING);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleText.setTextColor(0xff666666);
        texts.addView(titleText);
        lastUpdateText = new TextView(context);
        lastUpdateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        lastUpdateText.setTextColor(0xff7c7c7c);
        // This line stays hidden until the first refresh ends, and the time is never saved,
        // whereas the library's ClassicsHeader keeps its last update time in SharedPreferences
        // across launches.
        lastUpdateText.setVisibility(GONE);
        texts.addView(lastUpdateText);
        row.addView(texts);

        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height) {
    }

    @Override
    public void onHorizontalDrag(float percentX) {
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            case None:
            case PullDownToRefresh:
                titleText.setText(REFRESH_HEADER_PULLING);
                arrowView.setVisibility(VISIBLE);
                arrowView.animate().rotation(0);
                progressView.setVisibility(GONE);
                break;
            case ReleaseToRefresh:
                titleText.setText(REFRESH_HEADER_RELEASE);
                arrowView.animate().rotation(180);
                break;
            case Refreshing:
                titleText.setText(REFRESH_HEADER_REFRESHING);
                arrowView.setVisibility(GONE);
                progressView.setVisibility(VISIBLE);
                break;
            case RefreshFinish:
                titleText.setText(REFRESH_HEADER_FINISH);
                progressView.setVisibility(GONE);
                lastUpdateText.setText(new SimpleDateFormat(REFRESH_HEADER_UPDATE, Locale.getDefault()).format(new Date()));
                lastUpdateText.setVisibility(VISIBLE);
                break;
        }
    }
}
