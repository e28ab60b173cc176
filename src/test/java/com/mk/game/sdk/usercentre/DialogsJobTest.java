/*
 * Exercises the agreement and common dialogs a host shows. For the agreement dialog it checks the
 * text with its two linked phrases that open MKAgreeWebActivity, and the URLs those pages load by
 * default or from the host's meta-data. For both dialogs it checks how agree, reject and the back
 * key act. Both listeners append to one clicks list, so the order of presses across a whole test
 * is checked as a single string.
 */
package com.mk.game.sdk.usercentre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.mk.game.lib.core.helper.HardwareWrapper;
import com.mk.game.union.sdk.common.utils_base.utils.DynamicResource;
import com.mk.game.union.sdk.ui.activity.MKAgreeWebActivity;
import com.mk.game.union.sdk.ui.dialog.AgreementDialog;
import com.mk.game.union.sdk.ui.dialog.CommonDialog;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Job 13: the agreement and common dialogs a host shows. */
public class DialogsJobTest extends UserCentreTestSupport {

    private final List<String> clicks = new ArrayList<>();

    /**
     * Records which agreement button fired, so that a test can tell agree from reject and count
     * the presses.
     */
    private final AgreementDialog.AgreementDialogListener agreementListener = new AgreementDialog.AgreementDialogListener() {
        @Override public void onClickReject() { clicks.add("reject"); }
        @Override public void onClickAgree() { clicks.add("agree"); }
    };

    private final CommonDialog.CommonDialogListener commonListener = new CommonDialog.CommonDialogListener() {
        @Override public void onClickReject() { clicks.add("reject"); }
        @Override public void onClickAgree() { clicks.add("agree"); }
    };

    private AgreementDialog showAgreement() {
        AgreementDialog dialog = AgreementDialog.createAgreementDialog(game, agreementListener);
        dialog.show();
        return dialog;
    }

    /** Clicks the link over the given words, as a touch on it would, and launches the page it starts. */
    private MKAgreeWebActivity openLink(Dialog dialog, String words) {
        // Finds the phrase in the text and requires exactly one ClickableSpan covering exactly
        // those characters, so a link shifted onto neighbouring text fails here.
        TextView text = view(dialog, "monkey_union_tv_agreement_content");
        Spanned spanned = (Spanned) text.getText();
        int at = spanned.toString().indexOf(words);
        ClickableSpan[] spans = spanned.getSpans(at, at + words.length(), ClickableSpan.class);
        assertEquals(words, 1, spans.length);
        assertEquals(at, spanned.getSpanStart(spans[0]));
        assertEquals(at + words.length(), spanned.getSpanEnd(spans[0]));
        // onClick starts MKAgreeWebActivity from game, and launchStarted then brings that activity
        // up.
        spans[0].onClick(text);
        return launchStarted(game, MKAgreeWebActivity.class);
    }

    private String shownUrl(MKAgreeWebActivity page) {
        WebView web = view(page, "monkey_union_web_view");
        // Reads the URL that the page's WebView was last told to load, through Robolectric's
        // shadow.
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void agreementShowsItsTextAndLinksAndAgreeClosesIt() {
        // Game ID 1001 appears inside the default privacy policy URL; the default user agreement
        // URL does not use it.
        HardwareWrapper.getInstance().putValue(1, "1001");
        AgreementDialog dialog = showAgreement();
        String text = text(dialog, "monkey_union_tv_agreement_content");
        // The content must open with the tips string and a blank line, and end with a blank line
        // and the permission content.
        assertTrue(text, text.startsWith(DynamicResource.getString(game, "monkey_union_string_agreement_tips") + "\n\n"));
        assertTrue(text, text.endsWith("\n\n" + DynamicResource.getString(game, "monkey_union_string_permission_content")));

        MKAgreeWebActivity page = openLink(dialog, "《用户协议》");
        assertEquals("https://docs.example/userAgreement.html", shownUrl(page));
        assertEquals("用户协议", text(page, "monkey_union_tv_title"));
        // The back view finishes the page, while the dialog beneath stays showing for the second
        // link.
        view(page, "monkey_union_tv_back").performClick();
        assertTrue(page.isFinishing());
        assertEquals("https://docs.example/1001/privacyPolicy.html", shownUrl(openLink(dialog, "《隐私政策》")));

        assertTrue(dialog.isShowing());
        click(dialog, "monkey_union_btn_agree");
        assertFalse(dialog.isShowing());
        assertEquals("[agree]", clicks.toString());
    }

    @Test
    public void linksOpenTheHostsUrlsWhenItGivesThem() {
        // Meta-data URLs replace both default pages.
        metaData().putString("MK_UNION_URL_USER_AGREEMENT", "https://host.example/terms.html");
        metaData().putString("MK_UNION_URL_PRIVACY_POLICY", "https://host.example/privacy.html");
        AgreementDialog dialog = showAgreement();
        assertEquals("https://host.example/terms.html", shownUrl(openLink(dialog, "《用户协议》")));
        assertEquals("https://host.example/privacy.html", shownUrl(openLink(dialog, "《隐私政策》")));
    }

    @Test
    public void backKeyLeavesBothDialogsOpenAndRejectClosesThem() {
        AgreementDialog agreement = showAgreement();
        // The back key is ignored by both dialogs. Only a button closes them, and each press is
        // recorded once.
        pressBack(agreement);
        assertTrue(agreement.isShowing());
        click(agreement, "monkey_union_btn_reject");
        assertFalse(agreement.isShowing());

        CommonDialog common = CommonDialog.createCommonDialog(game, commonListener);
        common.show();
        assertEquals(DynamicResource.getString(game, "monkey_union_string_cancel_account_content"),
                text(common, "monkey_union_tv_tips_content"));
        pressBack(common);
        assertTrue(common.isShowing());
        click(common, "monkey_union_btn_reject");
        assertFalse(common.isShowing());
        // A dismissed CommonDialog can be shown again and still reports to the same listener.
        common.show();
        click(common, "monkey_union_btn_agree");
        assertFalse(common.isShowing());
        assertEquals("[reject, reject, agree]", clicks.toString());
    }
}
