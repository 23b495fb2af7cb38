/*
 * Gathers a new share's description, expiry, file id, share id, link token, receivers and type;
 * every value except the receivers is text, and nothing is checked or converted here.
 */
package com.obnotro.utils.requestBody;

import java.util.List;

/**
 * 创建共享（请求体）
 */
public class ShareFileCreateDTOBody {

    private String sharefileDescription;
    private String sharefileExpireDate;
    private String fileId;
    private String sharefileId;
    private String sharelinkToken;
    /**
     * The list is stored as given, not copied, so changes the caller makes before serialization
     * show up in the body.
     */
    private List<ShareReceiverBody> sharefileReceivers;
    private String sharefileType;

    public ShareFileCreateDTOBody(String sharefileDescription, String sharefileExpireDate, String fileId,
                                  String sharefileId, String sharelinkToken,
                                  List<ShareReceiverBody> sharefileReceivers, String sharefileType) {
        this.sharefileDescription = sharefileDescription;
        this.sharefileExpireDate = sharefileExpireDate;
        this.fileId = fileId;
        this.sharefileId = sharefileId;
        this.sharelinkToken = sharelinkToken;
        this.sharefileReceivers = sharefileReceivers;
        this.sharefileType = sharefileType;
    }
}
