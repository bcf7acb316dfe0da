/*
 * Shows one diary entry passed in the intent: its picture is loaded and its text filled in, and
 * the text field and save button are enabled only in edit mode. Saving writes the edited text into
 * the same BabyDiary object. The entry is then sent through the diary manager for the current
 * account and baby. The result is handled on the main thread and disposed with the activity's
 * scope.
 */
package com.syvolin.babycam;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.syvolin.babycam.diary.BabyDiary;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.util.ImageDownloader;
import com.uber.autodispose.AutoDispose;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * One diary entry of the baby ("baby_diary_info"): its picture and text. With
 * "baby_diary_info_edit" the text can be changed and saved; a saved entry returns RESULT_OK.
 */
public class BabyDiaryInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_diary_info);
        final BabyDiary diary = (BabyDiary) getIntent().getSerializableExtra("baby_diary_info");
        // Without baby_id, the diary manager is asked with the not-set id.
        final long babyId = getIntent().getLongExtra("baby_id", BabyInfo.getBABYID_NOTSET());
        boolean edit = getIntent().getBooleanExtra("baby_diary_info_edit", false);
        // An intent with no diary closes the page before any view is filled.
        if (diary == null) {
            finish();
            return;
        }
        // The picture is loaded with the diary's nonce and local thumbnail path, and no completion
        // callback is passed.
        new ImageDownloader().loadImage(getApplicationContext(), diary.getImageUrl(), diary.getNonce(),
                diary.getThumbnailLocalPath(this), (ImageView) findViewById(R.id.ivDiaryPic), null);
        final EditText description = findViewById(R.id.etDescription);
        description.setText(diary.getDescription());
        // Outside edit mode the text can only be read.
        description.setEnabled(edit);
        View save = findViewById(R.id.tvSave);
        save.setVisibility(edit ? View.VISIBLE : View.GONE);
        save.setOnClickListener(v -> {
            // The text goes into the diary object before the save, so the object already holds it
            // even if the save fails.
            diary.setDescription(description.getText().toString());
            // AutoDispose ends the subscription with the activity's scope, so a result that
            // arrives after the page has gone is not handled.
            BabyDiaryManager.Companion.instance(AppComponentHolder.appInfo.geAccount(), babyId).editDiary(diary)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(getScopeProvider()))
                    .subscribe(saved -> {
                        // A false result and an error both show the same message and leave the
                        // page open for another try.
                        if (saved) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            getHelper().showMessage(R.string.baby_diary_info_save_failed);
                        }
                    }, error -> getHelper().showMessage(R.string.baby_diary_info_save_failed));
        });
    }
}
