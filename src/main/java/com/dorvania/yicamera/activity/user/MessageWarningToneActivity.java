/*
 * Lets the user pick one of two new-message tones, shows the current pick from the incoming intent
 * and returns the pick as the activity result. onCreate reads the MESSAGE_WARNING_TONE_NAME extra
 * to set which icon is selected, then loads the ring sound into a SoundPool. Clicks on the two
 * rows flip the selection, and the second row also plays the sound. Leaving through back or the
 * navigation icon writes the choice into the result, and onDestroy releases the pool.
 */
package com.dorvania.yicamera.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.view.LabelLayout;
import com.syvolin.base.ui.SimpleBarRootActivity;

public class MessageWarningToneActivity extends SimpleBarRootActivity {
    private ImageView normalToneIcon;
    private ImageView yiToneIcon;
    private SoundPool soundPool;
    private int soundId;

    @Override
    public void onBackPressed() {
        // Sends the back key through onNavigationIconClick so the result intent is set on both
        // ways out, not only through the toolbar icon.
        onNavigationIconClick(null);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.normalTone:
                normalToneIcon.setSelected(true);
                yiToneIcon.setSelected(false);
                break;
            case R.id.yiTone:
                normalToneIcon.setSelected(false);
                // Plays the preloaded sample as a preview; choosing the normal tone plays nothing.
                playRingSound();
                yiToneIcon.setSelected(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_warning_tone);
        setTitle(R.string.new_message_warning_tone_title);
        LabelLayout normalToneLayout = (LabelLayout) findView(R.id.normalTone);
        LabelLayout yiToneLayout = (LabelLayout) findView(R.id.yiTone);
        normalToneLayout.setOnClickListener(this);
        yiToneLayout.setOnClickListener(this);
        normalToneIcon = normalToneLayout.getIconView();
        yiToneIcon = yiToneLayout.getIconView();
        Intent intent = getIntent();
        // Any value other than the exact yi-tone title selects the normal tone, including a
        // missing or empty extra, so exactly one icon starts selected.
        if (TextUtils.isEmpty(intent.getStringExtra("MESSAGE_WARNING_TONE_NAME"))
                || !getString(R.string.new_message_yi_tone_title).equals(intent.getStringExtra("MESSAGE_WARNING_TONE_NAME"))) {
            normalToneIcon.setSelected(true);
            yiToneIcon.setSelected(false);
        } else {
            normalToneIcon.setSelected(false);
            yiToneIcon.setSelected(true);
        }
        loadRingSound();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseSoundPool();
    }

    @Override
    public void onNavigationIconClick(View view) {
        Intent intent = new Intent();
        String normalToneName = getString(R.string.new_message_follow_system);
        intent.putExtra("MESSAGE_WARNING_TONE_NAME",
                (yiToneIcon.isSelected() ? getString(R.string.new_message_yi_tone_title) : normalToneName));
        setResult(Activity.RESULT_OK, intent);
        super.onNavigationIconClick(view);
    }

    private void loadRingSound() {
            // Loading is asynchronous, so a click right after opening may play nothing until the
            // sample is ready; the pool allows up to 10 streams on the music stream.
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
            soundId = soundPool.load(this, R.raw.ring_sound, 1);
    }

    private void playRingSound() {
        if (null != soundPool) {
            soundPool.play(soundId, 1, 1, 0, 0, 1);
        }
    }

    private void releaseSoundPool() {
        if (null != soundPool) {
            soundPool.release();
            // Nulling the field turns later playRingSound calls into no-ops once the pool is
            // released.
            soundPool = null;
        }
    }
}
