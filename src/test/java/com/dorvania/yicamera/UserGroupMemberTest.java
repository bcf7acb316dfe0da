/*
 * Signs in as the member, while the owner account, the owner's group-bindable camera and a group
 * holding the member and that camera are put on the test server directly. The test then walks the
 * member's screens in order: the group list, the group's cameras, its settings, the member list,
 * the nickname dialog and leaving. After the rename and after the leave, the server's group record
 * is read back through the member lookup, so each step is checked on both the screen and the
 * server.
 */
package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.user.UserGroupMemberOrdinaryActivity;
import com.dorvania.yicamera.activity.user.UserGroupsActivity;
import com.dorvania.yicamera.activity.user.UserGroupsDevicesActivity;
import com.dorvania.yicamera.activity.user.UserGroupsSettingActivity;
import com.dorvania.yicamera.util.HmacSigner;
import com.dorvania.yicamera.view.LabelLayout;
import com.syvolin.base.ui.SimpleBarRootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.ApiServer;

/**
 * User groups, a member's side: the group an owner made and accepted them into, with the owner's
 * camera, is listed; the member sees the members but none of the owner's rows, names themselves
 * in the group (no emoji) and leaves it.
 */
@RunWith(AppTestRunner.class)
public class UserGroupMemberTest {

    /**
     * The owner's account is created on the server only; the app never signs in with it.
     */
    private static final String OWNER = "groupowner@example.com";
    private static final String MEMBER = "joined@example.com";
    private static final String UID = "TNPUSAQ-626262-ABCDE";

    /**
     * Reads the right-hand description text of a LabelLayout row, such as the member count or the
     * nickname.
     */
    private static String description(AppHost host, int row) {
        return ((TextView) ((LabelLayout) host.current().findViewById(row)).getDescriptionView()).getText().toString();
    }

    private static boolean shows(AppHost host, String text) {
        return find(host.current().getWindow().getDecorView(), text) != null;
    }

    @Test
    public void memberSeesTheGroupRenamesThemselfAndLeaves() {
        AppTestRunner.server().addAccount(OWNER, HmacSigner.getInstance().sign("Secret123"));
        AppTestRunner.server().addDevice(OWNER, AppHost.camera(UID, "Yard").put("groupBindable", 1));
        AppHost host = AppHost.launchSignedIn(MEMBER, "Secret123");
        // The group is added after sign-in but before the group list opens, so the list loads it
        // on its first fetch.
        int groupId = AppTestRunner.server().userGroupsApi.addGroup(OWNER, "Street", new String[]{MEMBER}, UID);

        host.current().startActivity(new Intent(host.current(), UserGroupsActivity.class));
        // "2 members" counts the owner plus the member, the group's whole membership.
        host.await(() -> host.current() instanceof UserGroupsActivity && shows(host, "2 members"), 10000);
        // A member gets no add menu; it is asserted null, not hidden.
        assertNull(((SimpleBarRootActivity) host.current()).getMenu(R.id.add));
        View row = find(host.current().getWindow().getDecorView(), "Street");
        // Climbs from the matched text view to the view whose parent is the RecyclerView, so the
        // click lands on the whole row.
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        host.await(() -> host.current() instanceof UserGroupsDevicesActivity && shows(host, "Yard"), 10000);

        ((SimpleBarRootActivity) host.current()).getMenu(R.id.group_setting).performClick();
        // Waiting for the member count of "2" ensures the settings have loaded before the
        // owner-only rows are checked.
        host.await(() -> host.current() instanceof UserGroupsSettingActivity && "2".equals(description(host, R.id.llGroupMember)), 10000);
        // Each of these four rows is shown only to an owner, so all must be GONE for a member.
        for (int ownerRow : new int[]{R.id.llGroupJoinRequest, R.id.llGroupDeviceManage, R.id.llGroupTransfer, R.id.llGroupAuth}) {
            assertEquals(View.GONE, host.current().findViewById(ownerRow).getVisibility());
        }
        assertEquals(host.current().getString(R.string.user_own_groups_setting_exit),
                ((TextView) host.current().findViewById(R.id.btnRemove)).getText().toString());
        host.current().findViewById(R.id.llGroupMember).performClick();
        // The member list must show both accounts by their email, since neither has a group
        // nickname yet.
        host.await(() -> host.current() instanceof UserGroupMemberOrdinaryActivity && shows(host, OWNER) && shows(host, MEMBER), 10000);
        host.back();

        // A name with an emoji is refused, and the dialog stays; a plain one is kept by the server.
        host.current().findViewById(R.id.llNickname).performClick();
        host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputText)).setText("Bob \uD83D\uDE00");
        dialog.findViewById(R.id.btnDialogRight).performClick();
        // The refusal is a toast, and the dialog stays open, so the same dialog is reused for the
        // plain name.
        assertEquals(host.current().getString(R.string.user_own_groups_member_emoji), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.inputText)).setText("Bob");
        dialog.findViewById(R.id.btnDialogRight).performClick();
        host.await(() -> "Bob".equals(description(host, R.id.llNickname)), 10000);
        // The server record is found by nickname, so a non-null result proves the rename reached
        // the server.
        assertNotNull(member(groupId, "Bob"));

        host.current().findViewById(R.id.btnRemove).performClick();
        // Accepts either a dialog fragment's right button or a newly shown plain dialog; comparing
        // with the nickname dialog stops its old button from being taken.
        host.await(() -> host.dialogView(R.id.btnDialogRight) != null
                || ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
        View right = host.dialogView(R.id.btnDialogRight);
        (right != null ? right : ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogRight)).performClick();
        // Leaving the group drops the member back to the main screen.
        host.await(() -> host.current() instanceof MainActivity, 10000);
        assertNull(member(groupId, "Bob"));
    }

    /**
     * Scans the server's member list of the group for the first entry with this nickname, and
     * returns null when none matches, which after leaving is the expected result.
     */
    private static ApiServer.Json member(int groupId, String nickName) {
        for (Object m : (List<?>) AppTestRunner.server().userGroupsApi.group(groupId).get("members")) {
            if (nickName.equals(((ApiServer.Json) m).get("memNickName"))) {
                return (ApiServer.Json) m;
            }
        }
        return null;
    }
}
