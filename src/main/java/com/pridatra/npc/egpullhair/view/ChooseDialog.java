/*
 * Shows an action sheet with two choices and a cancel button that cannot be dismissed any other
 * way. It reports the tapped button to an OnIndexChangeListener as an index: 1 for the first, 2
 * for the second and 0 for cancel. The dialog always dismisses itself before the listener runs.
 */
package com.pridatra.npc.egpullhair.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solmelix.view.impl.OnIndexChangeListener;
import com.pridatra.npc.egpullhair.R;

public class ChooseDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView firstButton;
    private TextView secondButton;
    /**
     * Optional; when it is null, a tap still dismisses the dialog but reports nothing.
     */
    private OnIndexChangeListener itemClickListener;

    public ChooseDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Only the three buttons registered in onCreate send clicks here.
        switch (v.getId()) {
            case R.id.first_button:
                dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onIndexChanged(1);
                }
                break;
            case R.id.second_button:
                dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onIndexChanged(2);
                }
                break;
            case R.id.cancel_button:
                dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onIndexChanged(0);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_choice_dialog);

        firstButton = findViewById(R.id.first_button);
        secondButton = findViewById(R.id.second_button);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        // Outside touches and back are both disabled, so the dialog closes only through its three
        // buttons, and every close reports an index.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * The field is read only at click time, so it may be set before or after show.
     */
    public void setOnItemClickListener(OnIndexChangeListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
