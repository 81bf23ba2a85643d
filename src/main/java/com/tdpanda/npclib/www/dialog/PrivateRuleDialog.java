package com.tdpanda.npclib.www.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

/**
 * First-run consent to the user agreement and the privacy policy. The map gives the two documents' addresses
 * (key "PrivateRule_Key_user_1": the privacy policy, "PrivateRule_Key_user_2": the user agreement); each is a
 * link in the text that opens the page. The user must pick one of the two buttons: back and outside taps do
 * not close the dialog. "同意" (agree) closes it and calls the listener set with setOkOnLinstener, "不同意"
 * (disagree) closes it and calls the one set with setCacleOnLinstener.
 */
public class PrivateRuleDialog extends Dialog implements View.OnClickListener {

    private static final String KEY_PRIVACY_POLICY = "PrivateRule_Key_user_1";
    private static final String KEY_USER_AGREEMENT = "PrivateRule_Key_user_2";

    private final Map<String, String> ruleUrls;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    private Button ok;

    public PrivateRuleDialog(Context context, Map<String, String> ruleUrls) {
        super(context);
        this.ruleUrls = ruleUrls;
        setTitle("用户协议与隐私政策");
        setCancelable(false);
    }

    public void setOkOnLinstener(View.OnClickListener listener) {
        this.okListener = listener;
    }

    public void setCacleOnLinstener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        SpannableStringBuilder text = new SpannableStringBuilder("在您使用前，请仔细阅读");
        appendLink(text, "《用户协议》", ruleUrls.get(KEY_USER_AGREEMENT));
        text.append("和");
        appendLink(text, "《隐私政策》", ruleUrls.get(KEY_PRIVACY_POLICY));
        text.append("。点击“同意”即表示您已阅读并同意上述协议；点击“不同意”将退出应用。");
        TextView message = new TextView(context);
        message.setText(text);
        message.setMovementMethod(LinkMovementMethod.getInstance());

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(message);
        root.addView(button("不同意"));
        ok = button("同意");
        root.addView(ok);
        setContentView(root);
    }

    private Button button(String label) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        (v == ok ? okListener : cancelListener).onClick(v);
    }

    private void appendLink(SpannableStringBuilder text, String label, final String url) {
        int start = text.length();
        text.append(label);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
