/*
 * Handles clicks in a privacy-policy flow of TransferActivity, with behaviour chosen by an action
 * byte. Action 0 records acceptance and closes the first dialog. Action 1 builds a bottom-sheet
 * preview whose subtitle has coloured, clickable agreement and policy titles, and whose OK and
 * quit views get new listeners of this class with actions 2 and 3. Those two close both dialogs
 * held in BenchmarkHelper's static fields and store flags in the default preferences, so the
 * handlers share state only through those fields and preferences.
 */
package app.core;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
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


public final class PrivacyDialogClickListener implements View.OnClickListener {
    /**
     * 0 accepts, 1 shows the preview sheet, 2 is the preview's OK, and 3 or any other value is the
     * preview's quit.
     */
    public final byte action;
    public final TransferActivity activity;

    public PrivacyDialogClickListener(TransferActivity activity, byte action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // apply writes the preference asynchronously, so the dialog can be dismissed
                // without waiting for disk.
                BenchmarkHelper.getDefaultPreferences(activity).edit().putBoolean("StartPrivacyPolicyDialog", true).apply();
                AppCompatDialog appCompatDialog = BenchmarkHelper.privacyDialog;
                // The dialog lives in a shared static field that may be unset, hence the null
                // check.
                if (appCompatDialog != null) {
                    appCompatDialog.dismiss();
                }
                return;
            case 1:
                String userAgreement = activity.getString(R.string.user_agreement_with_book_title);
                String privacyPolicy = activity.getString(R.string.privacy_policy_with_book_title);
                String subtitle = activity.getString(R.string.start_privacy_policy_preview_subtitle, userAgreement, privacyPolicy);
                // The formatted subtitle must contain both titles; indexOf finds the first
                // occurrence, and −1 for a missing title would be an invalid span start.
                int agreementStart = subtitle.indexOf(userAgreement);
                int policyStart = subtitle.indexOf(privacyPolicy);
                SpannableStringBuilder builder = new SpannableStringBuilder(subtitle);
                // Text inserted at either end of a title joins its span.
                builder.setSpan(new ForegroundColorSpan(DebugFlags.getAccentColor(activity)), agreementStart, userAgreement.length() + agreementStart, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // For the subtitle "See Terms and Policy", Terms starts at 4 with length 5, giving
                // the span 4 to 9, and Policy spans 14 to 20.
                builder.setSpan(new ForegroundColorSpan(DebugFlags.getAccentColor(activity)), policyStart, privacyPolicy.length() + policyStart, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // Each title gets a colour span and a click span over the same range. The first
                // title opens the user agreement and the second the privacy policy.
                builder.setSpan(new PolicyLinkSpan(activity, (byte) 1), agreementStart, userAgreement.length() + agreementStart, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new PolicyLinkSpan(activity, (byte) 0), policyStart, privacyPolicy.length() + policyStart, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                DialogBuilder previewDialogBuilder = new DialogBuilder(activity, (byte) 0);
                // Inflated with a null parent, so the root's layout parameters are not resolved
                // against a container.
                View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy_policy_peview, null);
                previewDialogBuilder.setContentView(contentView);
                if (contentView != null) {
                    View subtitleView = contentView.findViewById(R.id.start_privacy_policy_preview_subtitle);
                    if (subtitleView != null) {
                        // A Button is also a TextView, so a Button subtitle passes both checks;
                        // only the second check adds the link movement method.
                        if (subtitleView instanceof Button) {
                            ((Button) subtitleView).setText(builder);
                        }
                        // LinkMovementMethod routes taps on the text to the click spans; without
                        // it the titles are coloured but do nothing.
                        if (subtitleView instanceof TextView) {
                            ((TextView) subtitleView).setText(builder);
                            ((TextView) subtitleView).setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    }
                }
                if (contentView != null) {
                    View okView = contentView.findViewById(R.id.start_privacy_policy_preview_ok);
                    if (okView != null) {
                        okView.setOnClickListener(new PrivacyDialogClickListener(activity, (byte) 2));
                    }
                }
                if (contentView != null) {
                    View quitView = contentView.findViewById(R.id.start_privacy_policy_preview_quit);
                    if (quitView != null) {
                        quitView.setOnClickListener(new PrivacyDialogClickListener(activity, (byte) 3));
                    }
                }
                (BenchmarkHelper.bottomSheetDialog = new CustomBottomSheetDialog(previewDialogBuilder, 0)).show();
                // The sheet just shown is stored in the shared field that actions 2 and 3 dismiss;
                // making it non-cancelable means it closes only through those buttons.
                if (BenchmarkHelper.bottomSheetDialog != null) {
                    BenchmarkHelper.bottomSheetDialog.setCancelable(false);
                }
                return;
            case 2:
                // OK in the preview: marks the policy dialog as accepted, turns preview mode off,
                // then closes both dialogs.
                BenchmarkHelper.getDefaultPreferences(activity).edit().putBoolean("StartPrivacyPolicyDialog", true).apply();
                // Each flag is written through its own editor and apply call.
                BenchmarkHelper.getDefaultPreferences(activity).edit().putBoolean("sKeySelectPreviewMode", false).apply();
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
                // Unlike OK, this leaves StartPrivacyPolicyDialog untouched and turns preview mode
                // on before closing both dialogs.
                BenchmarkHelper.getDefaultPreferences(activity).edit().putBoolean("sKeySelectPreviewMode", true).apply();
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
