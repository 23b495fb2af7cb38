/*
 * Sub-interface of BaseView<T> that declares no methods of its own.
 */
package business.solroza.view3;

public interface GenericView<T> extends BaseView<T> {

}
