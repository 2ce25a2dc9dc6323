/*
 * Counts calls in private SharedPreferences and, when a showing is due, builds a star dialog whose
 * result picks either the store listing or a feedback form. ShowRatingDialog reads and writes the
 * count and the never flag, then showRating builds its views with the builder's Context. Tapping a
 * star closes the dialog and calls openStore or showForm. Every text and limit comes from one
 * Builder, whose defaults (session 1, threshold 1) show the dialog on every call and send any
 * rating of one star or more to the store.
 */
package com.taldario.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.taldario.recipeteller.SubApp;

/**
 * Asks the user to rate the app once every `session` calls of ShowRatingDialog. A rating at or
 * above `threshold` opens the store listing; a lower one opens a feedback form whose text goes to
 * the form listener. "Never" stops every later automatic request; a builder with a session count
 * of 1 (the user asked to rate) always shows.
 */
public class RatingDialog {

    private static final String PREFS_NAME = "RatingDialog";
    private static final String KEY_SESSION_COUNT = "session_count";
    private static final String KEY_SHOW_NEVER = "show_never";

    private final Builder builder;

    private RatingDialog(Builder builder) {
        this.builder = builder;
    }

    /**
     * Counts this call as a session. Nothing is shown after "never" (unless the session count is
     * 1), or before the count reaches the builder's session value; when it does, the count starts
     * again from zero.
     */
    public void ShowRatingDialog(SubApp app) {
        // The preferences come from the app passed in, while the dialogs use the builder's
        // Context; the two need not be the same object.
        SharedPreferences preferences = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Only session values above 1 honour the never flag; 1, 0 and negative values skip the
        // check.
        if (builder.session > 1 && preferences.getBoolean(KEY_SHOW_NEVER, false)) {
            return;
        }
        // Example with session 5: calls one to four store counts 1 to 4 and return; the fifth
        // reads 4, gets 5, resets the count to 0 and shows the dialog.
        int count = preferences.getInt(KEY_SESSION_COUNT, 0) + 1;
        // With a session of 1 or less every call shows, because count is always at least 1.
        if (count < builder.session) {
            preferences.edit().putInt(KEY_SESSION_COUNT, count).apply();
            return;
        }
        // The reset is written before the dialog is built, so a dialog the user simply closes
        // still uses up this round.
        preferences.edit().putInt(KEY_SESSION_COUNT, 0).apply();
        showRating(preferences);
    }

    private void showRating(SharedPreferences preferences) {
        Context context = builder.context;

        // Five stars with a step of 1, so the listener only ever receives whole values.
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The positive button only closes the dialog, so counting goes on and the dialog comes
        // back after another full round of sessions.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(builder.title)
                .setView(layout)
                .setPositiveButton(builder.positiveButtonText, (d, which) -> d.dismiss())
                .setNegativeButton(builder.negativeButtonText, (d, which) -> {
                    // This is the only place the flag is set, and nothing in this class clears it.
                    preferences.edit().putBoolean(KEY_SHOW_NEVER, true).apply();
                    d.dismiss();
                })
                .create();

        // Set after create so the listener can dismiss the dialog; the first change of rating
        // closes it at once. fromUser is not checked because the code itself never sets a rating.
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            dialog.dismiss();
            // Example: with threshold 4, four or five stars open the store and one to three open
            // the form.
            if (rating >= builder.threshold) {
                openStore(context);
            } else {
                showForm(context);
            }
        });

        dialog.show();
    }

    private void openStore(Context context) {
        try {
            // The intent asks the store app for this package's page; if no app handles it,
            // startActivity throws ActivityNotFoundException, which is swallowed, and nothing
            // opens.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName()));
            context.startActivity(intent);
        } catch (Exception ignored) { }
    }

    private void showForm(Context context) {
        // The form is a separate dialog holding a single EditText, and its text is read only when
        // submit is pressed.
        EditText feedback = new EditText(context);
        feedback.setHint(builder.formHint);

        new AlertDialog.Builder(context)
                .setTitle(builder.formTitle)
                .setView(feedback)
                .setPositiveButton(builder.formSubmitText, (d, which) -> {
                    // The dialog closes itself after the button; with no listener the text is
                    // dropped. An empty field is passed on as an empty string.
                    if (builder.formListener != null) {
                        builder.formListener.onFormSubmitted(feedback.getText().toString());
                    }
                })
                .setNegativeButton(builder.formCancelText, (d, which) -> d.dismiss())
                .create()
                .show();
    }

    public static class Builder {

        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }

        /**
         * Only context is required. Texts left unset stay null, and a button whose text is null or
         * empty is left out of its dialog.
         */
        private final Context context;
        /**
         * session is the number of calls per showing; threshold is the lowest star count that goes
         * to the store.
         */
        private int session = 1;
        private float threshold = 1;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        private String formTitle;
        private String formHint;
        private String formSubmitText;
        private String formCancelText;
        private RatingDialogFormListener formListener;

        /**
         * The context shows the dialogs and starts the store intent, so it should be an Activity.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder positiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        public Builder negativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public Builder formTitle(String formTitle) {
            this.formTitle = formTitle;
            return this;
        }

        public Builder formHint(String formHint) {
            this.formHint = formHint;
            return this;
        }

        public Builder formSubmitText(String formSubmitText) {
            this.formSubmitText = formSubmitText;
            return this;
        }

        public Builder formCancelText(String formCancelText) {
            this.formCancelText = formCancelText;
            return this;
        }

        /**
         * The listener runs on the main thread, from the form's submit button, with the text
         * exactly as typed.
         */
        public Builder onRatingBarFormSumbit(RatingDialogFormListener formListener) {
            this.formListener = formListener;
            return this;
        }

        /**
         * The dialog keeps this builder rather than a copy and reads its fields when it shows, so
         * setters called after build still take effect.
         */
        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}
