/*
 * First screen of account deletion: it shows two prompt strings separated by a blank line and
 * moves on to UserAccountDeleteFeedbackActivity when the next button is pressed.
 */
package com.dorvania.yicamera.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

public class UserAccountDeleteWarningActivity extends SimpleBarRootActivity {
    private static final String TAG = "UserAccountDeleteWarningActivity";

    TextView tvDeletePrompt;
    Button btnNext;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account_warning);
        setTitle(R.string.yi_user_current_account_delete);
        setBaseLineTitleBarColor(getResources().getColor(R.color.windowBackground));

        tvDeletePrompt = findViewById(R.id.tvDeletePrompt);
        btnNext = findViewById(R.id.btnNext);

        // Two newlines put an empty line between the two prompt paragraphs.
        tvDeletePrompt.setText(getString(R.string.yi_user_current_account_delete_prompt1) + "\n\n" + getString(R
                .string
                .yi_user_current_account_delete_prompt2));

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Continues the deletion flow; this screen stays on the back stack because nothing
                // here calls finish.
                toActivity(UserAccountDeleteFeedbackActivity.class);

            }
        });

    }


}
