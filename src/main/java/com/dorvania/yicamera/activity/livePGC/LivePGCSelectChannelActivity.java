/*
 * Lets the user pick a live channel from a list fetched through LiveApi and returns the choice to
 * the caller. The channel map is split into two parallel lists of names and codes that share
 * indexes. The list shows names, with a check icon on the row at selectedPos. Tapping a row sets
 * that position and returns the code, name and position as the activity result.
 */
package com.dorvania.yicamera.activity.livePGC;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.LiveApi;
import com.syvolin.base.ui.SimpleBarRootActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LivePGCSelectChannelActivity extends SimpleBarRootActivity implements AdapterView.OnItemClickListener {
  /**
   * Filled only on a successful load; index i of both lists describes the same channel.
   */
  private List<String> channelNames;
  private List<String> channelCodes;

  /**
   * Adapter position of the checked row, or -1 for none. It starts from the position the caller
   * passes back from an earlier pick.
   */
  private int selectedPos = -1;

  class ChannelViewHolder {
    TextView nameText;
    ImageView selectIcon;
  }

  class ChannelAdapter extends BaseAdapter {
    private List<String> channels;

    public ChannelAdapter( List<String> channels) {
      this.channels = channels;
    }

    @Override public int getCount() {
      return channels.size();
    }

    @Override public Object getItem(int position) {
      return channels.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    /**
     * Rows are recycled through convertView, and a ChannelViewHolder is stored in the view tag so
     * later calls skip the findViewById lookups.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
      ChannelViewHolder holder = null;
      if (convertView == null) {
        convertView = LayoutInflater.from(LivePGCSelectChannelActivity.this).inflate(R.layout.item_pgc_select_channel, null);
        holder = new ChannelViewHolder();
        holder.nameText = (TextView) convertView.findViewById(R.id.itemChannelName);
        holder.selectIcon = (ImageView) convertView.findViewById(R.id.itemChannelSelect);
        convertView.setTag(holder);
      } else {
        holder = (ChannelViewHolder) convertView.getTag();
      }

      holder.nameText.setText(channels.get(position));
      if (position == selectedPos) {
        holder.selectIcon.setImageResource(R.drawable.pgc_setting_channel_selected);
      } else {
        // Recycled rows may still show a previous check mark, so every unselected row gets an
        // explicit transparent drawable.
        holder.selectIcon.setImageDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
      }

      return convertView;
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_live_pgc_select_channel);
    setTitle(R.string.live_pgc_choose_live_channel);
    selectedPos = getIntent().getIntExtra("LIVE_VIDEO_CHOOSE_CHANNEL_LAST_SELECTED_POS", -1);
    loadChannels();
  }

  /**
   * The map is iterated in insertion order, so channel keys go to channelCodes and values to
   * channelNames at matching indexes. The adapter and click listener are installed only after
   * success. On failure a message is shown and the list has no adapter.
   */
  private void loadChannels() {
    LiveApi.getLiveChannels(new LiveApi.Callback<LinkedHashMap<String, String>>() {
      @Override public void onResult(boolean isSuccessful, int code, LinkedHashMap<String, String> result) {
        if (isSuccessful) {
          channelNames = new ArrayList<>();
          channelCodes = new ArrayList<>();
          for (Map.Entry<String, String> entry : result.entrySet()) {
            channelNames.add(entry.getValue());
            channelCodes.add(entry.getKey());
          }
          ListView listView = findView(R.id.listView);
          listView.setAdapter(new ChannelAdapter(channelNames));
          listView.setOnItemClickListener(LivePGCSelectChannelActivity.this);
        } else {
          getHelper().showMessage(R.string.live_pgc_preview_dialog_content);
        }
      }
    });
  }

  @Override public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
    if (selectedPos != -1) {
      // getChildAt counts only visible rows, so the adapter position is shifted by the first
      // visible position; a row that is not on screen has no child to clear.
      View oldView = adapterView.getChildAt(selectedPos - adapterView.getFirstVisiblePosition());
      if (oldView != null) {
        ChannelViewHolder holder = (ChannelViewHolder) oldView.getTag();
        holder.selectIcon.setImageDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
      }
    }
    // The tapped row shows its check mark right away, before the result is set and the screen
    // finishes.
    ChannelViewHolder holder = (ChannelViewHolder) view.getTag();
    holder.selectIcon.setImageResource(R.drawable.pgc_setting_channel_selected);
    selectedPos = pos;
    Intent intent = new Intent();
    intent.putExtra("LIVE_VIDEO_CHOOSE_CHANNEL_CODE", channelCodes.get(pos));
    intent.putExtra("LIVE_VIDEO_CHOOSE_CHANNEL_NAME", channelNames.get(pos));
    // The position is returned so the caller can pass it back next time as
    // LIVE_VIDEO_CHOOSE_CHANNEL_LAST_SELECTED_POS to pre-check this row.
    intent.putExtra("LIVE_VIDEO_CHOOSE_CHANNEL_LAST_SELECTED_POS", selectedPos);
    setResult(RESULT_OK, intent);
    finish();
  }
}
