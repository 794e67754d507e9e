// Stands in for SweetAlertDialog (renamed, with the app's spellings of its setters): cn.pedant.SweetAlert.SweetAlertDialog.
package unnamed;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class MessageDialog extends SweetAlertDialog {

    public MessageDialog(Context context, int alertType) {
        super(context, alertType);
    }

    @Override
    public MessageDialog setTitleText(String text) {
        super.setTitleText(text);
        return this;
    }

    public MessageDialog setTitle(String text) {
        return setTitleText(text);
    }

    public MessageDialog withTitle(String text) {
        return setTitleText(text);
    }

    @Override
    public MessageDialog setContentText(String text) {
        super.setContentText(text);
        return this;
    }

    public MessageDialog setMessage(String text) {
        return setContentText(text);
    }

    public MessageDialog withMessage(String text) {
        return setContentText(text);
    }

    @Override
    public MessageDialog setConfirmText(String text) {
        super.setConfirmText(text);
        return this;
    }

    public MessageDialog setPositiveText(String text) {
        return setConfirmText(text);
    }

    public MessageDialog setPositiveButton(String text) {
        return setConfirmText(text);
    }

    @Override
    public MessageDialog setCancelText(String text) {
        super.setCancelText(text);
        return this;
    }

    public MessageDialog setNegativeText(String text) {
        return setCancelText(text);
    }

    public MessageDialog setNegativeButton(String text) {
        return setCancelText(text);
    }

    public MessageDialog setConfirmClickListener(ButtonListener listener) {
        super.setConfirmClickListener(bridge(listener));
        return this;
    }

    public MessageDialog setPositiveListener(ButtonListener listener) {
        return setConfirmClickListener(listener);
    }

    public MessageDialog setCancelClickListener(ButtonListener listener) {
        super.setCancelClickListener(bridge(listener));
        return this;
    }

    public MessageDialog setNegativeListener(ButtonListener listener) {
        return setCancelClickListener(listener);
    }

    @Override
    public MessageDialog showCancelButton(boolean isShow) {
        super.showCancelButton(isShow);
        return this;
    }

    // Dialog.setCancelable(boolean) returns void; this is the chainable spelling
    public MessageDialog withCancelable(boolean flag) {
        setCancelable(flag);
        return this;
    }

    public void close() {
        dismiss();
    }

    public void closeDialog() {
        dismiss();
    }

    public void dismissDialog() {
        dismiss();
    }

    private static OnSweetClickListener bridge(final ButtonListener listener) {
        return new OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {
                listener.onClick((MessageDialog) dialog);
            }
        };
    }

    // SweetAlertDialog.OnSweetClickListener; the app implements it as onClick or onButtonClick
    public interface ButtonListener {
        default void onClick(MessageDialog dialog) {
            onButtonClick(dialog);
        }

        default void onButtonClick(MessageDialog dialog) {
        }
    }
}
