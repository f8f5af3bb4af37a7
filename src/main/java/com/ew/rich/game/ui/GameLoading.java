/*
 * Provides a full-screen loading dialog that cannot be cancelled, with an optional text line under
 * the spinner. Builder.create sets the game_loading layout, under the game_loading_style theme,
 * before calling setContent, because setContent looks up its text view in that layout. The same
 * setContent lets a dialog already shown change its text.
 */
package com.ew.rich.game.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bbgamekr.srm.google.R;
import com.ew.rich.game.util.StringUtils;

/**
 * 菊花加载有阴影层
 * 
 * 1、show()后，会遮挡整个屏幕，只有在dismiss()后，才能够露出后面的UI
 */
public class GameLoading extends Dialog {

    public GameLoading(Activity context) {
        super(context);
    }

    public GameLoading(Activity context, int themeResId) {
        super(context, themeResId);
    }

    protected GameLoading(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /** Shows the text under the spinner, or hides it when there is none. */
    public void setContent(String content) {
        // Needs the game_loading layout set as content first, as create does; on a dialog built
        // directly by a constructor the lookup finds no view.
        TextView msgView = findViewById(R.id.game_loading_msg);
        if (!StringUtils.isEmpty(content)) {
            msgView.setText(content);
            msgView.setVisibility(View.VISIBLE);
        } else {
            msgView.setVisibility(View.GONE);
        }
    }

    /**
     * 建造者
     *
     */
    public static class Builder {

        private Activity activity;
        private String content;

        public Builder(Activity act) {
            this.activity = act;
        }

        public Builder setContent(String msg) {
            this.content = msg;
            return this;
        }

        public GameLoading create() {

            final GameLoading dialog = new GameLoading(activity, R.style.game_loading_style);

            View view = LayoutInflater.from(activity).inflate(R.layout.game_loading, null, false);
            dialog.setContentView(view);
            dialog.setContent(content);
            // Neither outside touches nor back close it; only dismiss() does.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            return dialog;
        }
    }
}
