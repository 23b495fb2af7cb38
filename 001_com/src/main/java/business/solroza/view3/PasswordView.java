/*
 * BaseView fed ImageUploadBase.ImageUploadState, with no methods of its own.
 */
package business.solroza.view3;

import business.surdoc.presenter3.ImageUploadBase;

public interface PasswordView extends BaseView<ImageUploadBase.ImageUploadState> {

}
