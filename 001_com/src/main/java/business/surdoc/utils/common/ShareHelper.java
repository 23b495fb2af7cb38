/*
 * Shares text through the clipboard, a generic send chooser, an email chooser, or two send intents
 * each pinned to one package, and builds share-link text from a ShareLinkFileInfo. Every method
 * uses the Context given to the constructor. The sending methods start their activities from it,
 * and the link text takes its base URL from the preferences reached through ServiceLocator.
 */
package business.surdoc.utils.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import business.surdoc.R;
import business.surdoc.SurApplication;
import business.solroza.utils.ServiceLocator;

import com.obnotro.bean3.ShareLinkFileInfo;
import com.obnotro.utils.FormatUtils;

public class ShareHelper {
    private Context context;

    public ShareHelper(Context context) {
        this.context = context;
    }

    public void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText("text", text);
        cm.setPrimaryClip(data);
    }

    public void shareText(String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/*");
        context.startActivity(Intent.createChooser(intent, context.getText(R.string.share_selector_title)));
    }

    public void sendEmail(String text) {
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle email. The
        // empty subject leaves that field blank.
        Uri uri = Uri.parse("mailto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        context.startActivity(Intent.createChooser(intent, context.getText(R.string.share_selector_title)));
    }

    public void shareToQq(String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // setPackage restricts resolution to this one package, so only it can appear in the
        // chooser.
        intent.setPackage("com.tencent.mobileqq");
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, context.getText(R.string.share_selector_title)));
    }

    public void shareToWeChat(String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setPackage("com.tencent.mm");
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, context.getText(R.string.share_selector_title)));
    }

    /**
     * A public flag of 1 picks format1, which holds only the link. Any other value picks format2,
     * which also inserts the encrypted visit key as the access code.
     */
    public String buildShareLinkText(ShareLinkFileInfo info) {
        boolean onlyCreator = info.getSharelinkIsPublic() == 1 ? true : false;
        long expireTime = info.getSharelinkExpireTime();
        int expired = expireTime < 0 ? -1 : expireTime == 0 ? 0 : 1;
        String link = buildShareUrl(info.getSharelinkVisitCode());
        formatExpireTime(info.getSharelinkExpireTime());
        String code = info.getSharelinkEncVisitKey();
        return onlyCreator ? SurApplication.getInstance().getString(R.string.share_link_text_format1, link) : SurApplication.getInstance().getString(R.string.share_link_text_format2, link, code);
    }


    private String buildShareUrl(String visitCode) {
        String baseUrl = ServiceLocator.getInstance().getViewState().getPrefs().getBaseUrl();
        // The base URL must already end in a slash, since the path is appended without one. For
        // example, visit code abc gives <base>sharelink.html#/abc.
        return baseUrl + "sharelink.html#/" + visitCode;
    }

    private String formatExpireTime(long expireTime) {
        return FormatUtils.formatShareDate(expireTime);
    }


}
