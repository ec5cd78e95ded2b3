/*
 * Wraps InputMethodManager to hide, show, toggle or query the soft keyboard for an activity or
 * dialog. The hide methods use the window token of the currently focused view and do nothing when
 * nothing has focus.
 */
package com.mp3.freedownload.musicdownloader.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {

    public static void hideKeyboard(Activity context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The focus check comes first because getCurrentFocus() can be null, and its token is
        // needed for the hide call.
        if (imm.isActive() && context.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static void hideKeyboardAndClearFocus(Activity context, View focusView) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && context.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
        }
        // Focus is cleared even when no hide happened, so focusView must not be null.
        focusView.clearFocus();
    }

    public static void showKeyboard(Activity context, View focusView) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not explicitly made by the user.
        imm.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isKeyboardActive(Activity context, View focusView) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Reports whether the input method is active for focusView, which is not the same as
        // whether the keyboard is visible.
        return imm.isActive(focusView);
    }

    /**
     * 隐藏对话框里的虚拟键盘
     */
    public static void hideDialogKeyboard(Dialog dialog) {

        // A null dialog is ignored, but the dialog's window is assumed to exist.
        if (dialog == null) {
            return;
        }

        int soft_input_mode = dialog.getWindow().getAttributes().softInputMode;
        // Compares the whole softInputMode field, so a hidden state combined with an adjust flag
        // does not match and the hide still runs.
        if (soft_input_mode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            View view = dialog.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) dialog.getContext().getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

    }

    /**
     * Uses the decor view's token, so this works without a focused view. HIDE_NOT_ALWAYS is the
     * hide flag passed to the toggle.
     */
    public static void toggleKeyboard(Activity context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
