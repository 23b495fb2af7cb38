/*
 * Contract for creating a share link for a file, with password, preview flag, expiry, ccid,
 * share-file id and message options.
 */
package business.solroza.model;

import com.obnotro.bean3.ShareLinkFileInfo;

import io.reactivex.Observable;

public interface ShareLinkModel {
    Observable<ShareLinkFileInfo> fetchShareLink(final String fileMetaData, final String password, final boolean isPreview, final String expires, final long ccid, final String sharefileid, final String message);
}
