package app.core;

import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.android.module.graphics.app.TransferActivity;
import com.obmedor.benchmark.full.lite.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.module.theme.widget.dialog.CustomBottomSheetDialog;


/**
 * The action byte picks the behaviour. 0 accepts the policy. 1 opens the preview sheet. 2 accepts
 * and turns preview mode off. Any other value turns preview mode on.
 */
public final class PrivacyDialogClickListener implements View.OnClickListener {
    public final byte action;
    public final TransferActivity activity;

    public PrivacyDialogClickListener(TransferActivity transferActivity, byte b) {
        this.action = b;
        this.activity = transferActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                TransferActivity transferActivity = this.activity;
                // apply() writes to disk asynchronously, but the in-memory value is visible at
                // once.
                BenchmarkHelper.getDefaultPreferences(transferActivity).edit().putBoolean("StartPrivacyPolicyDialog", true).apply();
                AppCompatDialog appCompatDialog = BenchmarkHelper.privacyDialog;
                if (appCompatDialog != null) {
                    appCompatDialog.dismiss();
                }
                return;
            case 1:
                Object[] objArr = new Object[2];
                TransferActivity transferActivity2 = this.activity;
                String string = transferActivity2.getString(R.string.user_agreement_with_book_title);
                objArr[0] = string;
                String string3 = transferActivity2.getString(R.string.privacy_policy_with_book_title);
                objArr[1] = string3;
                // Both titles are format arguments of the subtitle, so the span offsets are taken
                // from the formatted text.
                String string5 = transferActivity2.getString(R.string.start_privacy_policy_preview_subtitle, objArr);
                int iW = string5.indexOf(string);
                int iW2 = string5.indexOf(string3);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(string5);
                // Flag 34 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE, so text inserted right after a
                // title joins its span.
                spannableStringBuilder.setSpan(new ForegroundColorSpan(DebugFlags.getAccentColor(transferActivity2)), iW, string.length() + iW, 34);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(DebugFlags.getAccentColor(transferActivity2)), iW2, string3.length() + iW2, 34);
                // Each title gets a colour span and a click span over the same range. The first
                // title uses listener mode 3 and the second uses mode 2.
                spannableStringBuilder.setSpan(new PolicyLinkSpan(transferActivity2, (byte) 1), iW, string.length() + iW, 34);
                spannableStringBuilder.setSpan(new PolicyLinkSpan(transferActivity2, (byte) 0), iW2, string3.length() + iW2, 34);
                DialogBuilder previewDialogBuilder = new DialogBuilder(transferActivity2, (byte) 0);
                View viewInflate = LayoutInflater.from(transferActivity2).inflate(R.layout.dialog_privacy_policy_peview, null);
                previewDialogBuilder.setContentView(viewInflate);
                if (viewInflate != null) {
                    View actionView3 = viewInflate.findViewById(R.id.start_privacy_policy_preview_subtitle);
                    if (actionView3 != null) {
                        if (actionView3 instanceof Button) {
                            ((Button) actionView3).setText(spannableStringBuilder);
                        }
                        // Button subclasses TextView, so a Button also takes this branch. Without
                        // a movement method the click spans get no taps.
                        if (actionView3 instanceof TextView) {
                            ((TextView) actionView3).setText(spannableStringBuilder);
                            ((TextView) actionView3).setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    }
                }
                // The OK button reuses this class with action 2. Quit uses action 3, which falls
                // to the default branch.
                PrivacyDialogClickListener privacyDialogClickListener = new PrivacyDialogClickListener(transferActivity2, (byte) 2);
                View contentView = previewDialogBuilder.getContentView();
                if (contentView != null) {
                    View okView = contentView.findViewById(R.id.start_privacy_policy_preview_ok);
                    if (okView != null) {
                        okView.setOnClickListener(privacyDialogClickListener);
                    }
                }
                PrivacyDialogClickListener privacyDialogClickListener2 = new PrivacyDialogClickListener(transferActivity2, (byte) 3);
                View contentView2 = previewDialogBuilder.getContentView();
                if (contentView2 != null) {
                    View quitView = contentView2.findViewById(R.id.start_privacy_policy_preview_quit);
                    if (quitView != null) {
                        quitView.setOnClickListener(privacyDialogClickListener2);
                    }
                }
                (BenchmarkHelper.bottomSheetDialog = new CustomBottomSheetDialog(previewDialogBuilder, 0)).show();
                // The sheet is stored in BenchmarkHelper so actions 2 and default can dismiss it.
                // It is made non-cancelable after show, so the user must pick OK or quit.
                BottomSheetDialog bottomSheetDialog3 = BenchmarkHelper.bottomSheetDialog;
                if (bottomSheetDialog3 != null) {
                    bottomSheetDialog3.setCancelable(false);
                }
                return;
            case 2:
                TransferActivity transferActivity3 = this.activity;
                BenchmarkHelper.getDefaultPreferences(transferActivity3).edit().putBoolean("StartPrivacyPolicyDialog", true).apply();
                // Accepting from the preview sheet turns preview mode off, and quitting turns it
                // on. Both paths dismiss whichever dialogs exist.
                BenchmarkHelper.getDefaultPreferences(transferActivity3).edit().putBoolean("sKeySelectPreviewMode", false).apply();
                AppCompatDialog appCompatDialog2 = BenchmarkHelper.privacyDialog;
                if (appCompatDialog2 != null) {
                    appCompatDialog2.dismiss();
                }
                BottomSheetDialog bottomSheetDialog = BenchmarkHelper.bottomSheetDialog;
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }
                return;
            default:
                TransferActivity transferActivity4 = this.activity;
                BenchmarkHelper.getDefaultPreferences(transferActivity4).edit().putBoolean("sKeySelectPreviewMode", true).apply();
                AppCompatDialog appCompatDialog3 = BenchmarkHelper.privacyDialog;
                if (appCompatDialog3 != null) {
                    appCompatDialog3.dismiss();
                }
                BottomSheetDialog bottomSheetDialog2 = BenchmarkHelper.bottomSheetDialog;
                if (bottomSheetDialog2 != null) {
                    bottomSheetDialog2.dismiss();
                }
                return;
        }
    }
}
