/*
 * Builds a centred loading dialog in its constructor: a frame animation sits on a semi-transparent
 * panel, and a message view starts hidden. Because the views are built there, they are ready as
 * soon as the dialog object exists.
 */
package com.pridatra.npc.egpullhair.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatra.npc.egpullhair.R;

public class LoadingDialog extends Dialog {
    Context context;

    private AnimationDrawable animation;

    public LoadingDialog(Context context) {
        // The plain constructor uses a default theme.
        this(context, R.style.PandaNpcLib_Dialog_NoBackgroup);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.layout_loadingdialog);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        this.context = context;

        messageView = findViewById(R.id.loadmessage);
        messageView.setVisibility(View.GONE);

        LinearLayout linearLayout = findViewById(R.id.popview);
        // Alpha runs from 0 to 255, so 210 leaves the panel background about 82 percent opaque.
        linearLayout.getBackground().setAlpha(210);

        final ImageView loadingbar = findViewById(R.id.loadingbar);
        // The ImageView's drawable must be an AnimationDrawable, or this cast throws.
        animation = (AnimationDrawable) loadingbar.getDrawable();
        ViewTreeObserver viewTreeObserver = loadingbar.getViewTreeObserver();
        // Starting on pre-draw means the animation begins once the view is about to be drawn.
        // start is called on every pre-draw pass, and returning true lets each draw go ahead.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                animation.start();
                return true;
            }
        });
        // Outside touches do not close it, but back still cancels, since cancelable is left at its
        // default.
        setCanceledOnTouchOutside(false);
    }

    TextView messageView;

    public void hideMessage(Object tag) {
        // Checked for null before hiding; the view is otherwise set in the constructor.
        if (messageView != null) {
            messageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void cancel() {
        super.cancel();

    }

    @Override
    public void dismiss() {
        super.dismiss();

    }
}
