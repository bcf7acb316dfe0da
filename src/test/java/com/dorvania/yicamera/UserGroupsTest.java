/*
 * Signs in as the owner with one group-bindable camera and opens the group list by explicit
 * intent. The test then drives one group through its whole life: creating it, registering it,
 * linking the camera, reading its QR code, accepting a join request, renaming and removing the
 * member, and turning off the camera's sharing. The dialog helpers, the row lookup and the server
 * member lookup are reused at each step. After most screen actions the test waits until the
 * server's group record shows the change, so each step is checked against what the server keeps,
 * not only what the screen shows.
 */
package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.user.UserGroupApplyActivity;
import com.dorvania.yicamera.activity.user.UserGroupJoinQRCodeActivity;
import com.dorvania.yicamera.activity.user.UserGroupMemberInfoActivity;
import com.dorvania.yicamera.activity.user.UserGroupMemberModifyActivity;
import com.dorvania.yicamera.activity.user.UserGroupsActivity;
import com.dorvania.yicamera.activity.user.UserGroupsAssociateDevListActivity;
import com.dorvania.yicamera.activity.user.UserGroupsAuthActivity;
import com.dorvania.yicamera.activity.user.UserGroupsDevicesActivity;
import com.dorvania.yicamera.activity.user.UserGroupsDevicesManageActivity;
import com.dorvania.yicamera.activity.user.UserGroupsDevicesManageSelectedActivity;
import com.dorvania.yicamera.activity.user.UserGroupsSettingActivity;
import com.dorvania.yicamera.view.LabelLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syvolin.base.ui.SimpleBarRootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.ApiServer;

