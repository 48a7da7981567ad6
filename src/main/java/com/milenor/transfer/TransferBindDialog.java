/*
 * A dialog that cannot be cancelled, with a transfer-code input and a bind button whose clicks the
 * caller handles. The one-argument constructor inflates the layout and finds both views, and
 * onCreate only attaches that layout. The two-argument constructor on its own leaves contentView,
 * bindButton and codeInput null, so only the one-argument form gives a usable dialog.
 */
package com.milenor.transfer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class TransferBindDialog extends Dialog {
    
    private Button bindButton;
    private View contentView;
    private EditText codeInput;
    private Context context;

    public TransferBindDialog(Context context) {
        this(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        this.context = context;
        setCancelable(false);
        // Inflated in the constructor rather than in onCreate, so setBindClickListener and
        // getTransferCode work before show() is called.
        contentView = LayoutInflater.from(context).inflate(getResourceId("kf_transfer_bind_dialog", "layout"), null);
        bindButton = (Button) contentView.findViewById(getResourceId("kf_bind_transfer_code", "id"));
        codeInput = (EditText) contentView.findViewById(getResourceId("kf_input_transfer_code", "id"));
    }

    public TransferBindDialog(Context context, int themeResId) {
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

    public void setBindClickListener(View.OnClickListener listener) {
        // Does nothing when the button wasn't found or the listener is null, so passing null never
        // clears an existing listener.
        if (bindButton != null && listener != null) {
            bindButton.setOnClickListener(listener);
        }
    }

    public int getBindButtonId() {
        return bindButton.getId();
    }

    public String getTransferCode() {
        // Trimmed, so "  AB12 " yields "AB12" and input of only spaces yields an empty string.
        return codeInput.getText().toString().trim();
    }
}
