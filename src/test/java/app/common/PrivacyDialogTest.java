/*
 * Tests PrivacyDialog under Robolectric by showing it on a started Activity and clicking its views
 * by resource id. The dialog is fetched as the latest AlertDialog, and the main looper is idled
 * after each click so that posted work finishes before the assertions. setUp resets the static
 * AdConfig and SdkState fields the dialog reads, and companyCode 2 decides which company's policy
 * pages the links open. The tests cover the consent checkbox gate, the exit confirmation after
 * disagreeing, the two policy links, and a close-only mode when no listener is passed.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ht.adsdk.core.HTWebActivity;
import com.ht.adsdk.core.R;
import com.ht.adsdk.core.config.AdConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrivacyDialogTest {
    private Activity activity;
    /**
     * Counts agree-listener calls, so a test can tell whether agreement was reported and how many
     * times.
     */
    private int agreed;
    private AlertDialog dialog;

    @Before
    public void setUp() {
        AdConfig.channel = "";
        AdConfig.companyCode = 2;
        SdkState.privacyAgreed = false;
        AdConfig.privacyHidden = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Window show(PrivacyDialog.OnAgreeListener listener) {
        PrivacyDialog.showPrivacyDialog(activity, listener);
        // Kept so a later test can tell the privacy dialog apart from the confirmation dialog that
        // replaces it.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog.getWindow();
    }

    private void click(Window w, int id) {
        w.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void agreeNeedsTheBoxTicked() {
        Window w = show(() -> agreed++);
        click(w, R.id.com_ht_adsdk_privacy_btn_agree);
        // Agreeing with the box unticked only shows a toast; the dialog stays open and the
        // listener is not called.
        assertEquals("请阅读并勾选底部协议", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, agreed);
        // Clicking the choice view ticks the box, after which agree dismisses the dialog and calls
        // the listener exactly once.
        click(w, R.id.com_ht_adsdk_privacy_choice);
        click(w, R.id.com_ht_adsdk_privacy_btn_agree);
        assertFalse(dialog.isShowing());
        assertEquals(1, agreed);
    }

    @Test
    public void disagreeOpensExitConfirm() {
        Window w = show(() -> agreed++);
        click(w, R.id.com_ht_adsdk_privacy_btn_cancel);
        // Disagreeing dismisses the privacy dialog and opens a separate confirmation dialog.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, confirm);
        assertFalse(dialog.isShowing());
        // The positive button counts as agreement: the listener runs and the activity keeps
        // running.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, agreed);
        assertFalse(activity.isFinishing());

        w = show(() -> agreed++);
        click(w, R.id.com_ht_adsdk_privacy_btn_cancel);
        // The negative button finishes the activity without calling the listener, so agreed stays
        // at 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(1, agreed);
    }

    @Test
    public void linksOpenPolicyPagesOfTheCompany() {
        Window w = show(() -> agreed++);
        TextView links = w.findViewById(R.id.com_ht_adsdk_aggree_choice_text);
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        // Exactly two spans are expected, and they are clicked in text order: privacy policy
        // first, then user protocol.
        assertEquals(2, spans.length);
        String[] expected = {"https://y.adsite.example/web/ztj/privacy-policy.html", "https://y.adsite.example/web/ztj/user-protocol.html"};
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(links);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(HTWebActivity.class.getName(), started.getComponent().getClassName());
            // The page address travels as a string extra keyed by Intent.ACTION_VIEW to
            // HTWebActivity.
            assertEquals(expected[i], started.getStringExtra(Intent.ACTION_VIEW));
        }
    }

    @Test
    public void fromTheFloatButtonItOnlyCloses() {
        // With a null listener, agree and cancel are GONE and the checkbox is INVISIBLE, so it
        // still takes up layout space. Only the close button remains, and it dismisses the dialog.
        Window w = show(null);
        assertEquals(View.GONE, w.findViewById(R.id.com_ht_adsdk_privacy_btn_agree).getVisibility());
        assertEquals(View.GONE, w.findViewById(R.id.com_ht_adsdk_privacy_btn_cancel).getVisibility());
        assertEquals(View.INVISIBLE, w.findViewById(R.id.com_ht_adsdk_privacy_choice).getVisibility());
        click(w, R.id.com_ht_adsdk_privacy_btn_close);
        assertFalse(dialog.isShowing());
    }
}
