/*
 * Builds and shows a centred, full-width popup that lists string options as tappable rows, with an
 * optional cancel button. showAlertPopup inflates pw_alert and adds one row per option to
 * options_panel. It then fills or hides cancel_panel, configures and shows the PopupWindow over
 * parent, and hands the window to PopupWindowHelper. Every tap handler dismisses the popup first
 * and only then calls the listener, so the listener always runs with the window already closed.
 */
package com.gartetor.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chaoxing.core.util.PopupWindowHelper;
import com.gartetor.core.R;
import com.gartetor.util.DimenUtils;
import com.gartetor.util.StringUtils2;

import java.util.List;

public class AlertPopupMenu {

    /**
     * options must be non-null because its size is read directly; an empty list gives a popup with
     * no option rows. listener may be null, in which case taps only dismiss. Nothing is returned,
     * so the outcome reaches the caller only through listener.
     */
    public void showAlertPopup(final Context context, View parent, List<String> options, String negativeText, final OptionSelectListener listener) {
        final PopupWindow popupWindow = new PopupWindow();
        final LayoutInflater inflater = LayoutInflater.from(context);
        View menuView = inflater.inflate(R.layout.pw_alert, null);
        LinearLayout optionsPanel = (LinearLayout) menuView.findViewById(R.id.options_panel);
        // Each option gets its own LinearLayout wrapper so the 16dp top margin applies per row;
        // three options stack three wrappers, each spaced 16dp below the one above.
        for (int i = 0; i < options.size(); ++i) {
            LinearLayout optionContainer = new LinearLayout(context);
            LinearLayout.LayoutParams optionContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            optionContainerParams.topMargin = DimenUtils.dip2px(context, 16f);
            optionContainer.setLayoutParams(optionContainerParams);
            // Captured as final so each click handler reports the text of its own row rather than
            // depending on the loop index.
            final String optionText = options.get(i);
            TextView optionView = new TextView(context);
            optionView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = DimenUtils.dip2px(context, 12f);
            optionView.setPadding(padding, padding, padding, padding);
            optionView.setGravity(Gravity.CENTER);
            optionView.setBackgroundResource(R.drawable.sl_menu_item);
            optionView.setTextColor(context.getResources().getColor(android.R.color.black));
            optionView.setTextSize(16);
            optionView.setText(optionText);
            optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onOptionSelected(optionText);
                    }
                }
            });
            optionContainer.addView(optionView);
            optionsPanel.addView(optionContainer);
        }

        LinearLayout cancelPanel = (LinearLayout) menuView.findViewById(R.id.cancel_panel);
        // When StringUtils2.isEmpty reports negativeText empty, the whole cancel panel is hidden
        // and no button calls onCancel, though a tap on viewContainer still does.
        if (StringUtils2.isEmpty(negativeText)) {
            cancelPanel.setVisibility(View.GONE);
        }
        else {
            TextView cancel = (TextView) cancelPanel.findViewById(R.id.btn_cancel);
            cancel.setText(negativeText);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }

        popupWindow.setContentView(menuView);
        // Full width and content height, so the popup grows with the number of option rows.
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        ColorDrawable cd = new ColorDrawable(0x00000000);
        // A fully transparent background drawable, so only the inflated layout's own visuals show.
        // Any dismissal that does not come through the tap handlers here reaches no listener
        // method, since no dismiss listener is set.
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.popup_window);
        View viewContainer = menuView.findViewById(R.id.viewContainer);
        // Taps on viewContainer count as a cancel, exactly like the cancel button, and report
        // onCancel.
        viewContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        // Registered with the shared PopupWindowHelper instance only after the window is shown.
        PopupWindowHelper.getInstance().addPopupWindow(popupWindow);
    }

    /**
     * Outcome callback: onOptionSelected receives the exact string taken from the options list,
     * and onCancel fires for the cancel button or a tap on viewContainer.
     */
    public interface OptionSelectListener {
        void onOptionSelected(String option);
        void onCancel();
    }
}
