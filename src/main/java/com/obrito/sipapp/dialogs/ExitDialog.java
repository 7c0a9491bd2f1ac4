/*
 * Shows a confirm-exit alert whose two buttons share one handler.
 */
package com.obrito.sipapp.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * 退出确认对话框：确定 / 取消 both reach the listener with their button.
 */
public class ExitDialog {

    private final Context context;
    private DialogInterface.OnClickListener listener = null;

    public ExitDialog(Context context) {
        this.context = context;
    }

    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        // Both buttons dismiss first, then forward the click; which is BUTTON_POSITIVE for 确定 and
        // BUTTON_NEGATIVE for 取消, and the listener tells them apart by it.
        DialogInterface.OnClickListener onClick = (d, which) -> {
            d.dismiss();
            // The listener is read at click time, so one set after showDialog still gets the
            // click; with none set, a button only closes the dialog.
            if (listener != null) {
                listener.onClick(d, which);
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("确定要退出程序吗？")
                .setPositiveButton("确定", onClick)
                .setNegativeButton("取消", onClick)
                .create();
        dialog.show();
    }
}
