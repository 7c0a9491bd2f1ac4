/*
 * A call panel view that inflates the calling_monitor2 layout into itself and shows whether a call
 * is going out or coming in. Clicks on its two buttons go to a Callback: the first button calls
 * onAnswer and the second calls onHangup. If no callback is set, clicks are ignored.
 */
package com.obrito.sipapp.ui.sip;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obrito.sipapp.R;

public class CallingMonitor extends LinearLayout implements View.OnClickListener {
    private TextView mType;
    private TextView mInfo;
    private Button mConnect;
    private Button mHangup;
    private String queryName = "";

    public CallingMonitor(Context context) {
        this(context, null);
    }

    public CallingMonitor(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the child views exist as soon as the object is built and the
     * other methods can use them safely.
     */
    public CallingMonitor(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void requestFocusView() {
        mConnect.requestFocus();
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * GONE, rather than INVISIBLE, also frees the button's space in the layout, so the hangup
     * button can take up the row.
     */
    public void setConnectVisibility(boolean isVis) {
        mConnect.setVisibility(isVis ? View.VISIBLE : View.GONE);
    }

    private void init() {
        // inflate attaches the layout to this view, so the findViewById calls below search the
        // children that were just inflated.
        inflate(getContext(), R.layout.calling_monitor2, this);
        mType = findViewById(R.id.calling_monitor_textView);
        mInfo = findViewById(R.id.calling_monitor_textView2);
        mConnect = findViewById(R.id.calling_monitor_button);
        mHangup = findViewById(R.id.calling_monitor_button2);

        mConnect.setOnClickListener(this);
        mHangup.setOnClickListener(this);
    }

    public String getQueryName() {
        return queryName;
    }

    /**
     * When isReady2Call is true, the outgoing text is shown with calOutCode; otherwise the
     * incoming text is shown with inComingName, and the other string is not used. Either value is
     * wrapped in a red font tag before Html.fromHtml parses it.
     */
    public void setText(boolean isReady2Call, String calOutCode, String inComingName) {
        if (isReady2Call) {
            mType.setText(getContext().getString(R.string.calling_monitor_call_out));
            Spanned spanned = Html.fromHtml("等待<font color=\"#ff0000\">" + calOutCode + "</font>的应答");
            mInfo.setText(spanned);
        } else {
            mType.setText(getContext().getString(R.string.calling_monitor_in_coming_call));
            Spanned spanned = Html.fromHtml("来自<font color=\"#ff0000\">" + inComingName + "</font>的呼叫");
            mInfo.setText(spanned);
        }
    }

    public Callback mCallback;

    @Override
    public void onClick(View view) {
        if (mCallback == null) {
            return;
        }
        // Buttons are matched by view id, so any other view that uses this listener is ignored.
        switch (view.getId()) {
            case R.id.calling_monitor_button:
                mCallback.onAnswer();
                break;
            case R.id.calling_monitor_button2:
                mCallback.onHangup();
                break;
        }
    }

    public interface Callback {
        void onAnswer();

        void onHangup();
    }
}
