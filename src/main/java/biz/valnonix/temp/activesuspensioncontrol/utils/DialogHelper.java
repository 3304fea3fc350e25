/*
 * Builds the app's dialogs: a progress dialog and three variants of one layout, R.layout.dialog,
 * whose title, message, text field and button are shown, hidden or filled per variant. Each show
 * method builds its dialog on getSimpleDialog, fills it in a private getter and shows it at once.
 * Each variant's button calls the caller's listener, if there is one, and then dismisses the
 * dialog.
 */
package biz.valnonix.temp.activesuspensioncontrol.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import biz.valnonix.temp.activesuspensioncontrol.R;

public class DialogHelper {
    /**
     * Called from the message dialog's button before the dialog is dismissed.
     */
    public interface OkButtonClickListener {
        void onOkButtonClicked();
    }

    /**
     * Receives the field's text with surrounding whitespace trimmed; the button is enabled only
     * while that text is non-empty.
     */
    public interface SendButtonClickListener {
        void onSendButtonClicked(String command);
    }

    /**
     * Not cancelable, so it stays until the caller dismisses it; the caller must also call show.
     */
    public static ProgressDialog getProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context, R.style.ProgressDialogStyle);
        dialog.setMessage(context.getResources().getString(R.string.progress_dialog__title));
        dialog.setCancelable(false);
        return dialog;
    }

    public static void showDialogWithMessage(
            @NonNull Context context,
            @StringRes int textTitleId, @StringRes int textMessageId,
            @NonNull OkButtonClickListener listener) {

        getDialogWithMessage(context, textTitleId, textMessageId, listener).show();
    }

    public static void showDialogWithEditText(
            @NonNull Context context,
            @StringRes int textTitleId,
            @NonNull SendButtonClickListener listener) {

        getDialogWithEditText(context, textTitleId, listener).show();
    }

    public static void showDialogWithoutTitle(
            @NonNull Context context,
            @NonNull String textMessage) {

        getDialogWithoutTitle(context, textMessage).show();
    }

    private static Dialog getDialogWithMessage(@NonNull Context context,
                                               @StringRes int textTitleId,
                                               @StringRes int textMessageId,
                                               @NonNull final OkButtonClickListener listener) {

        final Dialog simpleDialog = getSimpleDialog(context);
        // Overrides the cancelable default from getSimpleDialog, so the back key cannot close it
        // and the user leaves through the button, which runs the listener.
        simpleDialog.setCancelable(false);
        TextView title = simpleDialog.findViewById(R.id.dialog_title);
        TextView message = simpleDialog.findViewById(R.id.dialog_message);
        Button button = simpleDialog.findViewById(R.id.dialog_button);
        title.setText(textTitleId);
        message.setText(textMessageId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOkButtonClicked();
                simpleDialog.dismiss();
            }
        });

        return simpleDialog;
    }

    private static Dialog getDialogWithEditText(@NonNull Context context,
                                                @StringRes int textTitleId,
                                                @NonNull final SendButtonClickListener listener) {

        final Dialog simpleDialog = getSimpleDialog(context);
        TextView textTitle = simpleDialog.findViewById(R.id.dialog_title);
        TextView message = simpleDialog.findViewById(R.id.dialog_message);
        final EditText editText = simpleDialog.findViewById(R.id.dialog_edit_text);
        final Button button = simpleDialog.findViewById(R.id.dialog_button);
        textTitle.setText(textTitleId);
        // The same layout serves every variant, so the message view is hidden and the text field
        // shown here.
        message.setVisibility(View.GONE);
        editText.setVisibility(View.VISIBLE);

        // Re-evaluated on each edit: "  " keeps the button disabled, " a" enables it.
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String command = editText.getText().toString().trim();
                button.setEnabled(!command.isEmpty());
            }
        });

        button.setText(context.getString(R.string.button__send));
        // Disabled until the watcher sees non-blank text. This dialog keeps the cancelable
        // default, so the back key closes it without calling the listener.
        button.setEnabled(false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed the same way as in the watcher, so " ab " is sent as "ab".
                String text = editText.getText().toString().trim();
                listener.onSendButtonClicked(text);
                simpleDialog.dismiss();
            }
        });

        return simpleDialog;
    }

    private static Dialog getDialogWithoutTitle(@NonNull Context context,
                                                @NonNull String textMessage) {

        final Dialog simpleDialog = getSimpleDialog(context);
        TextView textTitle = simpleDialog.findViewById(R.id.dialog_title);
        TextView message = simpleDialog.findViewById(R.id.dialog_message);
        Button button = simpleDialog.findViewById(R.id.dialog_button);

        // The title is hidden and the button only dismisses; no listener is involved.
        textTitle.setVisibility(View.GONE);
        message.setText(textMessage);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simpleDialog.dismiss();
            }
        });

        return simpleDialog;
    }

    private static Dialog getSimpleDialog(Context context) {
        Dialog dialog = new Dialog(context);
        // The title feature must be requested before setContentView, since Android rejects feature
        // requests once content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog);
        // A transparent window background lets only the layout's own drawing show, without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
