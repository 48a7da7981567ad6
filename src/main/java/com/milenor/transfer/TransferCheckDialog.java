/*
 * A dialog that cannot be cancelled and offers two actions the caller handles: requesting a
 * transfer code and binding one. Only the one-argument constructor inflates the layout and finds
 * the buttons; onCreate just attaches that layout. Callers can register one listener for both
 * buttons and tell the clicks apart by comparing the clicked view's id with getCodeButtonId and
 * getBindButtonId.
 */
package com.milenor.transfer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class TransferCheckDialog extends Dialog {

    private Context context;
    private View contentView;
    private Button bindButton, codeButton;

    public TransferCheckDialog(Context context) {
        this(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        this.context = context;
        setCancelable(false);
        // Inflating here, not in onCreate, lets listeners be set and ids read before the dialog is
        // shown.
        contentView = LayoutInflater.from(this.context).inflate(getResourceId("kf_transfer_check_dialog", "layout"), null);
        codeButton = (Button)contentView.findViewById(getResourceId("kf_get_transfer_code", "id"));
        // Uses the same id name as TransferBindDialog's bind button, but it is found in this
        // dialog's own layout.
        bindButton = (Button)contentView.findViewById(getResourceId("kf_bind_transfer_code", "id"));
    }

    public TransferCheckDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }

    private int getResourceId(String id, String type) {
        return context.getResources().getIdentifier(id, type, context.getPackageName());
    }

    public void setCodeClickListener(View.OnClickListener listener) {
        // Ignored when the button is missing or the listener is null.
        if (codeButton != null && listener != null) {
            codeButton.setOnClickListener(listener);
        }
    }

    public void setBindClickListener(View.OnClickListener listener) {
        if (bindButton != null && listener != null) {
            bindButton.setOnClickListener(listener);
        }
    }

    /**
     * The two ids must differ from each other and from other views that share the listener, or
     * clicks go to the wrong branch.
     */
    public int getCodeButtonId() {
        return codeButton.getId();
    }

    public int getBindButtonId() {
        return bindButton.getId();
    }
}