/**
 * User groups, the owner's side, from the group list as Android starts it from its manifest entry
 * (no screen of the running app opens it): a group is created, registered and given a camera; its
 * QR code names it; an account that asks to join is accepted, renamed, and removed; the camera's
 * sharing is turned off. Each step is kept by the server replacement.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class UserGroupsTest {

    private static final String OWNER = "owner@example.com";
    private static final String MEMBER = "member@example.com";
    private static final String UID = "TNPUSAQ-616161-ABCDE";

    /**
     * Reads the text of a TextView on the current screen by id.
     */
    private static String text(AppHost host, int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    /**
     * Reads the description text shown on the right of a LabelLayout row.
     */
    private static String description(AppHost host, int row) {
        return ((TextView) ((LabelLayout) host.current().findViewById(row)).getDescriptionView()).getText().toString();
    }

    /** Types into the input of the dialog shown last, and taps its right button. */
    private static void answerDialog(AppHost host, String input) {
        // Waits for a showing dialog, so the input is typed into the one just opened rather than
        // an older one.
        host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputText)).setText(input);
        dialog.findViewById(R.id.btnDialogRight).performClick();
        // Runs pending main-thread work, so the dialog's answer has been handled before the caller
        // reads the screen.
        host.step();
    }

    /** Taps the right button of the dialog fragment (confirmations) or plain dialog shown last. */
    private static void confirm(AppHost host) {
        // Confirmations may come as a dialog fragment or as a plain Dialog; the fragment's button
        // is tried first, and the latest plain dialog is the fallback.
        host.await(() -> host.dialogView(R.id.btnDialogRight) != null
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        View right = host.dialogView(R.id.btnDialogRight);
        (right != null ? right : ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogRight)).performClick();
        host.step();
    }

    /** The row of the shown list that shows this text. */
    private static View row(AppHost host, String text) {
        // Waits up to ten seconds for the text to appear, then climbs parents until the
        // RecyclerView's direct child, the row itself, is reached.
        host.await(() -> find(host.current().getWindow().getDecorView(), text) != null, 10000);
        View row = find(host.current().getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * Returns the named field of the first group member whose nickname matches, or null if no
     * member has that nickname; the nickname starts as the account's email.
     */
    private static Object memberField(int groupId, String field, String nickName) {
        for (Object m : (List<?>) AppTestRunner.server().userGroupsApi.group(groupId).get("members")) {
            if (nickName.equals(((ApiServer.Json) m).get("memNickName"))) {
                return ((ApiServer.Json) m).get(field);
            }
        }
        return null;
    }

    @Test
    public void createRegisterShareAcceptRenameAndRemove() throws Exception {
        // The member account only needs to exist on the server for the join request; its password
        // is never used.
        AppTestRunner.server().addAccount(MEMBER, "unused");
        AppHost host = AppHost.launchSignedIn(OWNER, "Secret123", AppHost.camera(UID, "Hall").put("groupBindable", 1));
        host.current().startActivity(new Intent(host.current(), UserGroupsActivity.class));
        // With no groups yet, the empty layout showing marks the list as loaded.
        host.await(() -> host.current() instanceof UserGroupsActivity
                && host.current().findViewById(R.id.groupsEmptyLayout).getVisibility() == View.VISIBLE, 10000);

        // An empty name is refused; a named group opens its (empty) camera list.
        ((SimpleBarRootActivity) host.current()).getMenu(R.id.add).performClick();
        // A blank name leaves the app on the group list, with no group created.
        answerDialog(host, " ");
        assertTrue(host.current() instanceof UserGroupsActivity);
        ((SimpleBarRootActivity) host.current()).getMenu(R.id.add).performClick();
        answerDialog(host, "Family");
        host.await(() -> host.current() instanceof UserGroupsDevicesActivity
                && host.current().findViewById(R.id.llMasterEmpty).getVisibility() == View.VISIBLE, 10000);
        // The id comes from the server's record of the new group; a value above zero means it was
        // stored.
        int groupId = AppTestRunner.server().userGroupsApi.groupId("Family");
        assertTrue(groupId > 0);

        // Cameras join a registered group only: the registration comes first.
        host.current().findViewById(R.id.tvAssociate).performClick();
        host.await(() -> host.current() instanceof UserGroupsAuthActivity, 10000);
        ((EditText) host.current().findViewById(R.id.etRegisterName)).setText("Green School");
        ((EditText) host.current().findViewById(R.id.etClassName)).setText("Class 2");
        // With two of the four registration fields filled, save stays disabled.
        assertTrue(!host.current().findViewById(R.id.btnSave).isEnabled());
        ((EditText) host.current().findViewById(R.id.etTeacherName)).setText("Ann Lee");
        ((EditText) host.current().findViewById(R.id.etTeacherContact)).setText("5550100");
        host.current().findViewById(R.id.btnSave).performClick();
        host.await(() -> host.current() instanceof UserGroupsAssociateDevListActivity, 10000);
        // Selecting the camera row, then tapping associate, links it; the server's device list
        // then holds exactly one entry.
        row(host, "Hall").performClick();
        host.current().findViewById(R.id.btnAssociate).performClick();
        host.await(() -> host.current() instanceof UserGroupsDevicesActivity && find(host.current().getWindow().getDecorView(), "Hall") != null, 10000);
        assertEquals(1, ((List<?>) AppTestRunner.server().userGroupsApi.group(groupId).get("devices")).size());

        // The group's QR code names it.
        ((SimpleBarRootActivity) host.current()).getMenu(R.id.group_setting).performClick();
        // A member count of "1" means the owner alone, checked before anyone joins.
        host.await(() -> host.current() instanceof UserGroupsSettingActivity && "1".equals(description(host, R.id.llGroupMember)), 10000);
        assertEquals("Family", description(host, R.id.llGroupName));
        host.current().findViewById(R.id.llGroupBusinessName).performClick();
        host.await(() -> host.current() instanceof UserGroupJoinQRCodeActivity, 10000);
        Bitmap qr = ((BitmapDrawable) ((ImageView) host.current().findViewById(R.id.qrcode_image)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Copies the QR bitmap's ARGB pixels and decodes them with ZXing's QR reader to get the
        // code's text.
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The text is a prefix, the group name and the id, joined by "&"; for example,
        // "…&Family&7" for group 7.
        assertEquals("YiHomeGroupEntryApplication&Family&" + groupId, code);
        host.current().findViewById(R.id.btnShare).performClick();
        // Sharing starts a chooser intent, and no loading state is left behind.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(host.current()).getNextStartedActivity().getAction());
        assertFalse(((SimpleBarRootActivity) host.current()).isLoading());

        // Another account asks to join with the code's group: the owner accepts.
        assertTrue(AppTestRunner.server().userGroupsApi.applyToJoin(Integer.parseInt(code.split("&")[2]), MEMBER, "Neighbour"));
        host.back();
        // Going back reloads the settings, and the pending join request shows as a count of "1".
        host.await(() -> host.current() instanceof UserGroupsSettingActivity && "1".equals(description(host, R.id.llGroupJoinRequest)), 10000);
        host.current().findViewById(R.id.llGroupJoinRequest).performClick();
        host.await(() -> host.current() instanceof UserGroupApplyActivity, 10000);
        row(host, "Neighbour").findViewById(R.id.ivAccept).performClick();
        // memState 2 on the server marks the request accepted; the lookup uses the email, since no
        // nickname is set yet.
        host.await(() -> Integer.valueOf(2).equals(memberField(groupId, "memState", MEMBER)), 10000);
        host.back();
        host.await(() -> "2".equals(description(host, R.id.llGroupMember)), 10000);
        // With no requests pending, the request count's description is hidden.
        assertEquals(View.GONE, ((LabelLayout) host.current().findViewById(R.id.llGroupJoinRequest)).getDescriptionView().getVisibility());

        // The owner gives the new member a name in the group.
        host.current().findViewById(R.id.llGroupMember).performClick();
        host.await(() -> host.current() instanceof UserGroupMemberModifyActivity, 10000);
        // Waiting for the member's row also means the list has loaded, so the empty-text check
        // below is meaningful.
        row(host, MEMBER);
        assertEquals(View.GONE, host.current().findViewById(R.id.emptyText).getVisibility());
        // Left at once, before the member's answer comes; then opened again.
        row(host, MEMBER).findViewById(R.id.flHead).performClick();
        // The intent the tap queued is taken from the shadow, and an info activity built from it
        // is created and destroyed at once, so the screen goes away before its data answer
        // arrives.
        Robolectric.buildActivity(UserGroupMemberInfoActivity.class, shadowOf(host.current()).getNextStartedActivity()).create().destroy();
        row(host, MEMBER).findViewById(R.id.flHead).performClick();
        // The second tap opens the info screen, which first shows the member's email as the group
        // nickname.
        host.await(() -> host.current() instanceof UserGroupMemberInfoActivity && MEMBER.equals(text(host, R.id.tvGroupNickName)), 10000);
        host.current().findViewById(R.id.llModifyGroupNick).performClick();
        answerDialog(host, "Ann");
        host.await(() -> "Ann".equals(text(host, R.id.tvGroupNickName)), 10000);
        // A record found under "Ann" shows the server stored the rename.
        assertNotNull(memberField(groupId, "memType", "Ann"));
        host.back();

        // Removing: the edit cell, then the member, then the remove menu and its confirmation.
        row(host, "Ann");
        RecyclerView grid = host.current().findViewById(R.id.recyclerView);
        // The grid's last child is the edit cell; its edit icon switches the grid into removal
        // mode before a member is picked.
        View editCell = grid.getChildAt(grid.getChildCount() - 1);
        editCell.findViewById(R.id.ivEdit).performClick();
        row(host, "Ann").findViewById(R.id.flHead).performClick();
        ((SimpleBarRootActivity) host.current()).getMenu(R.id.remove).performClick();
        confirm(host);
        // The member is gone once no record with nickname "Ann" remains on the server.
        host.await(() -> memberField(groupId, "memType", "Ann") == null, 10000);
        host.back();

        // The camera's sharing with the group, turned off through its confirmation.
        host.current().findViewById(R.id.llGroupDeviceManage).performClick();
        host.await(() -> host.current() instanceof UserGroupsDevicesManageActivity, 10000);
        row(host, "Hall").performClick();
        host.await(() -> host.current() instanceof UserGroupsDevicesManageSelectedActivity, 10000);
        host.current().findViewById(R.id.llSwitch).performClick();
        confirm(host);
        ApiServer.Json device = (ApiServer.Json) ((List<?>) AppTestRunner.server().userGroupsApi.group(groupId).get("devices")).get(0);
        host.await(() -> Integer.valueOf(0).equals(device.get("devState")), 10000);
    }
}
