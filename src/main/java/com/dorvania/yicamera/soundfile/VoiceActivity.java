/*
 * Shows the user's voices from the server and opens the record and rename dialogs. Each dialog is
 * given this activity as its callback, and its onDismiss fetches the list again. The adapter reads
 * the voices field each time it binds, so swapping that field and notifying refreshes the rows.
 */
package com.dorvania.yicamera.soundfile;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.base.UserManager;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.uber.autodispose.AutoDispose;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The user's recorded voices (route "/player/voice", the doorbell voice replies' "voices" button):
 * the voices the server lists; "record" records and saves a new one (VoiceRecordingFragment), a tap
 * on a voice renames it (VoiceRenameFragment). The list is fetched again when either closes.
 */
public class VoiceActivity extends SimpleBarRootActivity implements VoiceRecordingFragment.Callback, VoiceRenameFragment.Callback {

    private VoiceManager voiceManager;
    /**
     * Starts empty, so the list shows no rows until the first fetch; it is replaced whole, never
     * changed in place.
     */
    private List<Voice> voices = new ArrayList<>();
    private ItemClickAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        setTitle(R.string.voice_list_title);
        // One manager for the signed-in user's account, which every list fetch goes through.
        voiceManager = VoiceManager.Companion.instance(UserManager.getInstance().getUser().getUserAccount());
        adapter = new ItemClickAdapter(R.layout.item_voice) {
            @Override
            public int getItemCount() {
                return voices.size();
            }

            @Override
            public void bindItem(ViewHolder holder, int position) {
                // Each row shows the voice's name and its length, with the length put into the
                // voice_length text.
                holder.getTextView(R.id.tvTitle).setText(voices.get(position).getName());
                holder.getTextView(R.id.tvDuration).setText(getString(R.string.voice_length, voices.get(position).getLength()));
            }
        };
        adapter.setOnItemClickListener((view, position) -> {
            VoiceRenameFragment rename = new VoiceRenameFragment();
            Bundle args = new Bundle();
            // The whole Voice goes to the rename dialog, serialized under the key "Voice".
            args.putSerializable("Voice", voices.get(position));
            rename.setArguments(args);
            rename.setCallback(this);
            rename.show(getSupportFragmentManager(), "rename");
        });
        RecyclerView list = (RecyclerView) findView(R.id.rvVoice);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        findView(R.id.tvRecord).setOnClickListener(v -> {
            VoiceRecordingFragment recording = new VoiceRecordingFragment();
            recording.setCallback(this);
            recording.show(getSupportFragmentManager(), "recording");
        });
        // Runs the same fetch a closing dialog runs, to fill the list the first time.
        onDismiss();
    }

    /** A dialog closed (or the screen opened): the list as the server now has it. */
    @Override
    public void onDismiss() {
        // Fetched on an io thread and delivered on the main thread; AutoDispose ends the
        // subscription with the screen's scope, so a late answer does not touch the adapter.
        voiceManager.getVoiceList(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(list -> {
                    voices = list;
                    adapter.notifyDataSetChanged();
                });
    }
}
