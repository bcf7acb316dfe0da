package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.ai.FunctionDesActivity;
import com.dorvania.yicamera.bean.AiTabItem;
import com.dorvania.yicamera.fragment.AIFragment;
import com.dorvania.yicamera.fragment.MenuPagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The AI page of another version's main screen (AIFragment), which this version's main screen has
 * no tab for: the test shows it in the running main screen's page. Its functions follow the order
 * that the server's app layout gives, its subtitle compares the account's last two security scores,
 * and a function opens the AI functions' pages on it.
 */
@RunWith(AppTestRunner.class)
public class AIPageTest {

    /** The grid of the AI page's functions (its menu pager's first page), or null while not shown. */
    private static GridView functions(AIFragment page) {
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f instanceof MenuPagerFragment && f.getView() != null) {
                return AppHost.find(f.getView(), GridView.class);
            }
        }
        return null;
    }

    private static String first(AIFragment page) {
        GridView grid = functions(page);
        return grid == null || grid.getAdapter().getCount() == 0 ? null : ((AiTabItem) grid.getAdapter().getItem(0)).name;
    }

    @Test
    public void functionsInTheServersOrderScoreAndAFunctionsPage() {
        AppHost host = AppHost.launchSignedIn("aipage@example.com", "Secret123",
                AppHost.camera("TNPUSAQ-616161-ABCDE", "Hall").put("online", true));
        AppTestRunner.server().userCenterApi.addScore("aipage@example.com", "20261213", 81.0, 80, 80, 80, 80, 80);
        AppTestRunner.server().userCenterApi.addScore("aipage@example.com", "20261214", 74.0, 70, 75, 70, 80, 75);
        AppTestRunner.server().liveApi.publishAiTabOrder(7, 6, 5, 4, 3, 2, 1, 0);
        host.await(() -> host.current() instanceof MainActivity, 10000);
        AIFragment page = new AIFragment();
        ((FragmentActivity) host.current()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContent, page).commitNow();

        String[] names = host.current().getResources().getStringArray(R.array.ai_tab_string_res);
        host.await(() -> names[7].equals(first(page)), 10000);
        assertEquals(8, functions(page).getAdapter().getCount());
        TextView subtitle = page.getView().findViewById(R.id.tvSubtitle);
        host.await(() -> subtitle.isShown(), 10000);
        assertEquals(host.current().getString(R.string.ai_subtitle_down, 7), subtitle.getText().toString());

        GridView grid = functions(page);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        host.await(() -> host.current() instanceof FunctionDesActivity, 10000);
        assertEquals(6, host.current().getIntent().getIntExtra("function_des_show_index", -1));
    }
}
