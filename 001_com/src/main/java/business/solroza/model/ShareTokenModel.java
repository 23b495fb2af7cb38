/*
 * Contract for revoking a share token and reporting which token was revoked.
 */
package business.solroza.model;

import io.reactivex.Observable;

public interface ShareTokenModel {
    Observable<String> revokeShareToken(String token);
}
